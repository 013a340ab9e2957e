/*
 * Builds the collaboration part of the home list. Each position is turned into a section title
 * through keyMap, the entry in mList keyed by that title is found, and drawView stacks a title row
 * and one row per record into a new layout. drawTitle picks the section icon and the screen the
 * title row opens. drawContent then builds either category rows, whose badge counts come from
 * dealTip reading Cache.mapCollborate, or pending-approval rows via getCommonData. Row clicks
 * start activities that carry the record's ids and fields as Intent extras, and convertView is
 * never reused, so each getView call inflates fresh views.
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
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.collaborate.CollborateDealActivity;
import com.bribetor.zwnma.activity.collaborate.CollborateListActivity;
import com.bribetor.zwnma.activity.collaborate.CollborateMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomCollaborateAdapter extends BaseAdapter {
    
    private Context mContext; // 运行上下文
    /**
     * Each element is a map whose first key is a section title and whose value is that section's
     * records; getView finds a section by comparing only that first key.
     */
    private List<Map<String, List<Map<String, Object>>>> mList = new ArrayList<Map<String, List<Map<String, Object>>>>(); // 数据源
    /**
     * Maps a list position, written as a decimal string such as "0", to the section title shown
     * there; these titles must equal the keys in mList and the titles tested in drawTitle and
     * drawContent.
     */
    private Map<String, String> keyMap = new HashMap<String, String>();
    
    public CustomCollaborateAdapter(Context context, List<Map<String, List<Map<String, Object>>>> list) {
        mContext = context;
        // The caller's list reference is kept, not copied, so later changes to that list are seen
        // on the next getCount or getView call.
        mList = list;
        keyMap.put("0", "待办审批");
        keyMap.put("1", "审批分类");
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
        // The scan stops at the first element whose first key equals the title; for example,
        // position 1 gives 审批分类 and finds that element wherever it sits in mList. If nothing
        // matches, mapData is left at the last element.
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
        // The outer container receives the title row first and then the content rows in list
        // order.
        View viewAll = View.inflate(mContext, R.layout.main_home_item_all, null);
        LinearLayout llAll = (LinearLayout) viewAll.findViewById(R.id.nma_main_home_item_all_ll);
        
        // 查询标题布局并绑定数据
        View viewTitle = View.inflate(mContext, R.layout.main_home_item_title, null);
        ImageView ivTitle = (ImageView) viewTitle.findViewById(R.id.nma_main_home_item_title_iv);
        TextView tvTitle = (TextView) viewTitle.findViewById(R.id.nma_main_home_item_title_tv);
        // The Intent is built once per getView and captured by the listener, so every tap on this
        // title row launches the same Intent.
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
        // Both titles lead to the same activity with no extras; the title only chooses the icon,
        // and any other title leaves the icon as the layout sets it.
        Intent i = new Intent(mContext, CollborateMainActivity.class);
        if (title.equals("待办审批")) {
            ivTitle.setBackgroundResource(R.drawable.img_main_collaborate_my);
        }
        else if (title.equals("审批分类")) {
            ivTitle.setBackgroundResource(R.drawable.img_main_collaborate_sort);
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
        // Only the category section uses the second row layout with a count badge; every other
        // title, including 待办审批, is drawn by getCommonData.
        if (title.equals("审批分类")) {
            int contentSize = list.size();
            for (int i = 0; i < contentSize; i++) {
                // 查询数据布局并绑定数据
                View viewContent = View.inflate(mContext, R.layout.main_home_item_content2, null);
                LinearLayout llContent = (LinearLayout) viewContent.findViewById(R.id.nma_main_home_item_content2_ll);
                // The values are held in per-iteration finals so each row's listener opens the
                // list for its own category rather than the last one.
                final String typeId = (String) list.get(i).get("id");
                final String title2 = (String) list.get(i).get("title");
                llContent.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext, CollborateListActivity.class);
                        i.putExtra("DOCUMENT_TEM_TYPE", typeId);
                        i.putExtra("TEM_TYPE_NAME", title2);
                        mContext.startActivity(i);
                    }
                });
                
                TextView tvTitle = (TextView) viewContent.findViewById(R.id.nma_main_home_item_content2_title);
                tvTitle.setText(list.get(i).get("title").toString());
                // The badge is shown only for a positive count; with 0 the tips view keeps the
                // visibility given in the layout.
                int tipCont = dealTip(typeId);
                if (tipCont > 0) {
                    TextView tips = (TextView) viewContent.findViewById(R.id.nma_main_home_item_content2_tips);
                    tips.setVisibility(TextView.VISIBLE);
                    tips.setText(tipCont + "");
                }
                ll.addView(viewContent);
            }
            // The placeholder row is added only for an empty list, so the section still shows its
            // title followed by a message.
            if (list.size() == 0) {
                View viewTitleNodata = View.inflate(mContext, R.layout.main_home_item_content1_no_data, null);
                TextView titleData = (TextView) viewTitleNodata.findViewById(R.id.main_home_item_content1_no_data_txt);
                titleData.setText("无审批分类");
                ll.addView(viewTitleNodata);
            }
        }

        else {
            // 查询数据布局并绑定数据
            getCommonData(ll, list, title);
        }
    }
    
    /**
     * Returns the pending count cached for a category id, or 0 when the cache map is null or holds
     * no entry for that id; a stored value must be a decimal integer string, because
     * Integer.parseInt reads its toString form.
     */
    private int dealTip(String typdId) {
        int rt = 0;
        if (Cache.mapCollborate != null) {
            if (Cache.mapCollborate.get(typdId) != null) {
                rt = Integer.parseInt(Cache.mapCollborate.get(typdId).toString());
            }
        }
        return rt;
    }
    
    /**
     * 待办审批，绘制数据
     * 
     * @param ll
     * @param list
     */
    private void getCommonData(LinearLayout ll, List<Map<String, Object>> list, String title) {
        int contentSize = list.size();
        for (int i = 0; i < contentSize; i++) {
            // 查询数据布局并绑定数据
            View viewContent = View.inflate(mContext, R.layout.main_home_item_content1, null);
            LinearLayout llContent = (LinearLayout) viewContent.findViewById(R.id.nma_main_home_item_content1_ll);
            final String id = (String) list.get(i).get("id");
            // A missing title becomes an empty string, so both the extra and the label receive a
            // non-null value.
            final String s = list.get(i).get("title") == null ? "" : list.get(i).get("title").toString();
            // The vo map supplies the taskId, temType and docTitle extras; the listener reads it
            // only when the row is tapped.
            final Map<String, String> m = (Map<String, String>) list.get(i).get("vo");
            llContent.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // 打开文件
                    Intent i;
                    i = new Intent(mContext, CollborateDealActivity.class);
                    i.putExtra("taskId", m.get("taskId"));
                    i.putExtra("docId", id);
                    i.putExtra("docTitle", s);
                    i.putExtra("docKind", m.get("temType"));
                    // docType is always the fixed string "00D" for these rows, while docKind comes
                    // from the record's temType.
                    i.putExtra("docType", "00D");
                    i.putExtra("TEM_TYPE_NAME", m.get("docTitle"));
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
            
            // equals is called on the stored object, so only a value equal to the String "1" shows
            // the attachment icon.
            if (list.get(i).get("attach") != null && list.get(i).get("attach").equals("1")) {
                ImageView iv = (ImageView) viewContent.findViewById(R.id.nma_main_home_item_content1_img);
                iv.setVisibility(ImageView.VISIBLE);
            }
            
            // Any non-empty level makes the tag visible; 1, 2 and 3 get their labels, and any
            // other value leaves the layout's default text in the visible tag.
            if (list.get(i).get("collaborateLevel") != null && !list.get(i).get("collaborateLevel").equals("")) {
                TextView tv = (TextView) viewContent.findViewById(R.id.nma_main_home_item_content1_level);
                tv.setVisibility(TextView.VISIBLE);
                if (list.get(i).get("collaborateLevel").equals("1")) {
                    tv.setText("普通");
                }
                else if (list.get(i).get("collaborateLevel").equals("2")) {
                    tv.setText("紧急");
                }
                else if (list.get(i).get("collaborateLevel").equals("3")) {
                    tv.setText("特急");
                }
            }
            
            ll.addView(viewContent);
        }
        // This is the same empty-list placeholder as in the category branch, but with the
        // pending-approval message.
        if (list.size() == 0) {
            View viewTitleNodata = View.inflate(mContext, R.layout.main_home_item_content1_no_data, null);
            TextView titleData = (TextView) viewTitleNodata.findViewById(R.id.main_home_item_content1_no_data_txt);
            titleData.setText("无待办审批");
            ll.addView(viewTitleNodata);
        }
    }
    
}
