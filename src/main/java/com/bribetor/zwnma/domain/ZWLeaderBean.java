package com.bribetor.zwnma.domain;

/**
 * 领导选择列表中的一项：显示名和用户id。
 */
public class ZWLeaderBean {

	private String displayName;
	private String userId;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
