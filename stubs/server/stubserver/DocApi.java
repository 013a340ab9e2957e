package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公文区域（DocClient，收文 00I / 发文 00U）。种子表 documents，每份公文：DOC_ID、DOC_KIND、
 * DOC_TYPE（流程状态：00D 办理中 / 00H 已办结）、DOC_TITLE、DOC_SENDER（收文为来文单位，发文为拟稿人）、
 * DOC_DATE、ORG_ID、WORKFLOW_ID、FIELDS（[{DOC_FIELD_NAME, DOC_FIELD_VALUE}]）、
 * STEPS（流程环节，按顺序：[{ACTIVITY_CODE, ACTIVITY_NAME}]）、
 * TASKS（[{TASK_ID, USER_ID, ACTIVITY_CODE, ACTIVITY_NAME, STATE（pending / handled）, RECEIVE_TIME, DEAL_TIME, OPINION}]），
 * 可另有 FILES（附件行）。公文对某个用户是待办、已办还是已办结，由他的任务决定（见 Store.userTask）。
 * 目前只有首页（HomeApi）用到的查询，本区域的接口以后在此登记。
 */
public class DocApi {

	public static void register(Routes r) {
	}

	/**
	 * 用户 userId 的 kind 类公文中、对他属于 type（00D 待办 / 00Y 已办 / 00H 已办结）的行，新的在前：
	 * DOC_ID、TASK_ID（他在该公文上的任务）、DOC_KIND、DOC_TYPE（即 type）、DOC_TITLE、DOC_SENDER、DOC_DATE、ATTACH（附件数）
	 */
	static List<Map<String, String>> rows(Store s, String userId, String kind, String type) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> d : s.filter("documents", "DOC_KIND", kind)) {
			Map<String, Object> task = Store.userTask(d, userId, type);
			if (task != null) {
				Map<String, String> row = Store.pick(d, "DOC_ID", "TASK_ID", "DOC_KIND", "DOC_TYPE", "DOC_TITLE",
						"DOC_SENDER", "DOC_DATE");
				row.put("TASK_ID", Store.str(task, "TASK_ID"));
				row.put("DOC_TYPE", type);
				row.put("ATTACH", String.valueOf(Store.items(d, "FILES").size()));
				rows.add(row);
			}
		}
		return Store.newestFirst(rows, "DOC_DATE");
	}
}
