package com.bribetor.zwnma.domain;

import java.io.Serializable;

/**
 * 工作计划的一条明细：计划内容、计划目标，以及是否已填写完整。
 */
public class SubWorkplan implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String workplanDetail;
	private String workplanTarget;
	private boolean bIfProperty;

	public void setId(String id) {
		this.id = id;
	}

	public String getWorkplanDetail() {
		return workplanDetail;
	}

	public void setWorkplanDetail(String workplanDetail) {
		this.workplanDetail = workplanDetail;
	}

	public String getWorkplanTarget() {
		return workplanTarget;
	}

	public void setWorkplanTarget(String workplanTarget) {
		this.workplanTarget = workplanTarget;
	}

	public boolean getbIfProperty() {
		return bIfProperty;
	}

	public void setbIfProperty(boolean bIfProperty) {
		this.bIfProperty = bIfProperty;
	}
}
