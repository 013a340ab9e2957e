package com.bribetor.zwnma.domain;

/**
 * 邮件列表中的一项。
 */
public class MailListInfo {

	private int mailIcon;
	private String mailSender;
	private String mailTime;
	private String mailTitle;
	private boolean checkState;
	private boolean showState;

	public int getMailIcon() {
		return mailIcon;
	}

	public void setMailIcon(int mailIcon) {
		this.mailIcon = mailIcon;
	}

	public String getMailSender() {
		return mailSender;
	}

	public void setMailSender(String mailSender) {
		this.mailSender = mailSender;
	}

	public String getMailTime() {
		return mailTime;
	}

	public void setMailTime(String mailTime) {
		this.mailTime = mailTime;
	}

	public String getMailTitle() {
		return mailTitle;
	}

	public void setMailTitle(String mailTitle) {
		this.mailTitle = mailTitle;
	}

	public boolean isCheckState() {
		return checkState;
	}

	public void setCheckState(boolean checkState) {
		this.checkState = checkState;
	}

	public boolean isShowState() {
		return showState;
	}

	public void setShowState(boolean showState) {
		this.showState = showState;
	}
}
