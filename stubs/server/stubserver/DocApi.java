package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 公文区域（DocClient，收文 00I / 发文 00U；DocReadCilent 公文阅读）。种子表 documents，每份公文：DOC_ID、DOC_KIND、
 * DOC_TYPE（流程状态：00D 办理中 / 00H 已办结）、DOC_TITLE、DOC_SENDER（收文为来文单位，发文为拟稿人）、
 * DOC_DATE、ORG_ID、WORKFLOW_ID、FIELDS（[{DOC_FIELD_NAME, DOC_FIELD_VALUE}]）、
 * STEPS（流程环节，按顺序：[{ACTIVITY_CODE, ACTIVITY_NAME, MODIFY（该环节要填的签批意见名，可无）}]）、
 * TASKS（[{TASK_ID, USER_ID, ACTIVITY_CODE, ACTIVITY_NAME, STATE（pending / handled）, RECEIVE_TIME, DEAL_TIME, OPINION，
 * 办理后另有 SIGN_TYPE、SIGN_IMAGES（意见名 -> 手写签批 PNG 的 base64）、ROLLBACK "1"（退回）；退回产生的任务有 BACK_TASK_ID}]），
 * 可另有 CONTENT_ID（正文，FileApi 表 files 中 KIND 4 的文件）、READERS（传阅 [{USER_ID, READ_TIME（未阅为 ""）}]）；
 * 附件是 files 中附件组（OBJECT_ID）为 DOC_ID 的文件。
 * 公文对某个用户是待办、已办还是已办结，由他的任务决定（见 Store.userTask）；常用意见在表 docIdeas（[{DOC_IDEAL_NAME}]）。
 * 办理：最后一个环节直接提交，其他环节选下一环节及其办理人（或 "-1" 办结）；退回到此前的环节时，被退回人可“提交回退人”。
 */
