package com.bribetor.zwnma.domain;

/**
 * 可发布的公告类型：类型id、名称、关联标志和上传权限。toString() 为显示在选择框中的名称。
 */
public class NoticePublicType {

	private String id;
	private String typeName;
	private String relation;
	private String powerUpload;

	public NoticePublicType(String id, String typeName, String relation, String powerUpload) {
		this.id = id;
		this.typeName = typeName;
		this.relation = relation;
		this.powerUpload = powerUpload;
	}

	public String getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getRelation() {
		return relation;
	}

	public String getPowerUpload() {
		return powerUpload;
	}

	@Override
	public String toString() {
		return typeName;
	}
}
