/*
 * Turns cursor rows of unit staff into checkable items and records the checked people in the
 * shared Cache.conUnitSel map, keyed by contact id. bindView copies id, name and phone from
 * columns 1 to 3 into a new Contact. It masks the phone when the column holds "lead", sets the
 * checkbox from the map, and installs a listener that adds or removes the contact. Because the
 * state is restored from the map on each bind, checks survive scrolling.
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
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.Contact;

/**
 * 通讯录单位人员选择列表适配器
 */
public class ConUnitSelAdapter extends CursorAdapter {
    private Context context;
    private Cursor cursor;
    private LayoutInflater layoutInflater;

    public ConUnitSelAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.cursor = cursor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is left empty here and filled in bindView.
        return layoutInflater.inflate(R.layout.contact_list_sel_item, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Raw column values are used without conversion, so a null column stays null in the
        // Contact.
        final Contact contact = new Contact();
        contact.setId(cursor.getString(1));
        contact.setUserName(cursor.getString(2));
        contact.setUserPhone(cursor.getString(3));

        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(contact.getUserName());
        TextView phnoe = (TextView) view.findViewById(R.id.phnoe);

        CheckBox check = (CheckBox) view.findViewById(R.id.check);

        // lead为领导 当权限为lead时,不显示电话
        if ("lead".equals(contact.getUserPhone())) {
            // Only the shown text is masked. The Contact, which goes into the map and the tag,
            // still holds "lead" as its phone.
            phnoe.setText("***********");
        } else {
            phnoe.setText(contact.getUserPhone());
        }
        // Both branches reset the check state, which a recycled view would otherwise carry over
        // from another row.
        if (Cache.conUnitSel.containsKey(contact.getId())) {
            check.setChecked(true);
        } else {
            check.setChecked(false);
        }
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked is the new state.
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    // For an id that is already stored, the first Contact is kept.
                    if (!Cache.conUnitSel.containsKey(contact.getId())) {
                        Cache.conUnitSel.put(contact.getId(), contact);
                    }
                } else {
                    Cache.conUnitSel.remove(contact.getId());
                }
            }
        });
        // The tag lets list click handlers read this row's Contact.
        view.setTag(contact);
    }
}
