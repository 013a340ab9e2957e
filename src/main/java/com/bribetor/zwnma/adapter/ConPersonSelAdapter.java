/*
 * Turns cursor rows into checkable contact items and records the checked people in the shared
 * Cache.conPersonSel map, keyed by contact id. bindView reads id, name and phone from columns 1 to
 * 3, fills the row, and sets the checkbox from the map. It then installs a listener that adds or
 * removes the contact. The check state is re-read from the map on every bind, so selections
 * survive scrolling and other code can read them from the same map.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.Contact;

/**
 * 通讯录个人选择列表适配器
 */
public class ConPersonSelAdapter extends CursorAdapter {
    private Context context;
    private Cursor cursor;

    private LayoutInflater layoutInflater;

    public ConPersonSelAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        this.cursor = cursor;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only the empty row is created here; bindView fills it, including recycled rows.
        return layoutInflater.inflate(R.layout.contact_list_sel_item, null);
    }

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {
        // A new Contact per bind means the listener and the tag below keep this row's values after
        // the cursor moves on.
        final Contact contact = new Contact();
        contact.setId(StringHelper.convertToString(cursor.getString(1)));
        contact.setUserName(StringHelper.convertToString(cursor.getString(2)));
        contact.setUserPhone(StringHelper.convertToString(cursor.getString(3)));
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(contact.getUserName());
        TextView phnoe = (TextView) view.findViewById(R.id.phnoe);
        phnoe.setText(contact.getUserPhone());

        // 选中个人
        CheckBox check = (CheckBox) view.findViewById(R.id.check);
        // Both branches are needed, because a recycled view would otherwise keep the previous
        // row's check state.
        if (Cache.conPersonSel.containsKey(contact.getId())) {
            check.setChecked(true);
        } else {
            check.setChecked(false);
        }
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state.
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    // The guard keeps the first Contact stored under an id.
                    if (!Cache.conPersonSel.containsKey(contact.getId())) {
                        Cache.conPersonSel.put(contact.getId(), contact);
                    }
                } else {
                    Cache.conPersonSel.remove(contact.getId());
                }
            }
        });
        // The tag gives list click handlers this row's Contact.
        view.setTag(contact);
    }
}
