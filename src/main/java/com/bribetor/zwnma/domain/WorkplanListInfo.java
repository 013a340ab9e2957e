package com.bribetor.zwnma.domain;

/**
 * 工作计划列表中的一项。
 */
public class WorkplanListInfo {

	private String planId;
	private String planTitle;
	private String planType;
	private String createrName;
	private String deadLine;
	private String notSubCount;
	private String subCount;
	private String pyCount;
	private String pyReadCount;
	private String subTime;
	private String subType;

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getPlanTitle() {
		return planTitle;
	}

	public void setPlanTitle(String planTitle) {
		this.planTitle = planTitle;
	}

	public String getPlanType() {
		return planType;
	}

	public void setPlanType(String planType) {
		this.planType = planType;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public String getNotSubCount() {
		return notSubCount;
	}

	public void setNotSubCount(String notSubCount) {
		this.notSubCount = notSubCount;
	}

	public String getSubCount() {
		return subCount;
	}

	public void setSubCount(String subCount) {
		this.subCount = subCount;
	}

	public String getPyCount() {
		return pyCount;
	}

	public void setPyCount(String pyCount) {
		this.pyCount = pyCount;
	}

	public String getPyReadCount() {
		return pyReadCount;
	}

	public void setPyReadCount(String pyReadCount) {
		this.pyReadCount = pyReadCount;
	}

	public String getSubTime() {
		return subTime;
	}

	public void setSubTime(String subTime) {
		this.subTime = subTime;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}
}
