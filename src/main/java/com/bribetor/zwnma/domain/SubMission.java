package com.bribetor.zwnma.domain;

import java.io.Serializable;

/**
 * 子任务：标题、说明、执行人、提交方式等。任务分解时整个列表用 Jackson 写成 JSON 提交，
 * JSON 的键为各 getter 对应的属性名（id、title、ins、executerId、executerName、subType、subWay、
 * bIfSplited、bIfProperty、bIfEdited、bIfChanged）。
 */
public class SubMission implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	/** 任务说明 */
	private String ins;
	private String executerId;
	private String executerName;
	/** 手机端提交方式，默认拍照、相册、本地文件都可（同任务编辑页） */
	private String subType = "00A00B00C";
	/** 提交方式，默认 PC 和手机都可 */
	private String subWay = "00A00B";
	/** 是否可再分解，未选择时为 null */
	private Boolean bIfSplited;
	/** 信息是否填写完整 */
	private boolean bIfProperty;
	/** 是否可编辑 */
	private boolean bIfEdited = true;
	/** 与原来的子任务相比是否有改动 */
	private boolean bIfChanged;

	public SubMission() {
	}

	public SubMission(String executerName, String executerId, boolean bIfEdited, boolean bIfProperty) {
		this.executerName = executerName;
		this.executerId = executerId;
		this.bIfEdited = bIfEdited;
		this.bIfProperty = bIfProperty;
	}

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

	public String getIns() {
		return ins;
	}

	public void setIns(String ins) {
		this.ins = ins;
	}

	public String getExecuterId() {
		return executerId;
	}

	public void setExecuterId(String executerId) {
		this.executerId = executerId;
	}

	public String getExecuterName() {
		return executerName;
	}

	public void setExecuterName(String executerName) {
		this.executerName = executerName;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getSubWay() {
		return subWay;
	}

	public void setSubWay(String subWay) {
		this.subWay = subWay;
	}

	public Boolean getbIfSplited() {
		return bIfSplited;
	}

	public void setbIfSplited(Boolean bIfSplited) {
		this.bIfSplited = bIfSplited;
	}

	public boolean getbIfProperty() {
		return bIfProperty;
	}

	public void setbIfProperty(boolean bIfProperty) {
		this.bIfProperty = bIfProperty;
	}

	public boolean getbIfEdited() {
		return bIfEdited;
	}

	public boolean getbIfChanged() {
		return bIfChanged;
	}

	public void setbIfChanged(boolean bIfChanged) {
		this.bIfChanged = bIfChanged;
	}
}
