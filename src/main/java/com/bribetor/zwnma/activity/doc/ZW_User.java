package com.bribetor.zwnma.activity.doc;

import java.util.HashMap;

/**
 * 公文办理时选中的下一环节办理人，写入环节的 userList 后随环节 JSON 提交：{"id":…,"name":…}。
 */
public class ZW_User extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public ZW_User(String id, String name) {
		put("id", id);
		put("name", name);
	}
}
