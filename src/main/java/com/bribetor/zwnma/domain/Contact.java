package com.bribetor.zwnma.domain;

/**
 * 联系人：id、姓名、电话（通讯录单选/多选结果）。
 */
public class Contact {

	private String id;
	private String userName;
	private String userPhone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
}
