package com.bribetor.components;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 自定义进度对话框：转圈图标加一行提示文字，界面在代码中构建。
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context);
	}

	/**
	 * 显示不可取消的进度对话框
	 */
	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message) {
		return show(context, title, message, false);
	}

	/**
	 * 显示进度对话框，title 为空时不显示标题栏
	 */
	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		if (TextUtils.isEmpty(title)) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.setTitle(title);
		}
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView msgView = new TextView(context);
		msgView.setPadding(pad, 0, 0, 0);
		msgView.setText(message);
		layout.addView(msgView);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
