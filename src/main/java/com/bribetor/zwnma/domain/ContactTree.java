package com.bribetor.zwnma.domain;

import android.database.Cursor;

/**
 * 部门树浏览的一层：层级、该层的游标、部门编码。
 */
public class ContactTree {

	private int current;
	private Cursor cursor;
	private String depCode;

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	public String getDepCode() {
		return depCode;
	}

	public void setDepCode(String depCode) {
		this.depCode = depCode;
	}
}
