package com.bribetor.zwnma.domain;

/**
 * 意见反馈列表中的一项。
 */
public class FeedbackListInfo {

	private String feedbackId;
	private String feedbackTitle;
	private String feedbackContent;
	private int feedbackIcon;
	private boolean ifNewest;

	public String getFeedbackId() {
		return feedbackId;
	}

	public void setFeedbackId(String feedbackId) {
		this.feedbackId = feedbackId;
	}

	public String getFeedbackTitle() {
		return feedbackTitle;
	}

	public void setFeedbackTitle(String feedbackTitle) {
		this.feedbackTitle = feedbackTitle;
	}

	public String getFeedbackContent() {
		return feedbackContent;
	}

	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

	public int getFeedbackIcon() {
		return feedbackIcon;
	}

	public void setFeedbackIcon(int feedbackIcon) {
		this.feedbackIcon = feedbackIcon;
	}

	public boolean getIfNewest() {
		return ifNewest;
	}

	public void setIfNewest(boolean ifNewest) {
		this.ifNewest = ifNewest;
	}
}
