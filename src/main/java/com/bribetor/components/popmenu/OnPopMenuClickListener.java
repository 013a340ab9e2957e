package com.bribetor.components.popmenu;

import android.view.View;

/**
 * 弹出菜单项点击监听，item 为被点击的 PopMenu。
 */
public interface OnPopMenuClickListener {
	public void onClick(View view, Object item);
}
