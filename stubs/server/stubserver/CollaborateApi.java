package stubserver;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 协同审批区域（CollborateClient，首页上叫“行政审批”）。种子表：
 * approvalTypes（审批分类，按表中顺序显示：COLL_TEMTYPE_ID、ORG_ID、COLL_TEMTYPE_NAME）；
 * approvalTemplates（审批模板：DOCUMENT_TEM_TYPE、COLL_TEMTYPE_ID、DOCUMENT_TEM_NAME、
 * MOA_ICON（src/main/res/drawable 中的图名）、FIELDS（表单项 [{ID, NAME, TYPE, VALUE}]，select 的 VALUE 为逗号分隔的选项）、
 * STEPS（流程环节 [{ACTIVITY_CODE, ACTIVITY_NAME, USER_IDS（该环节可选的办理人，第一环节“申请”没有）}]））；
 * approvals（审批单：DOC_ID、DOCUMENT_TEM_TYPE、DOC_TYPE（00N 新建未提交 / 00D 办理中 / 00H 已办结）、WORKFLOW_ID、ORG_ID、
 * DOC_TITLE、CREATOR_ID、CREATE_TIME、COLLABORATE_LEVEL（1 普通 / 2 紧急 / 3 特急）、FIELDS（表单项及其值）、STEPS、
 * TASKS（同公文，见 DocApi；新建未提交的任务 STATE 为 draft；任务另可有 HAND_SIGNS（手写签批 {签批项: PNG 的 Base64}）、
 * ACTION（rollback 为回退）、BACK_FROM 与 BACK_CODE（退回给他的人及其环节）））。附件在 FileApi 的 files 表中，附件组即 DOC_ID；
 * 表单中 TYPE 为 file 的项决定能否加附件。
 * 第一环节由发起人填写表单，其后各环节要填写“<环节名>意见”；最后一环节提交即办结。
 */
public class CollaborateApi {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	/** 常用签批意见 */
	static final String[] IDEAS = { "同意", "不同意", "请补充材料后重新提交" };
	static final String[] LEVELS = { "", "普通", "紧急", "特急" };

	public static void register(Routes r) {
		String p = "/resources/collaborate/";
		r.add(p + "col_temtype_list", CollaborateApi::types);
		r.add(p + "col_list", CollaborateApi::list);
		r.add(p + "col_new", CollaborateApi::newAdd);
		r.add(p + "col_detail", CollaborateApi::detail);
		r.add(p + "col_view", CollaborateApi::view);
		r.add(p + "flow_list", CollaborateApi::flows);
		r.add(p + "opinion_list", CollaborateApi::opinions);
		r.add(p + "col_handle", CollaborateApi::preSign);
		r.add(p + "hand_view", CollaborateApi::handView);
		r.add(p + "col_selectUser", CollaborateApi::nextUsers);
		r.add(p + "col_back_select_users", CollaborateApi::backUsers);
		r.add(p + "col_submit", CollaborateApi::submit);
		r.add(p + "col_selectSubmit", CollaborateApi::submit);
		r.add(p + "col_rollback_info", CollaborateApi::rollbackInfo);
		r.add(p + "col_rollback", CollaborateApi::rollback);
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
				row.put("ATTACH", String.valueOf(s.filter("files", "OBJECT_ID", row.get("DOC_ID")).size()));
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

	/** 本单位的审批分类及各类的模板：COLL_TEMTYPE_LIST [{COLL_TEMTYPE_NAME, COLL_TEMTYPE_ITEMLIST}] */
	static Reply types(Request req) {
		List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : req.store.filter("approvalTypes", "ORG_ID", req.orgId())) {
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			for (Map<String, Object> m : req.store.filter("approvalTemplates", "COLL_TEMTYPE_ID", Store.str(t, "COLL_TEMTYPE_ID"))) {
				items.add(Store.pick(m, "DOCUMENT_TEM_TYPE", "DOCUMENT_TEM_NAME", "MOA_ICON"));
			}
			types.add(Store.row("COLL_TEMTYPE_NAME", Store.str(t, "COLL_TEMTYPE_NAME"), "COLL_TEMTYPE_ITEMLIST", items));
		}
		return Reply.ok().put("COLL_TEMTYPE_LIST", types);
	}

