/*
 * Shows the device's own contacts from a ContactsContract cursor, one row per contact with name,
 * first phone number, a call button and a message button. CursorAdapter calls newView to inflate a
 * row and bindView to fill it from the cursor's current position, so each bind also runs its own
 * phone query.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.message.MesSendActivity;
import com.bribetor.zwnma.domain.Contact;

public class ConPersonLocalAdapter extends CursorAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final Cursor cursor;
    private LinearLayout conOpt;
    /**
     * Cursor position whose option panel is shown; -1 means none.
     */
    private int curOpt = -1;

    public ConPersonLocalAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        this.cursor = cursor;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LinearLayout view = (LinearLayout) inflater.inflate(
                R.layout.contact_list_local_item, null);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Columns are looked up by name on each bind, so the cursor must include _ID, DISPLAY_NAME
        // and HAS_PHONE_NUMBER.
        Long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        String name = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        Long hasPhone = cursor.getLong(cursor
                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        // Runs one phone query per bound row. Only the first row is read, so the number
        // shown is the first row in IS_SUPER_PRIMARY DESC order. Hyphens are removed, e.g.
        // "0931-123" becomes "0931123". If there are no numbers, phone stays "".
        Cursor phones = context.getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="+id, null,
                        ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY+" DESC");
        String phone = "";
        if (phones != null) {
            if (phones.moveToFirst()) {
                String tempNum = phones.getString(phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (tempNum.indexOf("-") > -1) {
                    tempNum = tempNum.replaceAll("-", "");
                }
                phone = tempNum;
            }
            phones.close();
        }
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView phones1 = (TextView) view.findViewById(R.id.phnoe);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        phones1.setText(phone);
        nameView.setText(name);
        conOpt = (LinearLayout) view.findViewById(R.id.contact_opt);
        // Shows the panel only when this row's position equals curOpt; with -1 nothing is shown.
        if(curOpt != -1 && curOpt == cursor.getPosition()){
            conOpt.setVisibility(View.VISIBLE);
        }
        ImageView toPhone = (ImageView) view.findViewById(R.id.tophone);
        final String finalPhone = phone;
        toPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials finalPhone, the number read above and captured when the row was bound.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ finalPhone));
                context.startActivity(intent);
            }
        });
        ImageView toSms = (ImageView) view.findViewById(R.id.tosms);
        toSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen contact reaches MesSendActivity through Cache.conUnitSel, keyed by
                // contact id, not through intent extras; a second tap on the same contact replaces
                // its entry.
                Contact contact = new Contact();
                contact.setId(String.valueOf(id));
                contact.setUserName(name);
                contact.setUserPhone(finalPhone);
                Cache.conUnitSel.put(String.valueOf(id),contact);
                Intent intent = new Intent(context,MesSendActivity.class);
                context.startActivity(intent);
            }
        });
    }
}
