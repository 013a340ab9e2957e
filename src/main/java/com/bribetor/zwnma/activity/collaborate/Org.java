package com.bribetor.zwnma.activity.collaborate;

import java.util.HashMap;

/**
 * 审批环节选中的办理组织，写入环节的 orgList 后随环节 JSON 提交：{"id":…,"name":…,"type":…}。
 */
public class Org extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public Org(String id, String name, String type) {
		put("id", id);
		put("name", name);
		put("type", type);
	}
}
