package com.bribetor.zwnma.domain;

/**
 * 考勤管理统计中一个人员的记录。
 */
public class YjtManagerAttendance {

	private String id;
	private String userName;
	private String userPhone;
	private String lateTimes;
	private String seriousLateTimes;
	private String leaveTimes;
	private String leaveEarlyTimes;
	private String seriousLeaveEarlyTimes;
	private String overtimeTime;
	private String realOvertimeTime;
	private String goneDays;
	private String normalDays;
	private boolean bIfClicked;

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

	public String getLateTimes() {
		return lateTimes;
	}

	public void setLateTimes(String lateTimes) {
		this.lateTimes = lateTimes;
	}

	public String getSeriousLateTimes() {
		return seriousLateTimes;
	}

	public void setSeriousLateTimes(String seriousLateTimes) {
		this.seriousLateTimes = seriousLateTimes;
	}

	public String getLeaveTimes() {
		return leaveTimes;
	}

	public void setLeaveTimes(String leaveTimes) {
		this.leaveTimes = leaveTimes;
	}

	public String getLeaveEarlyTimes() {
		return leaveEarlyTimes;
	}

	public void setLeaveEarlyTimes(String leaveEarlyTimes) {
		this.leaveEarlyTimes = leaveEarlyTimes;
	}

	public String getSeriousLeaveEarlyTimes() {
		return seriousLeaveEarlyTimes;
	}

	public void setSeriousLeaveEarlyTimes(String seriousLeaveEarlyTimes) {
		this.seriousLeaveEarlyTimes = seriousLeaveEarlyTimes;
	}

	public String getOvertimeTime() {
		return overtimeTime;
	}

	public void setOvertimeTime(String overtimeTime) {
		this.overtimeTime = overtimeTime;
	}

	public String getRealOvertimeTime() {
		return realOvertimeTime;
	}

	public void setRealOvertimeTime(String realOvertimeTime) {
		this.realOvertimeTime = realOvertimeTime;
	}

	public String getGoneDays() {
		return goneDays;
	}

	public void setGoneDays(String goneDays) {
		this.goneDays = goneDays;
	}

	public String getNormalDays() {
		return normalDays;
	}

	public void setNormalDays(String normalDays) {
		this.normalDays = normalDays;
	}

	public boolean isbIfClicked() {
		return bIfClicked;
	}

	public void setbIfClicked(boolean bIfClicked) {
		this.bIfClicked = bIfClicked;
	}
}