	/** 模板 DOC_KIND 的审批单：DOC_TYPE 00D/00Y/00H，SEARCH_TEXT 按标题查，分页；DOC_TYPE "frm" 表示可在手机上新增 */
	static Reply list(Request req) {
		template(req, req.param("DOC_KIND"));
		String type = req.param("DOC_TYPE");
		if (!type.matches("00D|00Y|00H")) {
			throw new Reply.Fail("单据种类错误");
		}
		String key = req.param("SEARCH_TEXT").trim();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(req.store, req.userId(), req.param("DOC_KIND"), type)) {
			if (row.get("DOC_TITLE").contains(key)) {
				row.put("COLLABORATE_LEVEL", level(row.get("COLLABORATE_LEVEL")));
				row.put("DOC_EXT", "frm");
				rows.add(row);
			}
		}
		return Reply.ok().put("DOC_TYPE", "frm").put("NEW_RIGHT", "yes").page("DOC_LIST", rows, req);
	}

	/** 新建：按模板 DOC_KIND 建一张未提交的审批单，回它的表单与流程信息（同 detail） */
	static Reply newAdd(Request req) throws Exception {
		Map<String, Object> t = template(req, req.param("DOC_KIND"));
		String now = Store.now();
		List<Object> fields = new ArrayList<Object>();
		for (Object o : Store.items(t, "FIELDS")) {
			Map<String, Object> f = new LinkedHashMap<String, Object>(map(o));
			f.put("VALUE", "");
			fields.add(f);
		}
		List<Object> steps = new ArrayList<Object>();
		for (Object o : Store.items(t, "STEPS")) {
			steps.add(Store.pick(map(o), "ACTIVITY_CODE", "ACTIVITY_NAME"));
		}
		Map<String, Object> first = map(steps.get(0));
		Map<String, Object> task = Store.row("TASK_ID", Store.newId(), "USER_ID", req.userId(),
				"ACTIVITY_CODE", first.get("ACTIVITY_CODE"), "ACTIVITY_NAME", first.get("ACTIVITY_NAME"), "STATE", "draft",
				"RECEIVE_TIME", now, "DEAL_TIME", "", "OPINION", "");
		List<Object> tasks = new ArrayList<Object>();
		tasks.add(task);
		Map<String, Object> a = Store.row("DOC_ID", Store.newId(), "DOCUMENT_TEM_TYPE", Store.str(t, "DOCUMENT_TEM_TYPE"),
				"DOC_TYPE", "00N", "WORKFLOW_ID", Store.newId(), "ORG_ID", req.orgId(),
				"DOC_TITLE", req.store.userName(req.userId()) + "的" + Store.str(t, "DOCUMENT_TEM_NAME"),
				"CREATOR_ID", req.userId(), "CREATE_TIME", now, "COLLABORATE_LEVEL", "1",
				"FIELDS", fields, "STEPS", steps, "TASKS", tasks);
		req.store.list("approvals").add(a);
		return deal(req, a, task);
	}

	/** 办理：TASK_ID 须是会话用户在审批单 DOC_ID 上的待办任务 */
	static Reply detail(Request req) throws Exception {
		Map<String, Object> a = approval(req, "DOC_ID");
		return deal(req, a, myTask(req, a));
	}

	/** 办理界面的应答：DOC_DETAIL（流程信息）、DOC_JSON（表单）、DOC_MODIFY/DOC_IDEALS（签批项、常用意见）等 */
	static Reply deal(Request req, Map<String, Object> a, Map<String, Object> task) throws Exception {
		String code = Store.str(task, "ACTIVITY_CODE");
		boolean first = stepIndex(a, code) == 0;
		Map<String, Object> next = nextStep(req, a, code);
		Map<String, Object> d = Store.row("DOC_ID", a.get("DOC_ID"), "WORKFLOW_ID", a.get("WORKFLOW_ID"),
				"TASK_ID", task.get("TASK_ID"), "STEP_ID", code, "TASK_NAME", task.get("ACTIVITY_NAME"),
				"TEMPLATE_ID", a.get("DOCUMENT_TEM_TYPE"), "WO_ID", "", "FORM_ID", a.get("DOCUMENT_TEM_TYPE"),
				"DOC_TITLE", a.get("DOC_TITLE"), "IS_ROLL_BACK", backSteps(req, a, code).isEmpty() ? "0" : "1",
				"IS_BEBACK", String.valueOf(Store.str(task, "BACK_FROM").length() > 0),
				"IS_SELECT", String.valueOf(!"-1".equals(next.get("ACTIVITY_CODE"))), "IS_EMPTY_PARTI", "false",
				"SPLIT_TYPE", "XOR", "TEM_TYPE", a.get("DOCUMENT_TEM_TYPE"), "RELATION_STATE", "0", "IS_GETING", "",
				"IS_EXIST_DOC", "1", "DOC_ACTIVITY", MAPPER.writeValueAsString(list(posted(next))));
		List<Object> modify = new ArrayList<Object>();
		if (!first) {
			modify.add(Store.row("MODIF_NAME", task.get("ACTIVITY_NAME") + "意见"));
		}
		List<Object> ideas = new ArrayList<Object>();
		for (String i : IDEAS) {
			ideas.add(Store.row("DOC_IDEAL_NAME", i));
		}
		return Reply.ok().put("DOC_DETAIL", d).put("DOC_JSON", form(req, a, first ? "MODIFY" : "READONLY"))
				.put("DOC_MODIFY", modify).put("DOC_IDEALS", ideas).put("DOCUMENT_STATE", a.get("DOC_TYPE"))
				.put("DOC_FILE", files(req, a)).put("VIEW_HAND_WEB", handUrl(req, a, ""))
				.put("COLLABORATE_LEVEL", a.get("COLLABORATE_LEVEL"));
	}

	/** 查看（只读）：会话用户须是发起人或办理过该审批单 */
	static Reply view(Request req) throws Exception {
		Map<String, Object> a = approval(req, "DOC_ID");
		boolean mine = Store.str(a, "CREATOR_ID").equals(req.userId());
		for (Object o : Store.items(a, "TASKS")) {
			mine |= Store.str(map(o), "USER_ID").equals(req.userId());
		}
		if (!mine) {
			throw new Reply.Fail("您无权查看该审批");
		}
		return Reply.ok().put("DOC_JSON", form(req, a, "READONLY")).put("DOC_ID", a.get("DOC_ID"))
				.put("WORKFLOW_ID", a.get("WORKFLOW_ID")).put("DOCUMENT_STATE", a.get("DOC_TYPE")).put("IS_EXIST_DOC", "1")
				.put("VIEW_HAND_WEB", handUrl(req, a, "")).put("DOC_FILE", files(req, a));
	}

	/** 流程 WORKFLOW_ID 的各环节：FLOWS [{FLOW_NAME, FLOW_STATE, FLOW_SPLIT_TYPE, FLOW_VO [{USER_NAME, DEAL_TIME, DEAL_STATE}]}] */
	static Reply flows(Request req) {
		Map<String, Object> a = approval(req, "WORKFLOW_ID");
		List<Map<String, Object>> flows = new ArrayList<Map<String, Object>>();
		for (Object st : Store.items(a, "STEPS")) {
			String code = Store.str(map(st), "ACTIVITY_CODE");
			List<Map<String, String>> vo = new ArrayList<Map<String, String>>();
			boolean doing = false;
			for (Object o : Store.items(a, "TASKS")) {
				Map<String, Object> t = map(o);
				if (Store.str(t, "ACTIVITY_CODE").equals(code)) {
					boolean done = Store.str(t, "STATE").equals("handled");
					doing |= !done;
					vo.add(Store.pick(Store.row("USER_NAME", req.store.userName(Store.str(t, "USER_ID")),
							"DEAL_TIME", t.get("DEAL_TIME"), "DEAL_STATE", !done ? "办理中"
									: "rollback".equals(t.get("ACTION")) ? "已回退" : "已办理"),
							"USER_NAME", "DEAL_TIME", "DEAL_STATE"));
				}
			}
			flows.add(Store.row("FLOW_NAME", Store.str(map(st), "ACTIVITY_NAME"),
					"FLOW_STATE", doing ? "办理中" : vo.isEmpty() ? "未办理" : "办理完", "FLOW_SPLIT_TYPE", "串行", "FLOW_VO", vo));
		}
		return Reply.ok().put("FLOWS", flows);
	}

	/** 审批单 DOC_ID 上已提交的意见：SIGNS [{SIGN_TASK_NAME, SIGN_USER_NAME, SIGN_TIME, SIGN_TYPE, SIGN_OPIONION}] */
	static Reply opinions(Request req) {
		Map<String, Object> a = approval(req, "DOC_ID");
		List<Map<String, String>> signs = new ArrayList<Map<String, String>>();
		for (Object o : Store.items(a, "TASKS")) {
			Map<String, Object> t = map(o);
			boolean hand = !map(t.get("HAND_SIGNS")).isEmpty();
			if (Store.str(t, "STATE").equals("handled") && (Store.str(t, "OPINION").length() > 0 || hand)) {
				signs.add(Store.pick(Store.row("SIGN_TASK_NAME", t.get("ACTIVITY_NAME"),
						"SIGN_USER_NAME", req.store.userName(Store.str(t, "USER_ID")), "SIGN_TIME", t.get("DEAL_TIME"),
						"SIGN_TYPE", "rollback".equals(t.get("ACTION")) ? "回退" : hand ? "手写签批" : "签批",
						"SIGN_OPIONION", t.get("OPINION")),
						"SIGN_TASK_NAME", "SIGN_USER_NAME", "SIGN_TIME", "SIGN_TYPE", "SIGN_OPIONION"));
			}
		}
		return Reply.ok().put("SIGNS", signs);
	}

	/** 签批项 MODIF_NAME 已提交的手写签批页面地址 VIEW_HAND_WEB（没有时为 ""） */
	static Reply preSign(Request req) throws Exception {
		return Reply.ok().put("VIEW_HAND_WEB", handUrl(req, approval(req, "DOC_ID"), req.required("MODIF_NAME", "缺少签批项")));
	}

	/** 手写签批页面：审批单 DOC_ID 上（签批项 MODIF_NAME 或全部）已提交的手写签批图 */
	static Reply handView(Request req) throws Exception {
		Map<String, Object> a = approval(req, "DOC_ID");
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>手写签批</title></head><body><h3>")
				.append(esc(Store.str(a, "DOC_TITLE"))).append("</h3>");
		for (Object o : Store.items(a, "TASKS")) {
			Map<String, Object> t = map(o);
			for (Map.Entry<String, Object> e : map(t.get("HAND_SIGNS")).entrySet()) {
				if (req.param("MODIF_NAME").length() == 0 || req.param("MODIF_NAME").equals(e.getKey())) {
					html.append("<p>").append(esc(e.getKey() + "　" + req.store.userName(Store.str(t, "USER_ID")) + "　"
							+ Store.str(t, "DEAL_TIME"))).append("</p><img src=\"data:image/png;base64,").append(e.getValue())
							.append("\"/>");
				}
			}
		}
		return Reply.raw(200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes("UTF-8"));
	}

	/** 下一环节及其可选办理人：DOC_ACTIVITY [{ACTIVITY_NAME, ACTIVITY_CODE, USER_LIST, ORG_LIST}]；最后一环节之后为“办结”（-1） */
	static Reply nextUsers(Request req) {
		Map<String, Object> a = approval(req, "DOC_ID");
		Map<String, Object> task = task(a, req.param("TASK_ID"));
		return Reply.ok().put("IS_EXIST_DOC", open(req, task) ? "1" : "-1")
				.put("DOC_ACTIVITY", list(nextStep(req, a, Store.str(task, "ACTIVITY_CODE"))));
	}

	/** 退回件提交回退人：DOC_ACTIVITY 只有退回人所在的环节和退回人 */
	static Reply backUsers(Request req) {
		Map<String, Object> a = approval(req, "WORKFLOW_ID");
		Map<String, Object> task = task(a, req.param("TASK_ID"));
		String from = Store.str(task, "BACK_FROM");
		if (from.length() == 0) {
			throw new Reply.Fail("该审批不是退回件，请按流程步骤提交");
		}
		return Reply.ok().put("IS_EXIST_DOC", open(req, task) ? "1" : "-1")
				.put("DOC_ACTIVITY", list(activity(req, a, Store.str(task, "BACK_CODE"), list(from))));
	}

	/**
	 * 提交（col_submit 直接提交 / col_selectSubmit 带 DOC_ACTIVITY 选定的下一环节及办理人）：
	 * 保存表单（第一环节）、标题与紧急程度（新建）、意见（MODIFS）与手写签批（SIGN_IMAGE_STR），结束本任务并生成下一环节的待办；
	 * 直接提交时退回件（IS_BEBACK true）交回退回人，最后一环节办结。
	 */
	@SuppressWarnings("unchecked")
	static Reply submit(Request req) throws Exception {
		Store s = req.store;
		Map<String, Object> a = approval(req, "DOC_ID");
		Map<String, Object> task = myTask(req, a);
		String code = Store.str(task, "ACTIVITY_CODE");
		boolean first = stepIndex(a, code) == 0;
		String title = req.param("DOC_TITLE").trim();
		if (Store.str(task, "STATE").equals("draft") && title.length() == 0) {
			throw new Reply.Fail("请填写审批标题");
		}
		StringBuilder opinion = new StringBuilder();
		if (req.param("MODIFS").trim().length() > 0) {
			for (Object m : MAPPER.readValue(req.param("MODIFS"), List.class)) {
				opinion.append(opinion.length() > 0 ? "；" : "").append(Store.str(map(m), "msgContent"));
			}
		}
		Map<String, Object> hand = new LinkedHashMap<String, Object>();
		for (String part : req.param("SIGN_IMAGE_STR").split("#")) {
			int i = part.indexOf("):");
			if (part.startsWith("(") && i > 0) {
				hand.put(part.substring(1, i), part.substring(i + 2));
			}
		}
		if (!first && opinion.length() == 0 && hand.isEmpty()) {
			throw new Reply.Fail("请填写" + task.get("ACTIVITY_NAME") + "意见");
		}
		// 下一环节的待办
		List<Map<String, Object>> next = new ArrayList<Map<String, Object>>();
		String to = "";
		boolean end = false;
		if (req.path.endsWith("col_selectSubmit")) {
			List<Object> acts = MAPPER.readValue(req.required("DOC_ACTIVITY", "请选择提交的办理环节"), List.class);
			for (Object o : acts) {
				Map<String, Object> act = map(o);
				String c = Store.str(act, "activityCode");
				if (c.equals("-1")) {
					end = true;
					continue;
				}
				Map<String, Object> st = step(a, c);
				List<Object> users = (List<Object>) act.get("userList");
				if (!c.equals(nextStep(req, a, code).get("ACTIVITY_CODE")) && !c.equals(task.get("BACK_CODE"))) {
					throw new Reply.Fail("办理环节不存在");
				}
				if (users == null || users.isEmpty()) {
					throw new Reply.Fail("请选择" + st.get("ACTIVITY_NAME") + "的办理人");
				}
				for (Object u : users) {
					next.add(newTask(req, Store.str(map(u), "id"), st));
				}
			}
			if (acts.isEmpty()) {
				throw new Reply.Fail("请选择提交的办理环节");
			}
		} else if ("true".equals(req.param("IS_BEBACK")) && Store.str(task, "BACK_FROM").length() > 0) {
			next.add(newTask(req, Store.str(task, "BACK_FROM"), step(a, Store.str(task, "BACK_CODE"))));
		} else if ("-1".equals(nextStep(req, a, code).get("ACTIVITY_CODE"))) {
			end = true;
		} else {
			throw new Reply.Fail("请选择下一环节的办理人");
		}
		// 保存
		if (first) {
			for (Object o : MAPPER.readValue(req.param("DOC_JSON").length() > 0 ? req.param("DOC_JSON") : "[]", List.class)) {
				for (Object f : Store.items(a, "FIELDS")) {
					if (Store.str(map(f), "ID").equals(Store.str(map(o), "ID"))) {
						map(f).put("VALUE", Store.str(map(o), "VALUE"));
					}
				}
			}
		}
		if (req.param("COLLABORATE_LEVEL").matches("[123]")) {
			a.put("COLLABORATE_LEVEL", req.param("COLLABORATE_LEVEL"));
		}
		if (Store.str(task, "STATE").equals("draft")) {
			a.put("DOC_TITLE", title);
			a.put("CREATE_TIME", Store.now());
		}
		finish(a, task, opinion.toString());
		task.put("HAND_SIGNS", hand);
		for (Map<String, Object> t : next) {
			Store.items(a, "TASKS").add(t);
			to += (to.length() > 0 ? "、" : "") + s.userName(Store.str(t, "USER_ID"));
		}
		a.put("DOC_TYPE", end && next.isEmpty() ? "00H" : "00D");
		return Reply.ok().msg(next.isEmpty() ? "审批已办结" : "已提交" + next.get(0).get("ACTIVITY_NAME") + "，办理人：" + to)
				.put("DOC_DETAIL", Store.pick(a, "DOC_ID", "DOC_TYPE"));
	}

	/** 可退回的环节：CURRENT_ACTIVITY_NAME，DEF_NEXT_ACTIVITY（JSON 文本 [{activityName, activityCode, userList}]） */
	static Reply rollbackInfo(Request req) throws Exception {
		Map<String, Object> a = approval(req, "WORKFLOW_ID");
		Map<String, Object> task = myTask(req, a);
		return Reply.ok().put("CURRENT_ACTIVITY_NAME", task.get("ACTIVITY_NAME"))
				.put("DEF_NEXT_ACTIVITY", MAPPER.writeValueAsString(backSteps(req, a, Store.str(task, "ACTIVITY_CODE"))));
	}

	/** 退回到此前的环节 ACTIVITY_CODE，交给 USER_IDS（逗号分隔），ROLL_BACK_MES 为退回意见 */
	static Reply rollback(Request req) throws Exception {
		Map<String, Object> a = approval(req, "WORK_FLOW_ID");
		Map<String, Object> task = myTask(req, a);
		String code = req.param("ACTIVITY_CODE");
		String mes = req.required("ROLL_BACK_MES", "请填写回退意见");
		boolean back = false;
		for (Map<String, Object> b : backSteps(req, a, Store.str(task, "ACTIVITY_CODE"))) {
			back |= b.get("activityCode").equals(code);
		}
		if (!back) {
			throw new Reply.Fail("不能回退到该环节");
		}
		List<Object> users = new ArrayList<Object>();
		for (String id : req.required("USER_IDS", "请选择回退环节的办理人").split(",")) {
			if (id.trim().length() > 0) {
				Map<String, Object> t = newTask(req, id.trim(), step(a, code));
				t.put("BACK_FROM", req.userId());
				t.put("BACK_CODE", task.get("ACTIVITY_CODE"));
				users.add(t);
			}
		}
		finish(a, task, mes);
		task.put("ACTION", "rollback");
		Store.items(a, "TASKS").addAll(users);
		return Reply.ok();
	}

	/** 本单位的模板，没有时失败 */
	static Map<String, Object> template(Request req, String temType) {
		for (Map<String, Object> t : templates(req.store, req.orgId())) {
			if (Store.str(t, "DOCUMENT_TEM_TYPE").equals(temType)) {
				return t;
			}
		}
		throw new Reply.Fail("审批模板不存在");
	}

	/** 参数 key（DOC_ID 或 WORKFLOW_ID）指定的本单位审批单，没有时失败 */
	static Map<String, Object> approval(Request req, String key) {
		String col = key.equals("DOC_ID") ? "DOC_ID" : "WORKFLOW_ID";
		Map<String, Object> a = req.store.find("approvals", col, req.param(key));
		if (a == null || !Store.str(a, "ORG_ID").equals(req.orgId())) {
			throw new Reply.Fail("审批不存在");
		}
		return a;
	}

	static Map<String, Object> task(Map<String, Object> a, String taskId) {
		for (Object o : Store.items(a, "TASKS")) {
			if (Store.str(map(o), "TASK_ID").equals(taskId)) {
				return map(o);
			}
		}
		throw new Reply.Fail("审批任务不存在");
	}

	/** 任务是否是会话用户尚未办理的 */
	static boolean open(Request req, Map<String, Object> task) {
		return Store.str(task, "USER_ID").equals(req.userId()) && Store.str(task, "STATE").matches("pending|draft");
	}

	/** 参数 TASK_ID 指定的、会话用户尚未办理的任务 */
	static Map<String, Object> myTask(Request req, Map<String, Object> a) {
		Map<String, Object> t = task(a, req.param("TASK_ID"));
		if (!open(req, t)) {
			throw new Reply.Fail("该审批已办理");
		}
		return t;
	}

	/** 结束任务：已办理，记下意见；同环节其他人的待办一并撤销 */
	static void finish(Map<String, Object> a, Map<String, Object> task, String opinion) {
		task.put("STATE", "handled");
		task.put("DEAL_TIME", Store.now());
		task.put("OPINION", opinion);
		for (Iterator<Object> it = Store.items(a, "TASKS").iterator(); it.hasNext();) {
			Map<String, Object> t = map(it.next());
			if (t != task && Store.str(t, "STATE").equals("pending") && t.get("ACTIVITY_CODE").equals(task.get("ACTIVITY_CODE"))) {
				it.remove();
			}
		}
	}

	static Map<String, Object> newTask(Request req, String userId, Map<String, Object> step) {
		if (req.store.user(userId) == null) {
			throw new Reply.Fail("办理人不存在");
		}
		return Store.row("TASK_ID", Store.newId(), "USER_ID", userId, "ACTIVITY_CODE", step.get("ACTIVITY_CODE"),
				"ACTIVITY_NAME", step.get("ACTIVITY_NAME"), "STATE", "pending", "RECEIVE_TIME", Store.now(), "DEAL_TIME", "",
				"OPINION", "");
	}

	static int stepIndex(Map<String, Object> a, String code) {
		List<Object> steps = Store.items(a, "STEPS");
		for (int i = 0; i < steps.size(); i++) {
			if (Store.str(map(steps.get(i)), "ACTIVITY_CODE").equals(code)) {
				return i;
			}
		}
		return -1;
	}

	static Map<String, Object> step(Map<String, Object> a, String code) {
		int i = stepIndex(a, code);
		return i < 0 ? null : map(Store.items(a, "STEPS").get(i));
	}

	/** 一个环节：{ACTIVITY_NAME, ACTIVITY_CODE, USER_LIST [{id, name}], ORG_LIST []} */
	static Map<String, Object> activity(Request req, Map<String, Object> a, String code, List<Object> userIds) {
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Object id : userIds) {
			users.add(Store.row("id", id, "name", req.store.userName(id.toString())));
		}
		return Store.row("ACTIVITY_NAME", Store.str(step(a, code), "ACTIVITY_NAME"), "ACTIVITY_CODE", code,
				"USER_LIST", users, "ORG_LIST", new ArrayList<Object>());
	}

	/** code 的下一环节及模板中它的办理人（会话用户除外）；没有下一环节时为“办结”（ACTIVITY_CODE -1） */
	static Map<String, Object> nextStep(Request req, Map<String, Object> a, String code) {
		List<Object> steps = Store.items(a, "STEPS");
		int i = stepIndex(a, code) + 1;
		if (i >= steps.size()) {
			return Store.row("ACTIVITY_NAME", "办结", "ACTIVITY_CODE", "-1", "USER_LIST", new ArrayList<Object>(),
					"ORG_LIST", new ArrayList<Object>());
		}
		String next = Store.str(map(steps.get(i)), "ACTIVITY_CODE");
		Map<String, Object> t = req.store.find("approvalTemplates", "DOCUMENT_TEM_TYPE", Store.str(a, "DOCUMENT_TEM_TYPE"));
		List<Object> ids = new ArrayList<Object>();
		for (Object st : Store.items(t, "STEPS")) {
			if (Store.str(map(st), "ACTIVITY_CODE").equals(next)) {
				ids.addAll(Store.items(map(st), "USER_IDS"));
			}
		}
		ids.remove(req.userId());
		return activity(req, a, next, ids);
	}

	/** 环节 act 按提交时 DOC_ACTIVITY 的样子：{activityCode, activityName, orgList, userList} */
	static Map<String, Object> posted(Map<String, Object> act) {
		return Store.row("activityCode", act.get("ACTIVITY_CODE"), "activityName", act.get("ACTIVITY_NAME"),
				"orgList", act.get("ORG_LIST"), "userList", act.get("USER_LIST"));
	}

	/** code 之前已办理过的环节（按流程顺序），各带办理过它的人：[{activityName, activityCode, userList}] */
	static List<Map<String, Object>> backSteps(Request req, Map<String, Object> a, String code) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		List<Object> steps = Store.items(a, "STEPS");
		for (int i = 0; i < stepIndex(a, code); i++) {
			String c = Store.str(map(steps.get(i)), "ACTIVITY_CODE");
			List<Object> ids = new ArrayList<Object>();
			for (Object o : Store.items(a, "TASKS")) {
				Map<String, Object> t = map(o);
				if (Store.str(t, "ACTIVITY_CODE").equals(c) && Store.str(t, "STATE").equals("handled")
						&& !ids.contains(t.get("USER_ID"))) {
					ids.add(t.get("USER_ID"));
				}
			}
			if (!ids.isEmpty()) {
				Map<String, Object> act = activity(req, a, c, ids);
				res.add(Store.row("activityName", act.get("ACTIVITY_NAME"), "activityCode", c, "userList", act.get("USER_LIST")));
			}
		}
		return res;
	}

	/**
	 * 表单 DOC_JSON（JSON 文本）：模板各项 {ID, NAME, TYPE, RIGHT, VALUE}，VALUE 取审批单的值；
	 * select 可改时 VALUE 为所选项在前的全部选项，只读时为所选项；file 的 VALUE 为 MODIFY（可加附件）或 READONLY。
	 */
	static String form(Request req, Map<String, Object> a, String right) throws Exception {
		Map<String, Object> t = req.store.find("approvalTemplates", "DOCUMENT_TEM_TYPE", Store.str(a, "DOCUMENT_TEM_TYPE"));
		List<Map<String, String>> form = new ArrayList<Map<String, String>>();
		for (Object o : Store.items(t, "FIELDS")) {
			Map<String, String> f = Store.pick(map(o), "ID", "NAME", "TYPE", "RIGHT", "VALUE");
			f.put("RIGHT", right);
			String value = "";
			for (Object v : Store.items(a, "FIELDS")) {
				value = Store.str(map(v), "ID").equals(f.get("ID")) ? Store.str(map(v), "VALUE") : value;
			}
			if (f.get("TYPE").equals("file")) {
				f.put("VALUE", right.equals("MODIFY") ? "MODIFY" : "READONLY");
			} else if (!f.get("TYPE").equals("select")) {
				f.put("VALUE", value);
			} else if (!right.equals("MODIFY")) {
				f.put("VALUE", value);
			} else if (value.length() > 0) {
				List<String> opts = new ArrayList<String>(Arrays.asList(f.get("VALUE").split(",")));
				opts.remove(value);
				opts.add(0, value);
				f.put("VALUE", String.join(",", opts));
			}
			form.add(f);
		}
		return MAPPER.writeValueAsString(form);
	}

	/** 附件：DOC_FILE [{DOC_FILE_ID, DOC_FILE_NAME, DOC_FILE_TYPE, DOC_FILE_SIZE, DOC_FILE_URL}] */
	static List<Map<String, String>> files(Request req, Map<String, Object> a) {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : FileApi.attachments(req, Store.str(a, "DOC_ID"))) {
			res.add(Store.pick(Store.row("DOC_FILE_ID", f.get("FILE_ID"), "DOC_FILE_NAME", f.get("FILE_NAME"),
					"DOC_FILE_TYPE", f.get("FILE_TYPE"), "DOC_FILE_SIZE", f.get("FILE_SIZE"), "DOC_FILE_URL", f.get("FILE_URL")),
					"DOC_FILE_ID", "DOC_FILE_NAME", "DOC_FILE_TYPE", "DOC_FILE_SIZE", "DOC_FILE_URL"));
		}
		return res;
	}

	/** 手写签批页面的地址（带本次会话）；审批单上（签批项 modif 的）没有手写签批时为 "" */
	static String handUrl(Request req, Map<String, Object> a, String modif) throws Exception {
		for (Object o : Store.items(a, "TASKS")) {
			Map<String, Object> hand = map(map(o).get("HAND_SIGNS"));
			if (modif.length() == 0 ? !hand.isEmpty() : hand.containsKey(modif)) {
				return req.url("/resources/collaborate/hand_view?DOC_ID=" + a.get("DOC_ID") + "&SID=" + req.userId()
						+ "&SESSION_ID=" + req.param("SESSION_ID") + (modif.length() == 0 ? "" : "&MODIF_NAME=" + URLEncoder.encode(modif, "UTF-8")));
			}
		}
		return "";
	}

	static String level(String code) {
		return code.matches("[123]") ? LEVELS[Integer.parseInt(code)] : "";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) o;
	}

	static List<Object> list(Object o) {
		List<Object> l = new ArrayList<Object>();
		l.add(o);
		return l;
	}
}
