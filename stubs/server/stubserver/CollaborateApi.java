package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 协同审批区域（CollborateClient，首页上叫“行政审批”）。种子表：
 * approvalTypes（审批分类，按表中顺序显示：COLL_TEMTYPE_ID、ORG_ID、COLL_TEMTYPE_NAME）；
 * approvalTemplates（审批模板：DOCUMENT_TEM_TYPE、COLL_TEMTYPE_ID、DOCUMENT_TEM_NAME、
 * MOA_ICON（src/main/res/drawable 中的图名）、FIELDS（表单项 [{ID, NAME, TYPE, VALUE}]，select 的 VALUE 为逗号分隔的选项）、
 * STEPS（流程环节 [{ACTIVITY_CODE, ACTIVITY_NAME}]））；
 * approvals（审批单：DOC_ID、DOCUMENT_TEM_TYPE、DOC_TYPE（00D 办理中 / 00H 已办结）、WORKFLOW_ID、ORG_ID、DOC_TITLE、
 * CREATOR_ID、CREATE_TIME、COLLABORATE_LEVEL（1 普通 / 2 紧急 / 3 特急）、FIELDS（表单项及其值）、STEPS、
 * TASKS（同公文，见 DocApi），可另有 FILES）。
 * 目前只有首页（HomeApi）用到的查询，本区域的接口以后在此登记。
 */
public class CollaborateApi {

	public static void register(Routes r) {
	}

	/**
	 * 用户 userId 的审批单中、对他属于 type（00D 待办 / 00Y 已办 / 00H 已办结）的行，新的在前；temType 非空时只取该模板的。
	 * 行：DOC_ID、TASK_ID（他的任务）、DOC_TITLE、DOC_USER（发起人姓名）、CREATE_TIME、COLLABORATE_LEVEL、
	 * DOCUMENT_TEM_TYPE、DOCUMENT_TEM_NAME、ATTACH（附件数）
	 */
	static List<Map<String, String>> rows(Store s, String userId, String temType, String type) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> a : s.list("approvals")) {
			Map<String, Object> task = Store.userTask(a, userId, type);
			if (task != null && (temType.length() == 0 || Store.str(a, "DOCUMENT_TEM_TYPE").equals(temType))) {
				Map<String, String> row = Store.pick(a, "DOC_ID", "TASK_ID", "DOC_TITLE", "DOC_USER", "CREATE_TIME",
						"COLLABORATE_LEVEL", "DOCUMENT_TEM_TYPE", "DOCUMENT_TEM_NAME");
				row.put("TASK_ID", Store.str(task, "TASK_ID"));
				row.put("DOC_USER", s.userName(Store.str(a, "CREATOR_ID")));
				row.put("DOCUMENT_TEM_NAME", Store.str(s.find("approvalTemplates", "DOCUMENT_TEM_TYPE",
						row.get("DOCUMENT_TEM_TYPE")), "DOCUMENT_TEM_NAME"));
				row.put("ATTACH", String.valueOf(Store.items(a, "FILES").size()));
				rows.add(row);
			}
		}
		return Store.newestFirst(rows, "CREATE_TIME");
	}

	/** 单位 orgId 的审批模板，按分类的顺序 */
	static List<Map<String, Object>> templates(Store s, String orgId) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : s.filter("approvalTypes", "ORG_ID", orgId)) {
			res.addAll(s.filter("approvalTemplates", "COLL_TEMTYPE_ID", Store.str(t, "COLL_TEMTYPE_ID")));
		}
		return res;
	}
}
