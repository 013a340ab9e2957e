package com.bribetor.zwnma.domain;

/**
 * 意见反馈详情中的一条：标题、内容、时间，以及是否为回复。
 */
public class FeedbackViewListInfo {

	private String title;
	private String content;
	private String time;
	private boolean ifFeedback;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean getIfFeedback() {
		return ifFeedback;
	}

	public void setIfFeedback(boolean ifFeedback) {
		this.ifFeedback = ifFeedback;
	}
}
