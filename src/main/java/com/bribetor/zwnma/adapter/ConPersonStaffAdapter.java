/*
 * Binds contact rows to list items showing name and phone, and wires three actions per row.
 * Tapping the phone icon builds a menu in the shared list field and shows it in a dialog, with a
 * call entry and, if Cache.SYS_RIGHT_SMS is set, an SMS entry. Picking an entry either dials or
 * opens MesSendActivity. Tapping the row opens ConPersonalViewActivity with the row's fields as
 * extras, and a long press dials at once. Each listener uses final copies of the row's values
 * taken at bind time, because the cursor is moved to other rows later.
 */
package com.bribetor.zwnma.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.util.Cache;
import com.bribetor.util.RegexlUtils;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConPersonalViewActivity;
import com.bribetor.zwnma.activity.message.MesSendActivity;
import com.bribetor.zwnma.domain.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录人员适配器
 */
public class ConPersonStaffAdapter extends CursorAdapter {
    private Context context;
    private Cursor cursor;
    private LayoutInflater inflater;
    private ListView listView;
    private Contact contact;

    Intent intent;
    private ImageView personPhonePic;
    /**
     * Each menu entry is a map with a single "key" entry, which SimpleAdapter shows in
     * contact_group_send_list_item_txt. One list is shared by all rows and rebuilt on each icon
     * tap.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();//标识列表

    /**
     * Holds the dialog opened last, so the item click handler can dismiss it.
     */
    Dialog dialog;


    public ConPersonStaffAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        this.cursor = cursor;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.contact_list_person_item, null);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Columns 1 to 6, 9 and 10 are copied into finals here; columns 7 and 8 are not read.
        final String id = StringHelper.convertToString(cursor.getString(1));
        final String name = StringHelper.convertToString(cursor.getString(2));
        final String phone = StringHelper.convertToString(cursor.getString(3));
        final String office = StringHelper.convertToString(cursor.getString(4));
        final String family = StringHelper.convertToString(cursor.getString(5));
        final String email = StringHelper.convertToString(cursor.getString(6));

        final String post = StringHelper.convertToString(cursor.getString(9));
        final String group_id = StringHelper.convertToString(cursor.getString(10));

        TextView name_person = (TextView) view.findViewById(R.id.name);
        name_person.setText(name);
        TextView phnoe_person = (TextView) view.findViewById(R.id.phnoe);
        phnoe_person.setText(phone);
        personPhonePic = (ImageView) view.findViewById(R.id.person_phonepic);
        contact = new Contact();

        // 呼叫个人或者发送短信
        personPhonePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //清除list数据
                list.clear();

                // The call entry needs a non-empty phone; the SMS entry also needs the SMS right.
                // For example, with a phone number but SYS_RIGHT_SMS false, the menu holds only
                // "打电话". With an empty phone the dialog opens with no entries.
                if (!"".equals(phone)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("key", "打电话");
                    list.add(map);
                }
                if (!"".equals(phone) && Cache.SYS_RIGHT_SMS) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("key", "发短信");
                    list.add(map);
                }

                // A new untitled dialog is created on each tap and filled from the
                // contact_group_send layout.
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.contact_group_send);
                TextView title = (TextView) dialog.findViewById(R.id.txttitle);
                title.setText("请选择操作方式");
                listView = (ListView) dialog
                        .findViewById(R.id.contact_group_send_listview);
                SimpleAdapter listAdapter = new SimpleAdapter(dialog.getContext(),
                        list, R.layout.contact_group_send_list_item, new String[]{"key"},
                        new int[]{R.id.contact_group_send_list_item_txt});
                listView.setAdapter(listAdapter);

                dialog.show();
                // Tapping outside the dialog closes it without an action.
                dialog.setCanceledOnTouchOutside(true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long rowId) {

                        // The position matches the order in which entries were added, so position
                        // 0 is the call entry whenever a phone is present.
                        String key = list.get(position).get("key");
                        // Any entry other than the call entry is handled as SMS.
                        if (key.equals("打电话")) {
                            //判断电话号码是否符合条件
                            if (phone != null && !phone.equals("") && RegexlUtils.phoneValidate(phone)) {
                                intent = new Intent(Intent.ACTION_CALL, Uri
                                        .parse("tel:" + phone));
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, "电话号码有误", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            contact.setId(id);
                            contact.setUserName(name);
                            contact.setUserPhone(phone);

                            Intent intent = new Intent(context,
                                    MesSendActivity.class);
                            // MesSendActivity gets the ifFromCon flag as true, the organisation id
                            // from Cache, and the person's id, name and phone.
                            intent.putExtra("ifFromCon", true).putExtra("orgId", Cache.ORG_ID).putExtra("userId", id).putExtra("name", name).putExtra("phone", phone);
                            context.startActivity(intent);
                        }
                        // The dismiss runs after both branches, including the error toast.
                        dialog.dismiss();
                    }
                });
            }
        });
        // 点击事件,查看个人信息
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every copied field except the unused columns is passed on, so the detail screen
                // needs no database read of its own.
                Intent intent = new Intent(context, ConPersonalViewActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                intent.putExtra("post", post);
                intent.putExtra("phone", phone);
                intent.putExtra("office", office);
                intent.putExtra("family", family);
                intent.putExtra("email", email);
                intent.putExtra("group_id", group_id);
                context.startActivity(intent);
            }
        });
        // 长按呼叫电话
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:" + phone));
                context.startActivity(intent);
                // Returning true consumes the long press, so the row's click handler does not also
                // open the detail screen.
                return true;
            }

        });
    }
}
