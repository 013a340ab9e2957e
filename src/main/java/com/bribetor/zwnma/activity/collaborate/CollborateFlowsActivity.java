/*
 * Shows the flow records of one collaborative workflow. The workflowId and documentState come from
 * the launching intent, and the screen closes at once if workflowId is absent. LoadDataTask shows
 * a progress dialog, fetches the flow list through CollborateClient off the UI thread and stores
 * it in the list field. Back on the UI thread, getFlows turns each flow map into an inflated row
 * appended to docLayout, and any failure shows a toast and finishes the activity.
 */
package com.bribetor.zwnma.activity.collaborate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.CollborateClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件名称 CollborateFlowsActivity<br>
 * 文件描述 协同流转信息页面<br>
 */
public class CollborateFlowsActivity extends BaseActivity {
    private ImageView backImgView,homeImgView;
    private TextView titleNameView;
    private CollborateClient client;
    /**
     * Starts empty and is replaced by the "FLOWS" list in doInBackground; onPostExecute reads it
     * only after that write.
     */
    private List<Map<String,String>> list = new ArrayList<Map<String, String>>();
    private String workflowId;
    private LinearLayout docLayout;
    private String documentState;
    private String title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zw_collborate_flows);
        workflowId = getIntent().getStringExtra("workflowId");
        documentState = getIntent().getStringExtra("documentState");
        // Only workflowId is checked; documentState is passed on to getFlowList even when it is
        // null.
        if(workflowId == null){
            showToast("参数传递错误！",2000);
            finish();
            return;
        }
        initLayout();
        // initLayout must run first, because onPostExecute appends rows to docLayout, which is set
        // there.
        new LoadDataTask().execute("");
    }

    private void initLayout(){
        titleNameView = (TextView) findViewById(R.id.approval_titlename);
        titleNameView.setText(this.getResources().getString(R.string.top_title_doc_view_flows));
        backImgView = (ImageView) findViewById(R.id.ivback);
        homeImgView = (ImageView) findViewById(R.id.ivhome);
        docLayout = (LinearLayout) this.findViewById(R.id.layout_doc);

        backImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        homeImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainFragment without calling finish, so this screen stays on the back
                // stack.
                Intent intent = new Intent(CollborateFlowsActivity.this, MainFragment.class);
                startActivity(intent);
            }
        });
    }

    private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
        private String msg = "";
        protected void onPreExecute() {
            super.onPreExecute();
            // The client is created on the UI thread before doInBackground uses it.
            client = new CollborateClient();
            //操作进度条
            progressDialog = CustomProgressDialog.show(CollborateFlowsActivity.this, "", "数据加载中,请稍候...", true);
        }

        protected Boolean doInBackground(String... params) {
            try {
                resInfo = client.getFlowList(workflowId,documentState);
                // A success code of 0 means the flow list is valid; any other code returns false
                // with the server message, which onPostExecute shows before finishing.
                if(resInfo != null && resInfo.getSuccess() == 0) {
                    // Raw cast: each element is expected to be a map holding FLOW_NAME,
                    // FLOW_STATE, FLOW_SPLIT_TYPE and a FLOW_VO list, as getFlows reads them.
                    list = (List)resInfo.getList("FLOWS");
                    return true;
                }else{
                    msg = resInfo.getMsg();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = e.getMessage();
                return false;
            }
        }

        /*进度条控制*/
        protected void onPostExecute(Boolean flag) {
            super.onPostExecute(flag);
            try {
                 if (flag) {
                    // Rows are appended in the order the server returned the flows.
                    for (Map oneDoc : list) {
                        getFlows(oneDoc);
                    }
                }else{
                    showToast(msg,0);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(e.getMessage(),0);
                finish();
            }finally{
                // The finally block dismisses the dialog on success, on failure and when an
                // exception is caught.
                if (progressDialog != null)progressDialog.dismiss();
            }
        }

    }

    private class ViewHolder{
        public TextView name,state,branch;
        public LinearLayout dealInfo;
    }

    @SuppressLint("ResourceAsColor")
    private void getFlows(Map oneDoc){
        // Each call inflates a fresh doc_flows_item row, so every flow gets its own view tree.
        LinearLayout convertView = (LinearLayout) LayoutInflater.from(CollborateFlowsActivity.this).inflate(R.layout.doc_flows_item,null);
        com.bribetor.zwnma.activity.collaborate.CollborateFlowsActivity.ViewHolder holder = new com.bribetor.zwnma.activity.collaborate.CollborateFlowsActivity.ViewHolder();
        holder.name = (TextView)convertView.findViewById(R.id.tv_name);
        holder.state = (TextView)convertView.findViewById(R.id.tv_state);
        holder.branch = (TextView)convertView.findViewById(R.id.tv_branch);
        holder.dealInfo = (LinearLayout)convertView.findViewById(R.id.layout_doc);
        holder.name.setText((String)oneDoc.get("FLOW_NAME"));
        holder.state.setText((String) oneDoc.get("FLOW_STATE"));
        holder.branch.setText((String) oneDoc.get("FLOW_SPLIT_TYPE"));
        // Every FLOW_VO entry becomes one orange TextView in the row's layout_doc container,
        // showing handler name, time and state between two rules.
        List<Map<String, String>> flows = (List<Map<String, String>>) oneDoc.get("FLOW_VO");
        for(int i = 0; i < flows.size(); i++){
            Map oneFlow = flows.get(i);
            StringBuffer sb = new StringBuffer();
            sb.append("<hr/>")
                    .append("&nbsp;&nbsp&nbsp;&nbsp;办理人： "+oneFlow.get("USER_NAME")+" <br>")
                    .append("办理时间：  "+oneFlow.get("DEAL_TIME") + " <br>")
                    .append("办理状态： "+oneFlow.get("DEAL_STATE") + " <br>")
                    .append("<hr/>");
            TextView textView = new TextView(this);
            // Html.fromHtml turns the br tags into line breaks and the nbsp entities into the
            // leading indent.
            textView.setText(Html.fromHtml(sb.toString()));
            textView.setTextColor(getResources().getColor(R.color.orange));
            holder.dealInfo.addView(textView,LP_FW);
        }
        int bgColor = getBgColor((String) oneDoc.get("FLOW_STATE"));
        // Recolours the first child of every row child except the last. For a row with four
        // children, indices 0 to 2 are visited. Children that are not a LinearLayout with a
        // TextView first are skipped by the empty catch.
        for(int i = 0; i < convertView.getChildCount() - 1; i++){
            try{
            LinearLayout layout = (LinearLayout) convertView.getChildAt(i);
            TextView textInfo = (TextView) layout.getChildAt(0);
            textInfo.setTextColor(bgColor);
            }catch (Exception e){}

        }
        docLayout.addView(convertView,LP_FW);
    }

    /**
     * Maps a flow state to a colour: "办理完" gives green, "办理中" orange, "未办理" gray, and anything
     * else transparent. A null state throws here; the exception is caught in onPostExecute, which
     * shows a toast and finishes.
     */
    private int getBgColor(String dealState){
        if(dealState.equals("办理完"))
            return getResources().getColor(R.color.green);
        else if(dealState.equals("办理中"))
            return getResources().getColor(R.color.orange);
        else if(dealState.equals("未办理"))
            return getResources().getColor(R.color.gray);
        else
            return getResources().getColor(R.color.transparent);
    }
}
