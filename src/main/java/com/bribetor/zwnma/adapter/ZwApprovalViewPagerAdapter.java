/*
 * Pages a ViewPager through a prepared list of GridViews, one grid per page. instantiateItem adds
 * the grid to the pager and returns the grid itself as the page key. That is why isViewFromObject
 * compares by identity and destroyItem removes that same view. Tapping a grid cell reads the
 * approval map tagged on the cell and opens the collaborate deal screen.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.collaborate.CollborateDealActivity;

import java.util.List;
import java.util.Map;

/**
 * 审批分页viewpager适配器，每页为一个GridView
 */
public class ZwApprovalViewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<GridView> array;

    public ZwApprovalViewPagerAdapter(Context context, List<GridView> array) {
        this.context = context;
        this.array = array;
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(View viewPager, int position, Object object) {
        ViewPager viewPager2 = (ViewPager) viewPager;
        viewPager2.removeView((View) object);
    }

    @Override
    public Object instantiateItem(View view, int position) {
        ((ViewPager) view).addView(array.get(position));
        // A new listener is set each time a page is instantiated; onItemClick does not use the
        // list and position it stores.
        array.get(position).setOnItemClickListener(new gridViewListener(array, position));
        return array.get(position);
    }

    //网格项点击监听，打开审批处理页
    public class gridViewListener implements AdapterView.OnItemClickListener {
        List<GridView > arrayItem;
        int position;

        public gridViewListener(List<GridView > array , int position){
            arrayItem = array;
            this.position = position;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int positions, long id) {

            LinearLayout item=((LinearLayout)view.findViewById(R.id.item_tag));
            // The cell's item_tag layout must carry a map whose "vo" entry is itself a map holding
            // taskId, docTitle and docKind. The document id comes from "id" in the outer map, and
            // any missing value makes toString throw.
            Map<String, Object> approval= (Map<String, Object>) item.getTag();
            Map<String, Object> vo= (Map<String, Object>) approval.get("vo");

            Intent intent=new Intent(context,CollborateDealActivity.class);
            intent.putExtra("taskId",vo.get("taskId").toString());
            intent.putExtra("docId",approval.get("id").toString());
            intent.putExtra("docTitle",vo.get("docTitle").toString());
            intent.putExtra("docKind",vo.get("docKind").toString());
            // The type is fixed to 00D for every approval, and bIfFromHome is set to false.
            intent.putExtra("docType", "00D");
            intent.putExtra("TEM_TYPE_NAME",vo.get("docTitle").toString());
            intent.putExtra("bIfFromHome",false);
            context.startActivity(intent);
        }



    }
}
