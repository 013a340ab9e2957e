package com.bribetor.zwnma.domain;

/**
 * 已保存的子任务（任务详情 SUB_MISSION_LIST 中的一项，MissionAddActivity.parseUserJson 用 Jackson 读出），
 * 带子任务 id 和执行人，属性同 SubMission。
 */
public class SubMissionUser extends SubMission {

	private static final long serialVersionUID = 1L;
}
