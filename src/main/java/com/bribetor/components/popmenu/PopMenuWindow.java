package com.bribetor.components.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.zwnma.activity.mission.ImageChangeInterface;

import java.util.List;

/**
 * 弹出菜单：竖排显示 PopMenu 列表，点击一项后关闭并回调监听；关闭时调用 onClose.changeImage()
 * 恢复触发按钮的箭头图标。pos 为 "bottom"、"right"、"center"、"topRight"，决定
 * showPopDownMenu 时菜单与锚点的对齐方式（right 右对齐，center 居中，其余左对齐）。
 */
public class PopMenuWindow extends PopupWindow {

	private View anchor;
	private String pos;

	public PopMenuWindow(View anchor, List<PopMenu> menus, final OnPopMenuClickListener listener,
			String pos, final ImageChangeInterface onClose) {
		super(anchor.getContext());
		this.anchor = anchor;
		this.pos = pos;
		Context context = anchor.getContext();
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xEE333333);
		for (final PopMenu menu : menus) {
			TextView item = new TextView(context);
			item.setText(menu.getTitle());
			item.setTextColor(Color.WHITE);
			item.setTextSize(16);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setCompoundDrawablesWithIntrinsicBounds(menu.getIcon(), 0, 0, 0);
			item.setCompoundDrawablePadding(pad);
			item.setPadding(pad * 2, pad, pad * 2, pad);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					listener.onClick(v, menu);
				}
			});
			layout.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		setContentView(layout);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// 需要背景，点击菜单外部才会关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (onClose != null) {
			setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					onClose.changeImage();
				}
			});
		}
	}

	/**
	 * 在锚点下方显示
	 */
	public void showPopDownMenu() {
		showPopDownMenu(0, 0);
	}

	/**
	 * 在锚点下方显示，按 pos 对齐后再偏移 xoff、yoff
	 */
	public void showPopDownMenu(int xoff, int yoff) {
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = getContentView().getMeasuredWidth();
		if ("right".equals(pos)) {
			xoff += anchor.getWidth() - width;
		} else if ("center".equals(pos)) {
			xoff += (anchor.getWidth() - width) / 2;
		}
		showAsDropDown(anchor, xoff, yoff);
	}

	/**
	 * 按 gravity 和偏移显示在 parent 所在窗口中
	 */
	public void showAtLocationOwn(View parent, int gravity, int x, int y) {
		showAtLocation(parent, gravity, x, y);
	}
}
