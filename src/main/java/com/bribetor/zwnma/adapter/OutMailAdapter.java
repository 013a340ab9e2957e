/*
 * Renders each outside-mail account map as a list row. The row shows the account name, the account
 * with a domain suffix chosen by its site code, and a matching icon, plus a hidden action bar with
 * edit, delete and view buttons. Tapping a row's icon toggles its bar, and curView and curOpt keep
 * at most one bar open while carrying the open state into freshly inflated rows. Edit and view
 * start other activities with the row's MAIL_ACCOUNT_ID. Delete stores the id in accountId and
 * runs deleteAccountAsync, which calls OutMailClient off the main thread and reopens the account
 * list on success.
 */
package com.bribetor.zwnma.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.outMail.OutMailAccountAddActivity;
import com.bribetor.zwnma.activity.outMail.OutMailAccountListActivity;
import com.bribetor.zwnma.activity.outMail.OutMailListActivity;
import com.bribetor.zwnma.client.OutMailClient;

import java.util.List;
import java.util.Map;

/**
 * 外邮账户适配器
 */
public class OutMailAdapter extends BaseAdapter {

    /**
     * Created in onPreExecute and dismissed in the finally block of onPostExecute, so it spans one
     * delete task.
     */
    protected ProgressDialog progressDialog;
    /**
     * Id of the account to delete, handed from the delete button's click handler to
     * deleteAccountAsync.doInBackground; it must be set before execute is called.
     */
    private String accountId = "";
    private OutMailClient outMailClient = new OutMailClient();
    /**
     * Receives the client's reply, but success is decided only by whether deleteAccount threw.
     */
    protected ResponseObject resInfo = null;//返回消息对象
    private Context context;
    private List<Map<String, String>> data;
    private LayoutInflater inflater;
    /**
     * -1 means no row is open. Set when a row's bar is opened and reset to -1 when it is closed,
     * so a re-rendered row at this position starts expanded.
     */
    private int curOpt = -1;//当前展开操作栏的位置
    /**
     * The action bar that is open or was last opened; the icon listener hides it before opening
     * another row's bar.
     */
    private LinearLayout curView = null;

