package com.bribetor.zwnma.domain;

/**
 * 审批（协同）模板分类：模板类型、名称和图标地址。
 */
public class CollborateModule {

	public String id;
	public String name;
	public String icon;

	public CollborateModule(String id, String name, String icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}
}
