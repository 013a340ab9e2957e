package com.bribetor.components;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * 来电提示框：显示来电人的姓名和部门（来自本地通讯录的 user_name、dept_name）。
 */
public class CallingTipView extends LinearLayout {

	public CallingTipView(Context context, Map user) {
		super(context);
		setOrientation(VERTICAL);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setBackgroundColor(0xCC000000);

		TextView name = new TextView(context);
		name.setTextColor(Color.WHITE);
		name.setTextSize(20);
		name.setText((String) user.get("user_name"));
		addView(name);

		TextView dept = new TextView(context);
		dept.setTextColor(Color.WHITE);
		dept.setText((String) user.get("dept_name"));
		addView(dept);
	}
}
