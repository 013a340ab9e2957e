package com.bribetor.components.yxapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 易信分享选项列表对话框，选中一项时回调其下标。
 */
public class YXAlert {

	/** 选项回调，which 为选项下标 */
	public interface OnAlertSelectId {
		public void onClick(int which);
	}

	/**
	 * 显示选项列表；exit 不为空时加一个该文字的取消按钮
	 */
	public static void showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDo.onClick(which);
					}
				});
		if (exit != null) {
			builder.setNegativeButton(exit, null);
		}
		builder.show();
	}
}
