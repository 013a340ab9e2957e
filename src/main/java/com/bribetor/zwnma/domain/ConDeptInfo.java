package com.bribetor.zwnma.domain;

import android.database.Cursor;

/**
 * 部门树浏览时一层的状态（用于导航路径和返回上一层）：部门编码、上级部门、名称、单位及该层的游标。
 */
public class ConDeptInfo {

	private String deptCode;
	private String deptParId;
	private String deptName;
	private String orgId;
	private Cursor cursor;

	public ConDeptInfo(String deptCode, String deptParId, String deptName, String orgId, Cursor cursor) {
		this.deptCode = deptCode;
		this.deptParId = deptParId;
		this.deptName = deptName;
		this.orgId = orgId;
		this.cursor = cursor;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getOrgId() {
		return orgId;
	}

	public Cursor getCursor() {
		return cursor;
	}
}
