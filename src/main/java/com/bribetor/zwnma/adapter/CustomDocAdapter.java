/*
 * Builds the document part of the home list. The constructor reads the menu rights in
 * Cache.MENUS_RIGHT to decide which incoming and outgoing pending/done sections exist and in what
 * order, and stores their titles in keyMap by position. getView maps a position to its title,
 * finds the title-keyed entry in mList, and drawView adds a title row plus one row per document.
 * drawTitle sets the icon and a DocListActivity Intent whose DOC_KIND and DOC_TYPE extras match
 * the section, and getCommonData builds the document rows and the screen each one opens. Each
 * getView call inflates new views without reusing convertView.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.doc.DocDealActivity;
import com.bribetor.zwnma.activity.doc.DocListActivity;
import com.bribetor.zwnma.activity.doc.DocViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页公文自定义的adapter
 * 
 */
public class CustomDocAdapter extends BaseAdapter {
    
    private Context mContext; // 运行上下文
    private List<Map<String, List<Map<String, Object>>>> mList = new ArrayList<Map<String, List<Map<String, Object>>>>(); // 数据源
    /**
     * Maps a position string to a section title; the constructor fills it with 2 or 4 titles,
     * which must equal the first keys of the mList entries.
     */
    private Map<String, String> keyMap = new HashMap<String, String>();
    
    public CustomDocAdapter(Context context, List<Map<String, List<Map<String, Object>>>> list) {
        mContext = context;
        mList = list;
        
        // Collects one "in," or "out," tag for each docin or docout menu entry; menus of any other
        // type add nothing.
        String rightTmp = "";
        for (Map<String, String> menu : Cache.MENUS_RIGHT) {
            if (menu.get("type").equals("docout")) {
                rightTmp += "out,";
            }
            else if (menu.get("type").equals("docin")) {
                rightTmp += "in,";
            }
        }
        // Worked cases: a docin menu alone gives "in," and allRight 1; docout alone gives 2; both
        // give 3. With neither, "in" is absent, so allRight is 2 and the outgoing sections are
        // shown.
        int allRight = 3; // 3：收发文全部权限，2：仅有发文权限，1：仅有收文权限
        if (rightTmp.indexOf("in") < 0) {
            allRight = 2;
        }
        else if (rightTmp.indexOf("out") < 0) {
            allRight = 1;
        }
        
        // The order of the puts fixes the order of sections on screen; with full rights, both
        // pending sections come before both done sections.
        switch (allRight) {
        case 1: {
            keyMap.put("0", "收文待办");
            keyMap.put("1", "收文已办");
            break;
        }
        case 2: {
            keyMap.put("0", "发文待办");
            keyMap.put("1", "发文已办");
            break;
        }
        case 3: {
            keyMap.put("0", "收文待办");
            keyMap.put("1", "发文待办");
            keyMap.put("2", "收文已办");
            keyMap.put("3", "发文已办");
            break;
        }
        }
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }
    
    @Override
    public Map<String, List<Map<String, Object>>> getItem(int position) {
        return mList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, List<Map<String, Object>>> mapData = null;
        // 按位置取分类标题，再查找以该标题为键的数据
        String keyTitle = keyMap.get(position + "");
        int size = mList.size();
        // The scan stops at the first element whose first key equals the title; if none matches,
        // mapData is left at the last element.
        for (int i = 0; i < size; i++) {
            mapData = mList.get(i);
            if (mapData.keySet().toArray()[0].toString().equals(keyTitle))
                break;
        }
        List<Map<String, Object>> list = mapData.get(keyTitle.toString());
        return drawView(list, keyTitle);
    }
    
