package com.bribetor.components.popmenu;

/**
 * 弹出菜单项：编号、标题和图标资源。
 */
public class PopMenu {

	private int id;
	private String title;
	private int icon;

	public PopMenu(int id, String title, int icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	String getTitle() {
		return title;
	}

	int getIcon() {
		return icon;
	}
}
