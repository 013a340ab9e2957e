package com.bribetor.zwnma.domain;

/**
 * 任务列表中的一项。
 */
public class MissionListInfo {

	private String id;
	private String title;
	private String process;
	private String priority;
	private String state;
	private String startTime;
	private String endTime;
	private boolean bIfChecked;
	private boolean bIfShow;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean isbIfChecked() {
		return bIfChecked;
	}

	public void setbIfChecked(boolean bIfChecked) {
		this.bIfChecked = bIfChecked;
	}

	public boolean isbIfShow() {
		return bIfShow;
	}

	public void setbIfShow(boolean bIfShow) {
		this.bIfShow = bIfShow;
	}
}
