package com.bribetor.zwnma.domain;

/**
 * 通讯录选择结果中的一项（人员或部门），存放在 Cache 的各个 *NewSel 选择表中。
 */
public class ContactNew {

	/** 1 人员，2 部门 */
	private int type;
	private String orgId;
	/** 人员或部门id */
	private String deptId;
	private String deptCode;
	/** 人员姓名或部门名称 */
	private String deptName;
	/** 人员为电话，部门为人数 */
	private String phone;

	public ContactNew(int type, String orgId, String id, String deptCode, String name, String sizeOrPhone) {
		this.type = type;
		this.orgId = orgId;
		this.deptId = id;
		this.deptCode = deptCode;
		this.deptName = name;
		this.phone = sizeOrPhone;
	}

	public String getDeptId() {
		return deptId;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getPhone() {
		return phone;
	}
}
