package com.bribetor.components.navigation;

/**
 * 首页导航菜单项：名称、类型（inTray、doc、meeting 等）和角标文字（未读数）。
 * 也由 Jackson 从 MENUS_TOP 的 JSON 读出。
 */
public class Navigation {

	private String name;
	private String type;
	private String desc;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
