package com.bribetor.zwnma.activity.doc;

import java.util.HashMap;

/**
 * 公文环节选中的办理组织（部门或群组），写入环节的 orgList 后随环节 JSON 提交，
 * 键与服务端组织列表相同：{"ORG_ID":…,"ORG_NAME":…,"ORG_TYPE":…}（"00A" 为部门，其他为群组）。
 */
public class Org extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public Org(String id, String name, String type) {
		put("ORG_ID", id);
		put("ORG_NAME", name);
		put("ORG_TYPE", type);
	}
}
