package com.bribetor.zwnma.domain;

import java.util.List;
import java.util.Map;

/**
 * 任务进展（举证）中的一条：提交人、时间、完成比例、位置、描述及附件列表。
 */
public class MissionInEvidence {

	private String name;
	private String time;
	private String percent;
	private String locate;
	private String describe;
	private List<Map<String, String>> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getLocate() {
		return locate;
	}

	public void setLocate(String locate) {
		this.locate = locate;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public List<Map<String, String>> getList() {
		return list;
	}

	public void setList(List<Map<String, String>> list) {
		this.list = list;
	}
}
