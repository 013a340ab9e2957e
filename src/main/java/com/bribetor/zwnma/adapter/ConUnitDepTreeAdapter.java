/*
 * Shows cursor rows of unit departments as a single-selection list, each row with a name from
 * column 3 and a count from column 6. getView inflates a new view on every call and positions the
 * shared cursor before reading. It stores id (column 1), name and code (column 4) in an
 * UnitDepHolder set as the view's tag, and highlights the row at selItem. setSelItem stores the
 * new position and calls notifyDataSetChanged so the highlight moves. selItem starts at -1,
 * meaning no selection.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.zwnma.activity.NmaSkinManager;
import com.bribetor.zwnma.activity.R;

/**
 * 单位通讯录单位部门树适配器
 */
public class ConUnitDepTreeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private Cursor cursor;
    private int selItem = -1;

    public ConUnitDepTreeAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.cursor = cursor;
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // This returns the Boolean from moveToPosition rather than the department; its effect is
        // moving the cursor.
        return cursor.moveToPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the cursor's row order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each row starts from a newly inflated layout and an empty
        // holder.
        UnitDepHolder holder = new UnitDepHolder();
        // Every read below depends on this move, since one cursor serves all rows.
        cursor.moveToPosition(position);
        View view = layoutInflater.inflate(R.layout.contact_tree, null);
        holder.view = view;
        holder.depId = cursor.getString(1);
        holder.depName = cursor.getString(3);
        holder.depCode = cursor.getString(4);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView depName = (TextView) view.findViewById(R.id.name);
        depName.setText(holder.depName);
        TextView depSize = (TextView) view.findViewById(R.id.count);
        // The count is shown straight from column 6 and is not kept in the holder, so tag readers
        // do not get it.
        depSize.setText(cursor.getString(6));

        view.setTag(holder);
        // Selected: white name, orange badge, selected skin icon and background. Otherwise black
        // name, blue badge and normal resources, so a row that loses the selection is fully reset.
        if (position == selItem) {
            depName.setTextColor(depName.getResources().getColor(R.color.white));
            depSize.setBackgroundResource(R.drawable.bg_tips_orange);
            icon.setBackgroundResource(NmaSkinManager.con_tree_item_sel_icon);
            view.setBackgroundResource(NmaSkinManager.con_tree_item_sel_bg);
        } else {
            depName.setTextColor(depName.getResources().getColor(R.color.black));
            depSize.setBackgroundResource(R.drawable.bg_tips_blue);
            icon.setBackgroundResource(NmaSkinManager.con_tree_item_nor_icon);
            view.setBackgroundResource(R.drawable.con_tree_item_nor_bg);
        }
        return view;
    }

    public int getSelItem() {
        return selItem;
    }

    public void setSelItem(int selItem) {
        this.selItem = selItem;
        // This triggers getView for the visible rows, so the old and new selections are restyled
        // together.
        this.notifyDataSetChanged();
    }

    /**
     * Set as the row tag, carrying the department id, name and code to click handlers.
     */
    public class UnitDepHolder {
        public View view;
        public String depId;
        public String depName;
        public String depCode;
    }
}
