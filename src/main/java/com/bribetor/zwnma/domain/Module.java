package com.bribetor.zwnma.domain;

/**
 * 功能模块：模块标识、名称和图标资源id。
 */
public class Module {

	public String id;
	public String name;
	public int icon;
}
