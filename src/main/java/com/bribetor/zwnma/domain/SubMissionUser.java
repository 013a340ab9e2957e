package com.bribetor.zwnma.domain;

/**
 * 子任务执行人（MissionAddActivity 解析执行人 JSON 时的目标类型）。
 */
public class SubMissionUser {
}
