package com.bribetor.zwnma.activity.doc;

import java.util.HashMap;

/**
 * 公文环节选中的办理人，写入环节的 userList 后随环节 JSON 提交：{"id":…,"name":…}。
 * 以 Map 的形式存在，读取环节数据的地方（选择办理人界面等）都按 Map 取值。
 */
public class User extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public User(String id, String name) {
		put("id", id);
		put("name", name);
	}
}
