package com.bribetor.zwnma.domain;

import java.io.Serializable;

/**
 * 关联汇报的一条明细：汇报内容、汇报目标，以及是否已填写完整。
 */
public class SubReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private String reportDetail;
	private String reportTarget;
	private boolean bIfProperty;

	public String getReportDetail() {
		return reportDetail;
	}

	public void setReportDetail(String reportDetail) {
		this.reportDetail = reportDetail;
	}

	public String getReportTarget() {
		return reportTarget;
	}

	public void setReportTarget(String reportTarget) {
		this.reportTarget = reportTarget;
	}

	public boolean getbIfProperty() {
		return bIfProperty;
	}

	public void setbIfProperty(boolean bIfProperty) {
		this.bIfProperty = bIfProperty;
	}
}