public class DocApi {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void register(Routes r) {
		r.add("/resources/doc/doc_list", DocApi::list);
		r.add("/resources/doc/doc_detail", DocApi::detail);
		r.add("/resources/doc/flow_list", DocApi::flows);
		r.add("/resources/doc/opinion_list", DocApi::opinions);
		r.add("/resources/doc/doc_selectUser", DocApi::selectUsers);
		r.add("/resources/doc/doc_back_select_users", DocApi::backUsers);
		r.add("/resources/doc/doc_submit", req -> submit(req, null));
		r.add("/resources/doc/doc_selectSubmit", req -> submit(req, req.required("DOC_ACTIVITY", "请选择下一办理环节")));
		r.add("/resources/doc/doc_handle", DocApi::preSign);
		r.add("/resources/doc/doc_rollback_info", DocApi::rollbackInfo);
		r.add("/resources/doc/doc_rollback", DocApi::rollback);
		r.add("/resources/doc/doc_read", DocApi::readList);
		r.add("/resources/doc/doc_read_detail", DocApi::readDetail);
		r.open("/resources/doc/content", DocApi::content);
		r.open("/resources/doc/hand_web", DocApi::handWeb);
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
				int n = 0;
				for (Map<String, Object> f : s.filter("files", "OBJECT_ID", Store.str(d, "DOC_ID"))) {
					n += Store.str(f, "KIND").equals("1") ? 1 : 0;
				}
				row.put("ATTACH", String.valueOf(n));
				rows.add(row);
			}
		}
		return Store.newestFirst(rows, "DOC_DATE");
	}

	/** 公文列表：DOC_KIND、DOC_TYPE，SEARCH_TEXT 按标题查，分页 */
	static Reply list(Request req) {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(req.store, req.userId(), req.param("DOC_KIND"), req.param("DOC_TYPE"))) {
			if (row.get("DOC_TITLE").contains(req.param("SEARCH_TEXT").trim())) {
				res.add(row);
			}
		}
		return Reply.ok().page("DOC_LIST", res, req);
	}

	/** 参数 DOC_ID（或 WORKFLOW_ID）所指的公文 */
	static Map<String, Object> doc(Request req) {
		Map<String, Object> d = req.param("DOC_ID").length() > 0 ? req.store.find("documents", "DOC_ID", req.param("DOC_ID"))
				: req.store.find("documents", "WORKFLOW_ID", req.param("WORKFLOW_ID"));
		if (d == null) {
			throw new Reply.Fail("公文不存在");
		}
		return d;
	}

	/** 公文 d 中参数 TASK_ID 所指、属于会话用户的任务；pending 为真时必须仍待办 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> task(Request req, Map<String, Object> d, boolean pending) {
		for (Object o : Store.items(d, "TASKS")) {
			Map<String, Object> t = (Map<String, Object>) o;
			if (Store.str(t, "TASK_ID").equals(req.param("TASK_ID")) && Store.str(t, "USER_ID").equals(req.userId())) {
				if (pending && !Store.str(t, "STATE").equals("pending")) {
					throw new Reply.Fail("公文已被办理!");
				}
				return t;
			}
		}
		throw new Reply.Fail("您没有该公文的办理任务");
	}

	/** 环节 code 在流程中的序号，没有时 -1 */
	@SuppressWarnings("unchecked")
	static int stepIndex(Map<String, Object> d, String code) {
		List<Object> steps = Store.items(d, "STEPS");
		for (int i = 0; i < steps.size(); i++) {
			if (Store.str((Map<String, Object>) steps.get(i), "ACTIVITY_CODE").equals(code)) {
				return i;
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> step(Map<String, Object> d, int i) {
		List<Object> steps = Store.items(d, "STEPS");
		return i >= 0 && i < steps.size() ? (Map<String, Object>) steps.get(i) : null;
	}

	/** 可选的下一环节：流程中的下一环节（办理人可从本单位人员中选）与 "-1" 办结 */
	static List<Map<String, Object>> nextSteps(Request req, Map<String, Object> d, Map<String, Object> task) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		Map<String, Object> next = step(d, stepIndex(d, Store.str(task, "ACTIVITY_CODE")) + 1);
		if (next != null) {
			List<Map<String, String>> users = new ArrayList<Map<String, String>>();
			for (Map<String, Object> u : req.store.filter("users", "ORG_ID", Store.str(d, "ORG_ID"))) {
				users.add(Store.pick(u, "USER_ID", "USER_NAME"));
			}
			res.add(Store.row("ACTIVITY_CODE", Store.str(next, "ACTIVITY_CODE"), "ACTIVITY_NAME",
					Store.str(next, "ACTIVITY_NAME"), "USER_LIST", users, "ORG_LIST", new ArrayList<Object>()));
		}
		res.add(Store.row("ACTIVITY_CODE", "-1", "ACTIVITY_NAME", "办结", "USER_LIST", new ArrayList<Object>(),
				"ORG_LIST", new ArrayList<Object>()));
		return res;
	}

	/** 附件行（FileApi 中附件组为本公文的附件，下载地址为登录给出的 ada） */
	static List<Map<String, Object>> files(Request req, Map<String, Object> d) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		for (Map<String, String> f : FileApi.attachments(req, Store.str(d, "DOC_ID"))) {
			res.add(Store.row("DOC_FILE_ID", f.get("FILE_ID"), "DOC_FILE_NAME", f.get("FILE_NAME"), "DOC_FILE_TYPE",
					f.get("FILE_TYPE"), "DOC_FILE_SIZE", f.get("FILE_SIZE"), "DOC_FILE_URL", f.get("FILE_URL")));
		}
		return res;
	}

	/** 正文（FileApi 中的公文正文 CONTENT_ID）：IS_CONTENT、CONTENT_TYPE（带点的扩展名）、CONTENT_ID、CONTENT_URL（正文网页） */
	static Map<String, Object> content(Request req, Map<String, Object> d) {
		Map<String, Object> f = req.store.find("files", "FILE_ID", Store.str(d, "CONTENT_ID"));
		return Store.row("IS_CONTENT", f == null ? "0" : "1", "CONTENT_TYPE", f == null ? "" : FileApi.ext(Store.str(f, "FILE_NAME"), "."),
				"CONTENT_ID", Store.str(d, "CONTENT_ID"),
				"CONTENT_URL", f == null ? "" : req.url("/resources/doc/content?DOC_ID=" + Store.str(d, "DOC_ID")));
	}

	/** 有手写签批（意见名 modifName 的，空为任意）时为签批网页地址，否则 "" */
	@SuppressWarnings("unchecked")
	static String handWebUrl(Request req, Map<String, Object> d, String modifName) throws Exception {
		for (Object o : Store.items(d, "TASKS")) {
			Map<String, Object> images = (Map<String, Object>) ((Map<String, Object>) o).get("SIGN_IMAGES");
			if (images != null && (modifName.length() == 0 ? !images.isEmpty() : images.containsKey(modifName))) {
				return req.url("/resources/doc/hand_web?DOC_ID=" + Store.str(d, "DOC_ID") + "&MODIF_NAME="
						+ java.net.URLEncoder.encode(modifName, "UTF-8"));
			}
		}
		return "";
	}

	/** 公文详情：待办（00D）给出办理所需的流程参数与签批项，已办只给内容 */
	static Reply detail(Request req) throws Exception {
		Map<String, Object> d = doc(req);
		boolean pending = req.param("DOC_TYPE").equals("00D");
		Map<String, Object> task = task(req, d, pending);
		int at = stepIndex(d, Store.str(task, "ACTIVITY_CODE"));
		Map<String, Object> detail = content(req, d);
		detail.put("WORKFLOW_ID", Store.str(d, "WORKFLOW_ID"));
		detail.put("IS_ROLL_BACK", pending && at > 0 ? "1" : "0");
		detail.put("IS_BEBACK", String.valueOf(task.containsKey("BACK_TASK_ID")));
		detail.put("IS_SELECT", String.valueOf(step(d, at + 1) != null));
		detail.put("IS_EMPTY_PARTI", "false");
		detail.put("IS_GETING", "");
		detail.put("SPLIT_TYPE", "XOR");
		detail.put("DOC_ACTIVITY", MAPPER.writeValueAsString(nextSteps(req, d, task)));
		List<Map<String, Object>> modify = new ArrayList<Map<String, Object>>();
		if (pending) {
			for (Object m : Store.items(step(d, at), "MODIFY")) {
				modify.add(Store.row("MODIF_NAME", m));
			}
		}
		return Reply.ok().put("DOC_DETAIL", detail).put("DOC_FIELD", Store.items(d, "FIELDS")).put("DOC_MODIFY", modify)
			.put("DOC_IDEALS", req.store.list("docIdeas")).put("DOC_FILE", files(req, d))
			.put("VIEW_HAND_WEB", handWebUrl(req, d, ""));
	}

	/** 流程：每个环节的状态（办理完 / 办理中 / 未办理）及其各次办理 */
	@SuppressWarnings("unchecked")
	static Reply flows(Request req) {
		Map<String, Object> d = doc(req);
		List<Map<String, Object>> flows = new ArrayList<Map<String, Object>>();
		for (Object o : Store.items(d, "STEPS")) {
			Map<String, Object> st = (Map<String, Object>) o;
			List<Map<String, Object>> vo = new ArrayList<Map<String, Object>>();
			boolean doing = false;
			for (Map<String, Object> t : (List<Map<String, Object>>) (List<?>) Store.items(d, "TASKS")) {
				if (Store.str(t, "ACTIVITY_CODE").equals(Store.str(st, "ACTIVITY_CODE"))) {
					boolean p = Store.str(t, "STATE").equals("pending");
					doing |= p;
					vo.add(Store.row("USER_NAME", req.store.userName(Store.str(t, "USER_ID")), "DEAL_TIME", Store.str(t, "DEAL_TIME"),
							"DEAL_STATE", p ? "办理中" : Store.str(t, "ROLLBACK").equals("1") ? "已退回" : "已办理"));
				}
			}
			flows.add(Store.row("FLOW_NAME", Store.str(st, "ACTIVITY_NAME"),
					"FLOW_STATE", doing ? "办理中" : vo.isEmpty() ? "未办理" : "办理完", "FLOW_SPLIT_TYPE", "多选分支",
					"FLOW_VO", vo));
		}
		return Reply.ok().put("FLOWS", flows);
	}

	/** 意见：已办任务的签批意见，按办理顺序 */
	@SuppressWarnings("unchecked")
	static Reply opinions(Request req) {
		Map<String, Object> d = doc(req);
		List<Map<String, Object>> signs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : (List<Map<String, Object>>) (List<?>) Store.items(d, "TASKS")) {
			if (Store.str(t, "STATE").equals("handled") && Store.str(t, "OPINION").length() > 0) {
				String type = Store.str(t, "SIGN_TYPE");
				signs.add(Store.row("SIGN_TASK_NAME", Store.str(t, "ACTIVITY_NAME"),
						"SIGN_USER_NAME", req.store.userName(Store.str(t, "USER_ID")), "SIGN_TIME", Store.str(t, "DEAL_TIME"),
						"SIGN_TYPE", type.length() > 0 ? type : "办理意见", "SIGN_OPIONION", Store.str(t, "OPINION")));
			}
		}
		return Reply.ok().put("SIGNS", signs);
	}

	/** 待办任务已不在时 IS_EXIST_DOC 为 "-1"（客户端提示公文已被办理） */
	static Map<String, Object> pendingOrNull(Request req, Map<String, Object> d) {
		try {
			return task(req, d, true);
		} catch (Reply.Fail f) {
			return null;
		}
	}

	/** 选下一环节办理人：可选的环节及候选人 */
	static Reply selectUsers(Request req) {
		Map<String, Object> d = doc(req);
		Map<String, Object> task = pendingOrNull(req, d);
		return task == null ? Reply.ok().put("IS_EXIST_DOC", "-1")
				: Reply.ok().put("IS_EXIST_DOC", "1").put("DOC_ACTIVITY", nextSteps(req, d, task));
	}

	/** 提交回退人：退回本任务的人所在环节，候选人就是他 */
	@SuppressWarnings("unchecked")
	static Reply backUsers(Request req) {
		Map<String, Object> d = doc(req);
		Map<String, Object> task = pendingOrNull(req, d);
		if (task == null) {
			return Reply.ok().put("IS_EXIST_DOC", "-1");
		}
		Map<String, Object> from = null;
		for (Object o : Store.items(d, "TASKS")) {
			from = Store.str((Map<String, Object>) o, "TASK_ID").equals(Store.str(task, "BACK_TASK_ID")) ? (Map<String, Object>) o : from;
		}
		if (from == null) {
			throw new Reply.Fail("本公文不是退回件");
		}
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		users.add(Store.pick(req.store.user(Store.str(from, "USER_ID")), "USER_ID", "USER_NAME"));
		List<Map<String, Object>> steps = new ArrayList<Map<String, Object>>();
		steps.add(Store.row("ACTIVITY_CODE", Store.str(from, "ACTIVITY_CODE"), "ACTIVITY_NAME", Store.str(from, "ACTIVITY_NAME"),
				"USER_LIST", users, "ORG_LIST", new ArrayList<Object>()));
		return Reply.ok().put("IS_EXIST_DOC", "1").put("DOC_ACTIVITY", steps);
	}

	/** 新的待办任务 */
	static Map<String, Object> newTask(Map<String, Object> step, String userId) {
		return Store.row("TASK_ID", Store.newId(), "USER_ID", userId, "ACTIVITY_CODE", Store.str(step, "ACTIVITY_CODE"),
				"ACTIVITY_NAME", Store.str(step, "ACTIVITY_NAME"), "STATE", "pending", "RECEIVE_TIME", Store.now(),
				"DEAL_TIME", "", "OPINION", "");
	}

	/**
	 * 办理（直接提交 doc_submit，docActivity 为 null；选人提交 doc_selectSubmit）：MODIFS 为签批意见 [{msgName, msgContent}]，
	 * SIGN_IMAGE_STR 为 "(意见名):base64#…"；DOC_ACTIVITY 为所选环节 [{activityCode, activityName, userList [{id, name}]}]，
	 * 环节 "-1" 为办结。本任务办完；直接提交或办结且没有其他人待办时公文办结。
	 */
	@SuppressWarnings("unchecked")
	static Reply submit(Request req, String docActivity) throws Exception {
		Map<String, Object> d = doc(req);
		Map<String, Object> task = task(req, d, true);
		Store s = req.store;
		List<String> names = new ArrayList<String>();
		List<String> texts = new ArrayList<String>();
		if (req.param("MODIFS").trim().length() > 0) {
			for (Map<String, Object> m : (List<Map<String, Object>>) MAPPER.readValue(req.param("MODIFS"), List.class)) {
				names.add(Store.str(m, "msgName"));
				texts.add(Store.str(m, "msgContent"));
			}
		}
		Map<String, Object> images = new LinkedHashMap<String, Object>();
		for (String one : req.param("SIGN_IMAGE_STR").split("#")) {
			int i = one.indexOf("):");
			if (one.startsWith("(") && i > 0) {
				images.put(one.substring(1, i), one.substring(i + 2));
			}
		}
		if (!Store.items(step(d, stepIndex(d, Store.str(task, "ACTIVITY_CODE"))), "MODIFY").isEmpty()
				&& texts.isEmpty() && images.isEmpty()) {
			throw new Reply.Fail("请填写签批意见");
		}
		List<Map<String, Object>> created = new ArrayList<Map<String, Object>>();
		boolean end = docActivity == null;
		if (docActivity != null) {
			for (Map<String, Object> a : (List<Map<String, Object>>) MAPPER.readValue(docActivity, List.class)) {
				if (Store.str(a, "activityCode").equals("-1")) {
					end = true;
					continue;
				}
				Map<String, Object> st = step(d, stepIndex(d, Store.str(a, "activityCode")));
				if (st == null) {
					throw new Reply.Fail("办理环节不存在：" + Store.str(a, "activityName"));
				}
				for (Map<String, Object> u : (List<Map<String, Object>>) (List<?>) Store.items(a, "userList")) {
					if (s.user(Store.str(u, "id")) == null) {
						throw new Reply.Fail("办理人不存在：" + Store.str(u, "name"));
					}
					created.add(newTask(st, Store.str(u, "id")));
				}
				if (Store.items(a, "userList").isEmpty()) {
					throw new Reply.Fail("请选择办理环节的办理人");
				}
			}
			if (created.isEmpty() && !end) {
				throw new Reply.Fail("请选择下一办理环节");
			}
		}
		task.put("STATE", "handled");
		task.put("DEAL_TIME", Store.now());
		task.put("OPINION", String.join("；", texts));
		task.put("SIGN_TYPE", String.join("、", names));
		if (!images.isEmpty()) {
			task.put("SIGN_IMAGES", images);
		}
		Store.items(d, "TASKS").addAll(created);
		if (end && created.isEmpty() && !hasPending(d)) {
			d.put("DOC_TYPE", "00H");
		}
		return Reply.ok().msg("公文办理成功").put("DOC_DETAIL", Store.row("DOC_ID", Store.str(d, "DOC_ID")));
	}

	@SuppressWarnings("unchecked")
	static boolean hasPending(Map<String, Object> d) {
		for (Object o : Store.items(d, "TASKS")) {
			if (Store.str((Map<String, Object>) o, "STATE").equals("pending")) {
				return true;
			}
		}
		return false;
	}

	/** 查看签批：该意见名已提交的手写签批网页，没有时 VIEW_HAND_WEB 为 "" */
	static Reply preSign(Request req) throws Exception {
		return Reply.ok().put("VIEW_HAND_WEB", handWebUrl(req, doc(req), req.required("MODIF_NAME", "缺少签批意见名")));
	}

	/** 可退回的环节：此前办过的环节及其办理人（DEF_NEXT_ACTIVITY 为 JSON 文本） */
	@SuppressWarnings("unchecked")
	static Reply rollbackInfo(Request req) throws Exception {
		Map<String, Object> d = doc(req);
		Map<String, Object> task = task(req, d, true);
		List<Map<String, Object>> steps = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < stepIndex(d, Store.str(task, "ACTIVITY_CODE")); i++) {
			Map<String, Object> st = step(d, i);
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			List<String> ids = new ArrayList<String>();
			for (Map<String, Object> t : (List<Map<String, Object>>) (List<?>) Store.items(d, "TASKS")) {
				String uid = Store.str(t, "USER_ID");
				if (Store.str(t, "ACTIVITY_CODE").equals(Store.str(st, "ACTIVITY_CODE")) && !ids.contains(uid)) {
					ids.add(uid);
					users.add(Store.row("id", uid, "name", req.store.userName(uid)));
				}
			}
			steps.add(Store.row("activityCode", Store.str(st, "ACTIVITY_CODE"), "activityName", Store.str(st, "ACTIVITY_NAME"),
					"userList", users));
		}
		return Reply.ok().put("CURRENT_ACTIVITY_NAME", Store.str(task, "ACTIVITY_NAME"))
			.put("DEF_NEXT_ACTIVITY", MAPPER.writeValueAsString(steps));
	}

	/** 退回：本任务办完（退回意见 ROLL_BACK_MES），给 USER_IDS（"u1,u2,"）在此前的环节 ACTIVITY_CODE 上新建待办 */
	static Reply rollback(Request req) {
		Map<String, Object> d = doc(req);
		Map<String, Object> task = task(req, d, true);
		int to = stepIndex(d, req.param("ACTIVITY_CODE"));
		if (to < 0 || to >= stepIndex(d, Store.str(task, "ACTIVITY_CODE"))) {
			throw new Reply.Fail("只能退回到此前的办理环节");
		}
		String msg = req.required("ROLL_BACK_MES", "请填写回退意见！");
		List<Map<String, Object>> created = new ArrayList<Map<String, Object>>();
		for (String uid : req.param("USER_IDS").split(",")) {
			if (uid.trim().length() > 0) {
				if (req.store.user(uid.trim()) == null) {
					throw new Reply.Fail("办理人不存在");
				}
				Map<String, Object> t = newTask(step(d, to), uid.trim());
				t.put("BACK_TASK_ID", Store.str(task, "TASK_ID"));
				created.add(t);
			}
		}
		if (created.isEmpty()) {
			throw new Reply.Fail("请选择回退环节的办理人!");
		}
		task.put("STATE", "handled");
		task.put("DEAL_TIME", Store.now());
		task.put("OPINION", msg);
		task.put("SIGN_TYPE", "退回意见");
		task.put("ROLLBACK", "1");
		Store.items(d, "TASKS").addAll(created);
		return Reply.ok().msg("回退成功");
	}

	/** 传给会话用户阅读的公文中未阅（00D）或已阅（00Y）的，SEARCH_KEY 按标题查，分页 */
	@SuppressWarnings("unchecked")
	static Reply readList(Request req) {
		boolean read = req.param("DOC_TYPE").equals("00Y");
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		for (Map<String, Object> d : req.store.list("documents")) {
			for (Object o : Store.items(d, "READERS")) {
				Map<String, Object> r = (Map<String, Object>) o;
				if (Store.str(r, "USER_ID").equals(req.userId()) && Store.str(r, "READ_TIME").length() > 0 == read
						&& Store.str(d, "DOC_TITLE").contains(req.param("SEARCH_KEY").trim())) {
					res.add(Store.pick(d, "DOC_ID", "DOC_KIND", "DOC_TITLE", "DOC_SENDER", "DOC_DATE"));
				}
			}
		}
		return Reply.ok().page("DOCREAD_LIST", Store.newestFirst(res, "DOC_DATE"), req);
	}

	/** 阅读公文：给出内容，并记为已阅 */
	@SuppressWarnings("unchecked")
	static Reply readDetail(Request req) {
		Map<String, Object> d = doc(req);
		for (Object o : Store.items(d, "READERS")) {
			Map<String, Object> r = (Map<String, Object>) o;
			if (Store.str(r, "USER_ID").equals(req.userId())) {
				if (Store.str(r, "READ_TIME").length() == 0) {
					r.put("READ_TIME", Store.now());
				}
				return Reply.ok().put("DOC_DETAIL", content(req, d)).put("DOC_FIELD", Store.items(d, "FIELDS"))
					.put("DOC_FILE", files(req, d));
			}
		}
		throw new Reply.Fail("该公文未传给您阅读");
	}

	/** 正文网页（网页视图直接打开，不带会话）：正文文件是 Word 可打开的 HTML 文档，原样给出 */
	static Reply content(Request req) throws Exception {
		Map<String, Object> f = req.store.find("files", "FILE_ID", Store.str(doc(req), "CONTENT_ID"));
		return f == null ? page("", "暂无正文")
				: Reply.raw(200, "text/html; charset=UTF-8", java.util.Base64.getMimeDecoder().decode(Store.str(f, "CONTENT")));
	}

	/** 手写签批网页：公文上（意见名 MODIF_NAME 的，空为全部）手写签批的图片 */
	@SuppressWarnings("unchecked")
	static Reply handWeb(Request req) throws Exception {
		Map<String, Object> d = doc(req);
		StringBuilder html = new StringBuilder();
		for (Map<String, Object> t : (List<Map<String, Object>>) (List<?>) Store.items(d, "TASKS")) {
			Map<String, Object> images = (Map<String, Object>) t.get("SIGN_IMAGES");
			for (Map.Entry<String, Object> e : images == null ? new LinkedHashMap<String, Object>().entrySet() : images.entrySet()) {
				if (req.param("MODIF_NAME").length() == 0 || e.getKey().equals(req.param("MODIF_NAME"))) {
					html.append("<p>").append(e.getKey()).append("（").append(req.store.userName(Store.str(t, "USER_ID")))
						.append(" ").append(Store.str(t, "DEAL_TIME")).append("）</p><img src=\"data:image/png;base64,")
						.append(e.getValue()).append("\"/>");
				}
			}
		}
		return page(Store.str(d, "DOC_TITLE"), html.length() > 0 ? html.toString() : "暂无手写签批");
	}

	static Reply page(String title, String body) throws Exception {
		return Reply.raw(200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes("UTF-8"));
	}
}
