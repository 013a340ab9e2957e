/*
 * Shows cursor rows of unit groups as a single-selection list, each with a name from column 2 and
 * a member count from column 4. getView inflates a fresh view for each call, moves the shared
 * cursor to the position, and copies id (column 1), name and count into an UnitGroupHolder set as
 * the view's tag. The row at selItem gets the selected skin and all others the normal one.
 * setSelItem replaces the selection and redraws; the initial -1 matches no position, so nothing is
 * highlighted at first.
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
 * 单位通讯录单位群组树适配器
 */
public class ConUnitGroupTreeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private Cursor cursor;
    private int selItem = -1;

    public ConUnitGroupTreeAdapter(Context context, Cursor cursor) {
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
        // This gives back whether moveToPosition succeeded, not a group; it moves the cursor as a
        // side effect.
        return cursor.moveToPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call builds a new holder and view instead of reusing convertView, so no styling
        // carries over between rows.
        UnitGroupHolder holder = new UnitGroupHolder();
        // The cursor must be at this row before reading, since every getView call shares it.
        cursor.moveToPosition(position);
        View view = layoutInflater.inflate(R.layout.contact_tree, null);
        holder.view = view;
        holder.groupId = cursor.getString(1);
        holder.groupName = cursor.getString(2);
        holder.groupSize = cursor.getString(4);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView depName = (TextView) view.findViewById(R.id.name);
        depName.setText(holder.groupName);
        TextView depSize = (TextView) view.findViewById(R.id.count);
        // The count text is shown as read, with no formatting; a null column gives empty text.
        depSize.setText(holder.groupSize);

        view.setTag(holder);
        // The selected row gets a white name, orange badge and the selected skin icon and
        // background. All others get black, blue and the normal resources.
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
        // The notify call redraws the visible rows so the highlight follows the new value.
        this.notifyDataSetChanged();
    }

    /**
     * Row tag for click handlers. getView fills groupId, groupName and groupSize; groupType is not
     * set there.
     */
    public class UnitGroupHolder {
        public View view;
        public String groupId;
        public String groupType;
        public String groupName;
        public String groupSize;
    }
}