    public OutMailAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is not used, so the listeners
        // and tags below belong to this row alone.
        final Map<String, String> map = data.get(position);
        final View view = inflater.inflate(R.layout.mail_out_account_child_list, null);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView accountView = (TextView) view.findViewById(R.id.account);
        nameView.setText(map.get("MAIL_ACCOUNT_NAME"));
		String mailType = map.get("MAIL_ACCOUNT_SITE").toString();
		String temp = "";
		int imageIcon = R.drawable.one_eight_night;
		if(mailType.equals("00A")){
			temp = "@189.cn";
		}else if(mailType.equals("00B")){
			temp = "@163.com";
			imageIcon = R.drawable.one_six_three;
		}else if(mailType.equals("00C")){
			temp = "@126.com";
			imageIcon = R.drawable.one_two_six;
		}else if(mailType.equals("00D")){
			temp = "@qq.com";
			imageIcon = R.drawable.qq;
		}else if(mailType.equals("00E")){
			temp = "@yahoo.cn";
			imageIcon = R.drawable.yahoo;
		}else if(mailType.equals("00F")){
			temp = "@sohu.com";
			imageIcon = R.drawable.sohu;
		}else if(mailType.equals("00G")){
			temp = "@gmail.com";
			imageIcon = R.drawable.gmail;
		}else if(mailType.equals("00H")){
			temp = "@yahoo.com.cn";
			imageIcon = R.drawable.yahoo;
		}else if(mailType.equals("00I")){
			temp = "@sina.com";
			imageIcon = R.drawable.sina;
		}else if(mailType.equals("00J")){
			temp = "@hotmail.com";
			imageIcon = R.drawable.hotmail;
		}
        accountView.setText(map.get("USER_ACCOUNT")+temp);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        ImageView iconImage = (ImageView) view.findViewById(R.id.icon_image);
        iconImage.setBackgroundResource(imageIcon);
        final LinearLayout opt = (LinearLayout) view.findViewById(R.id.contact_opt);
        final TextView toEdit = (TextView) opt.findViewById(R.id.tophone);
        final TextView toDel = (TextView) opt.findViewById(R.id.tomsg);
        final TextView toView = (TextView) opt.findViewById(R.id.toview);
        icon.setOnClickListener(new View.OnClickListener() {
            String flag;

            @Override
            public void onClick(View v) {
                // Keeps a single bar open: if another row's bar is current, it is hidden and
                // tagged "gone" before this row's bar becomes current.
                if (curView == null) {
                    curView = opt;
                } else
                    if (curView != opt) {
                        curView.setVisibility(View.GONE);
                        curView.setTag("gone");
                        curView = opt;
                    }
                // The tag is the open/closed flag: "gone" means closed and any other value counts
                // as open, so the layout must carry a String tag before the first tap.
                flag = (String) opt.getTag();
                if (flag.equals("gone")) {
                    opt.setVisibility(View.VISIBLE);
                    opt.setTag("visibility");
                    curOpt = position;
                    // Slides the three buttons in from 400 pixels to the right over 500 ms each
                    // time the bar opens.
                    Animation animation = new TranslateAnimation(
                            400, 0.1f, 0, 0);
                    animation.setDuration(500);
                    toEdit.setAnimation(animation);
                    toDel.setAnimation(animation);
                    toView.setAnimation(animation);
                } else {
                    opt.setVisibility(View.GONE);
                    opt.setTag("gone");
                    curOpt = -1;
                }
            }
        });
        toEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The map is read again at click time by the captured position, so the id comes
                // from whatever data holds at that index when the button is tapped.
                Map<String, String> map = data.get(position);
                Intent intent = new Intent(context,OutMailAccountAddActivity.class);
                intent.putExtra("MAIL_ACCOUNT_ID", map.get("MAIL_ACCOUNT_ID"));
                context.startActivity(intent);
            }
        });
        toDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	Map<String, String> map = data.get(position);
                accountId = map.get("MAIL_ACCOUNT_ID").toString();
                // doInBackground does not read the argument array; the id travels through
                // accountId.
                new deleteAccountAsync().execute(new String[]{""});
            }
        });
        toView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context,OutMailListActivity.class);
                intent.putExtra("MAIL_ACCOUNT_ID", data.get(position).get("MAIL_ACCOUNT_ID"));
                context.startActivity(intent);
            }
        });
        // Restores the open bar when the row at curOpt is rebuilt, e.g. after scrolling, and makes
        // it current so a tap on another row can close it.
        if (curOpt != -1 && curOpt == position) {

            opt.setVisibility(View.VISIBLE);
            curView = opt;
            opt.setTag("visible");
        }
        return view;
    }
    
    /**
     *  删除外邮帐号
     */
    private class deleteAccountAsync extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {

            // Shows a progress message while the delete runs.
            progressDialog = ProgressDialog.show(context, "","账户删除中,请稍后...");
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // True whenever deleteAccount returns without throwing; the contents of resInfo are
            // not examined.
            boolean actFlag = false;
            try {
            	resInfo = outMailClient.deleteAccount(accountId);
            	actFlag = true;
            } catch (Exception e) {
                actFlag = false;
                e.printStackTrace();
            }
            return actFlag;
        }

		@Override
        protected void onPostExecute(Boolean result) {
            try {
                // On success the account list activity is started so the user returns to the list.
                if (result) {
                    Toast t = Toast.makeText(context, "账户删除成功", 2000);
                    t.show();
                    Intent intent = new Intent(context,OutMailAccountListActivity.class);
                    context.startActivity(intent);
                } else {
                    Toast t = Toast.makeText(context, "账户删除失败", 2000);
                    t.show();
                }
            } catch (Exception e) {
                Toast t = Toast.makeText(context, e.getMessage(), 2000);
                t.show();
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