    /**
     * 绘制布局
     * 
     * @param list
     * @param title
     * @return
     */
    private View drawView(List<Map<String, Object>> list, String title) {
        View viewAll = View.inflate(mContext, R.layout.main_home_item_all, null);
        LinearLayout llAll = (LinearLayout) viewAll.findViewById(R.id.nma_main_home_item_all_ll);
        
        // 查询标题布局并绑定数据
        View viewTitle = View.inflate(mContext, R.layout.main_home_item_title, null);
        ImageView ivTitle = (ImageView) viewTitle.findViewById(R.id.nma_main_home_item_title_iv);
        TextView tvTitle = (TextView) viewTitle.findViewById(R.id.nma_main_home_item_title_tv);
        // The Intent is built once and captured by the listener, so every tap on the title opens
        // the list with the same kind and type extras.
        final Intent i = drawTitle(title, ivTitle);
        tvTitle.setText(title);
        // 绘制标题部分
        LinearLayout llTitle = (LinearLayout) viewTitle.findViewById(R.id.nma_main_home_item_title_ll);
        llTitle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mContext.startActivity(i);
            }
        });
        llAll.addView(viewTitle);
        
        // 绘制数据部分
        drawContent(llAll, list, title);
        
        return viewAll;
    }
    
    /**
     * 处理title
     * 
     * @param title
     * @param ivTitle
     */
    private Intent drawTitle(String title, ImageView ivTitle) {
        // Each known title sets its own icon and the DOC_KIND/DOC_TYPE pair passed to the list
        // screen; any other title yields an Intent with no extras.
        Intent i = new Intent(mContext, DocListActivity.class);
        if (title.equals("收文待办")) {
            ivTitle.setBackgroundResource(R.drawable.img_main_doc_in_undo);
            i.putExtra("DOC_KIND", Constants.DOC_KIND_IN);
            i.putExtra("DOC_TYPE", Constants.DOC_TYPE_PADDING);
        }
        else if (title.equals("发文待办")) {
            ivTitle.setBackgroundResource(R.drawable.img_main_doc_out_undo);
            i.putExtra("DOC_KIND", Constants.DOC_KIND_OUT);
            i.putExtra("DOC_TYPE", Constants.DOC_TYPE_PADDING);
        }
        else if (title.equals("收文已办")) {
            ivTitle.setBackgroundResource(R.drawable.img_main_doc_in_done);
            i.putExtra("DOC_KIND", Constants.DOC_KIND_IN);
            i.putExtra("DOC_TYPE", Constants.DOC_TYPE_SENDED);
        }
        else if (title.equals("发文已办")) {
            ivTitle.setBackgroundResource(R.drawable.img_main_doc_out_done);
            i.putExtra("DOC_KIND", Constants.DOC_KIND_OUT);
            i.putExtra("DOC_TYPE", Constants.DOC_TYPE_SENDED);
        }
        return i;
    }
    
    /**
     * 绘制某类中的每条数据内容
     * 
     * @param ll
     *            填充的父布局
     * @param list
     * @param title
     */
    private void drawContent(LinearLayout ll, List<Map<String, Object>> list, String title) {
        // 查询数据布局并绑定数据
        getCommonData(ll, list, title);
    }
    
    private void getCommonData(LinearLayout ll, List<Map<String, Object>> list, String title) {
        int contentSize = list.size();
        for (int i = 0; i < contentSize; i++) {
            // 查询数据布局并绑定数据
            View viewContent = View.inflate(mContext, R.layout.main_home_item_content1, null);
            LinearLayout llContent = (LinearLayout) viewContent.findViewById(R.id.nma_main_home_item_content1_ll);
            // The per-row finals let each listener open its own document rather than the last one
            // in the loop.
            final String id = (String) list.get(i).get("id");
            final Map<String, String> m = (Map<String, String>) list.get(i).get("vo");
            llContent.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // 打开文件
                    Intent i;
                    // A docType equal to Constants.DOC_TYPE_PADDING opens DocDealActivity; every
                    // other docType opens DocViewActivity.
                    if (m.get("docType").equals(Constants.DOC_TYPE_PADDING)) {
                        i = new Intent(mContext, DocDealActivity.class);
                    }
                    else {
                        i = new Intent(mContext, DocViewActivity.class);
                    }
                    i.putExtra("taskId", m.get("taskId"));
                    i.putExtra("docId", id);
                    // docTitle carries the section title passed into getCommonData, not the row's
                    // own title field.
                    i.putExtra("docTitle", title);
                    i.putExtra("docKind", m.get("docKind"));
                    i.putExtra("docType", m.get("docType"));
                    i.putExtra("bIfFromHome", true);
                    mContext.startActivity(i);
                }
            });
            TextView tvTitle = (TextView) viewContent.findViewById(R.id.nma_main_home_item_content1_title);
            tvTitle.setText(list.get(i).get("title") == null ? "" : list.get(i).get("title").toString());
            TextView tvUser = (TextView) viewContent.findViewById(R.id.nma_main_home_item_content1_user);
            tvUser.setText(list.get(i).get("user") == null ? "" : list.get(i).get("user").toString());
            TextView tvTime = (TextView) viewContent.findViewById(R.id.nma_main_home_item_content1_time);
            tvTime.setText(list.get(i).get("time") == null ? "" : list.get(i).get("time").toString());
            
            // Only a stored value equal to the String "1" shows the attachment icon.
            if (list.get(i).get("attach") != null && list.get(i).get("attach").equals("1")) {
                ImageView iv = (ImageView) viewContent.findViewById(R.id.nma_main_home_item_content1_img);
                iv.setVisibility(ImageView.VISIBLE);
            }
            
            ll.addView(viewContent);
        }
        // The empty message is chosen from the section title; any other title leaves the
        // placeholder with the layout's own text.
        if (list.size() == 0) {
            View viewTitleNodata = View.inflate(mContext, R.layout.main_home_item_content1_no_data, null);
            TextView titleData = (TextView) viewTitleNodata.findViewById(R.id.main_home_item_content1_no_data_txt);
            if (title.equals("收文待办")) {
                titleData.setText("无待办收文");
            }
            else if (title.equals("发文待办")) {
                titleData.setText("无待办发文");
            }
            else if (title.equals("收文已办")) {
                titleData.setText("无已办收文");
            }
            else if (title.equals("发文已办")) {
                titleData.setText("无已办发文");
            }
            ll.addView(viewTitleNodata);
        }
    }
}
