/*
 * Shows cursor rows as a single-selection list of personal contact groups, each with a name from
 * column 2 and a count from column 3. getView inflates a new view on every call and moves the
 * shared cursor to the position before reading. It stores the values in a PersonHolder used as the
 * view's tag, and highlights the row whose position equals selItem. setSelItem changes the
 * selection and redraws; selItem starts at -1, so no row is highlighted until it is set.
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
 * 个人通讯录树适配器
 */
public class ConPersonTreeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private Cursor cursor;
    private int selItem = -1;

    public ConPersonTreeAdapter(Context context, Cursor cursor) {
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
        // This returns the Boolean from moveToPosition, not row data; its effect is moving the
        // cursor. Callers read the row through the cursor or the view tag.
        return cursor.moveToPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each row gets a new view and holder with no stale styling.
        PersonHolder holder = new PersonHolder();
        // The cursor is shared, so it must be positioned before every read; column 1 is the id and
        // column 3 the count text.
        cursor.moveToPosition(position);
        View view = layoutInflater.inflate(R.layout.contact_tree, null);
        holder.view = view;
        holder.id = cursor.getString(1);
        holder.name = cursor.getString(2);
        holder.size = cursor.getString(3);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(holder.name);
        TextView count = (TextView) view.findViewById(R.id.count);
        count.setText(holder.size);
        view.setTag(holder);
        // The selected row gets white text, an orange count badge and the skin's selected icon and
        // background. Every other row is reset to black text, a blue badge and the normal
        // resources.
        if (position == selItem) {
            name.setTextColor(name.getResources().getColor(R.color.white));
            count.setBackgroundResource(R.drawable.bg_tips_orange);
            icon.setBackgroundResource(NmaSkinManager.con_tree_item_sel_icon);
            view.setBackgroundResource(NmaSkinManager.con_tree_item_sel_bg);
        } else {
            name.setTextColor(name.getResources().getColor(R.color.black));
            count.setBackgroundResource(R.drawable.bg_tips_blue);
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
        // Redrawing makes getView restyle the visible rows, so only the new position shows as
        // selected.
        this.notifyDataSetChanged();
    }

    /**
     * Used as the row tag so click handlers can get the id, name and count without moving the
     * cursor.
     */
    public class PersonHolder {
        public View view;
        public String id;
        public String name;
        public String size;
    }
}
