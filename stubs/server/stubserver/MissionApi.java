package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 任务区域（MissionClient）。表 tasks，每个任务与子任务一行：TASK_ID、PARENT_ID（上级任务：多人执行或分解出的子任务，顶级为 ""）、
 * TASK_TITLE、TASK_CONTENT、CREATE_USER_ID（分配人）、EXECUTE_USER_ID（执行人；多人执行的上级任务为 ""）、CHECK_USER_ID（验收人）、
 * SHARE_USER_IDS（共享人）、START_TIME、END_TIME（yyyy-MM-dd）、PRIORITY（00A 高 / 00B 中 / 00C 低）、
 * SUBMIT_TYPE（00A PC 提交、00B 手机提交，可并列）、PHONE_TYPE（00A 相册、00B 拍照、00C 本地文件）、IF_SPLIT（00A 可分解 / 00B 不可）、
 * STATE（00A 未发布（暂存）/ 00B 未完成 / 00C 已完成 / 00F 已撤销 / 00H 已修改：别人修改任务前留下的旧版本）、
 * CHECK_STATE（"" 待验收 / 00D 验收通过）、PERCENTAGE、OBJECT_ID（附件组，附件在 FileApi 的 files 表中）、CREATE_TIME、
 * COMPLETE_TIME（完成、撤销或修改的时间）、CANCEL_CAUSE、CANCEL_USER_ID、MODIFY_USER_ID、
 * PROGRESS（进度：USER_ID、CREATE_TIME、PERCENTAGE、LOCATION_NAME、LOCATION_COOR、DESCRIBE、OBJECT_ID）、
 * COMMENTS（评论：USER_ID、COMMENT_TIME、COMMENT_CONTENT）。
 * 子任务全部完成时上级任务随之完成，多人执行的上级任务的进度是子任务进度的平均；任务提交到 100% 时其子任务也都完成。
 */
public class MissionApi {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final List<String> PRIORITY = List.of("00A", "00B", "00C");
	private static final List<String> PRIORITY_NAMES = List.of("高", "中", "低");
	/** 首页的栏目，依次对应列表类别 00A … 00H */
	private static final List<String> SECTIONS = List.of("我的任务(未完成)", "我的任务(已完成)", "我验收的任务", "共享任务",
			"暂存任务", "已撤销的任务", "我分配的任务", "历史任务");

	public static void register(Routes r) {
		r.add("/resources/task/list", MissionApi::list);
		r.add("/resources/task/delete", MissionApi::delete);
		r.add("/resources/task/detail", MissionApi::detail);
		r.add("/resources/task/save", MissionApi::save);
		r.add("/resources/task/handle", MissionApi::handle);
		r.add("/resources/task/percent", MissionApi::percent);
		r.add("/resources/task/percentlist", MissionApi::percentList);
		r.add("/nma/esb/task_comment_list", MissionApi::comments);
		r.add("/nma/esb/task_comment", MissionApi::addComment);
	}

	static Map<String, Object> parent(Store s, Map<String, Object> t) {
		return s.find("tasks", "TASK_ID", Store.str(t, "PARENT_ID"));
	}

	/** 未撤销的子任务 */
	static List<Map<String, Object>> children(Store s, Map<String, Object> t) {
		List<Map<String, Object>> res = s.filter("tasks", "PARENT_ID", Store.str(t, "TASK_ID"));
		res.removeIf(c -> Store.str(c, "STATE").equals("00F"));
		return res;
	}

	/** 任务 t 是否属于用户 uid 的列表类别 type（00A 我的未完成 … 00H 历史任务） */
	static boolean inList(Store s, Map<String, Object> t, String uid, String type) {
		String state = Store.str(t, "STATE");
		boolean exec = Store.str(t, "EXECUTE_USER_ID").equals(uid);
		// 自己分配的任务中，自己分解出的子任务跟着上级任务，不单列
		boolean mine = Store.str(t, "CREATE_USER_ID").equals(uid) && !Store.str(parent(s, t), "CREATE_USER_ID").equals(uid);
		boolean open = state.equals("00B") || state.equals("00C");
		switch (type) {
		case "00A": return exec && state.equals("00B");
		case "00B": return exec && state.equals("00C");
		case "00C": return Store.str(t, "CHECK_USER_ID").equals(uid) && state.equals("00C") && Store.str(t, "CHECK_STATE").isEmpty();
		case "00D": return Store.items(t, "SHARE_USER_IDS").contains(uid) && open;
		case "00E": return mine && state.equals("00A");
		case "00F": return (mine || exec) && state.equals("00F");
		case "00G": return mine && open;
		case "00H": return (mine || exec) && state.equals("00H");
		default: throw new Reply.Fail("任务类别参数错误");
		}
	}

	/** 会话用户的任务中属于类别 type 的，新的在前 */
	static List<Map<String, Object>> tasks(Request req, String type) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : req.store.list("tasks")) {
			if (inList(req.store, t, req.userId(), type)) {
				res.add(t);
			}
		}
		return Store.newestFirst(res, "CREATE_TIME");
	}

	/** 会话用户未完成的任务数（首页未读计数） */
	public static int unfinished(Request req) {
		return tasks(req, "00A").size();
	}

	/** 用户 uid 是否与任务 t（或它的上级任务）有关：分配、执行、验收或共享 */
	static boolean involved(Store s, Map<String, Object> t, String uid) {
		return t != null && (Store.str(t, "CREATE_USER_ID").equals(uid) || Store.str(t, "EXECUTE_USER_ID").equals(uid)
				|| Store.str(t, "CHECK_USER_ID").equals(uid) || Store.items(t, "SHARE_USER_IDS").contains(uid)
				|| involved(s, parent(s, t), uid));
	}

	/** 会话用户看得到的任务 id，否则失败 */
	static Map<String, Object> task(Request req, String id) {
		Map<String, Object> t = req.store.find("tasks", "TASK_ID", id);
		if (t == null || !involved(req.store, t, req.userId())) {
			throw new Reply.Fail("该任务不存在或已被删除");
		}
		return t;
	}

	static String priority(Map<String, Object> t) {
		int i = PRIORITY.indexOf(Store.str(t, "PRIORITY"));
		return i < 0 ? "" : PRIORITY_NAMES.get(i);
	}

	/** 列表中显示的状态 */
	static String label(Map<String, Object> t) {
		switch (Store.str(t, "STATE")) {
		case "00A": return "未发布";
		case "00B": return "未完成";
		case "00C": return Store.str(t, "CHECK_STATE").equals("00D") ? "已验收" : "已完成";
		case "00F": return "已撤销";
		default: return "已修改";
		}
	}

	static int percentOf(Map<String, Object> t) {
		String p = Store.str(t, "PERCENTAGE");
		return p.isEmpty() ? 0 : Integer.parseInt(p);
	}

	/** 逗号分隔的用户 id 对应的姓名，逗号分隔 */
	static String names(Store s, List<?> ids) {
		List<String> res = new ArrayList<String>();
		for (Object id : ids) {
			res.add(s.userName(id.toString()));
		}
		return String.join(",", res);
	}

	static List<Object> ids(String csv) {
		List<Object> res = new ArrayList<Object>();
		for (String id : csv.split(",")) {
			if (id.trim().length() > 0) {
				res.add(id.trim());
			}
		}
		return res;
	}

	/** 附件组 objectId 的附件，键为 MISSION_FILE_* */
	static List<Map<String, String>> files(Request req, String objectId) {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : FileApi.attachments(req, objectId)) {
			res.add(Map.of("MISSION_FILE_ID", f.get("FILE_ID"), "MISSION_FILE_TITLE", f.get("FILE_NAME"),
					"MISSION_FILE_SIZE", f.get("FILE_SIZE"), "MISSION_FILE_TYPE", f.get("FILE_TYPE")));
		}
		return res;
	}

	/** LIST_TYPE 类别中标题含 MISSION_TITLE 的任务，分页 */
	static Reply list(Request req) {
		String title = req.param("MISSION_TITLE").trim();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> t : tasks(req, req.param("LIST_TYPE"))) {
			if (Store.str(t, "TASK_TITLE").contains(title)) {
				Map<String, String> row = Store.pick(t, "TASK_ID", "TASK_TITLE", "PERCENTAGE", "START_TIME", "END_TIME");
				row.put("PRIORITY", priority(t));
				row.put("MISSION_STATE", label(t));
				rows.add(row);
			}
		}
		return Reply.ok().page("MISSION_LIST", rows, req);
	}

	/**
	 * 任务详情。查看页读 MISSION_STATE（状态码）、提交方式、可否分解、子任务是否都已完成（SUB_MISSION_FINISHED）和各人姓名；
	 * 编辑页另读 OBJECT_ID、EXECUTE_USERS / SHARE_USERS（{id: 姓名} 的 JSON）和 SUB_MISSION_LIST（未撤销子任务的 JSON，
	 * 键同 SubMission 的属性）。
	 */
	static Reply detail(Request req) throws Exception {
		Store s = req.store;
		Map<String, Object> t = task(req, req.param("TASK_ID"));
		boolean finished = true;
		List<Object> executers = new ArrayList<Object>();
		List<Map<String, Object>> subs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : children(s, t)) {
			finished &= percentOf(c) == 100;
			executers.add(Store.str(c, "EXECUTE_USER_ID"));
			subs.add(Store.row("id", c.get("TASK_ID"), "title", c.get("TASK_TITLE"), "ins", c.get("TASK_CONTENT"),
					"executerId", c.get("EXECUTE_USER_ID"), "executerName", s.userName(Store.str(c, "EXECUTE_USER_ID")),
					"subWay", c.get("SUBMIT_TYPE"), "subType", c.get("PHONE_TYPE"),
					"bIfSplited", Store.str(c, "IF_SPLIT").equals("00A"), "bIfProperty", true));
		}
		String exec = Store.str(t, "EXECUTE_USER_ID");
		if (exec.length() > 0) {
			executers.add(0, exec);
		}
		Map<String, String> execMap = new LinkedHashMap<String, String>();
		if (exec.length() > 0) {
			execMap.put(exec, s.userName(exec));
		}
		Map<String, String> shareMap = new LinkedHashMap<String, String>();
		for (Object id : Store.items(t, "SHARE_USER_IDS")) {
			shareMap.put(id.toString(), s.userName(id.toString()));
		}
		Reply r = Reply.ok().put("MISSION_TITLE", Store.str(t, "TASK_TITLE")).put("MISSION_CONTENT", Store.str(t, "TASK_CONTENT"))
			.put("PRIORITY", priority(t)).put("MISSION_STATE", Store.str(t, "STATE")).put("SUB_MISSION_FINISHED", String.valueOf(finished))
			.put("CREATE_USER_NAME", s.userName(Store.str(t, "CREATE_USER_ID"))).put("CHECK_USER_NAME", s.userName(Store.str(t, "CHECK_USER_ID")))
			.put("EXECUTE_USER_NAME", names(s, executers)).put("SHARE_USER_NAME", names(s, Store.items(t, "SHARE_USER_IDS")))
			.put("CANCEL_USER_NAME", s.userName(Store.str(t, "CANCEL_USER_ID"))).put("MODIFY_USER_NAME", s.userName(Store.str(t, "MODIFY_USER_ID")))
			.put("MISSION_FILE_LIST", files(req, Store.str(t, "OBJECT_ID"))).put("EXECUTE_USERS", MAPPER.writeValueAsString(execMap))
			.put("SHARE_USERS", MAPPER.writeValueAsString(shareMap)).put("SUB_MISSION_LIST", MAPPER.writeValueAsString(subs));
		for (String k : List.of("START_TIME", "END_TIME", "COMPLETE_TIME", "CANCEL_CAUSE", "PERCENTAGE", "OBJECT_ID", "SUBMIT_TYPE",
				"PHONE_TYPE", "IF_SPLIT")) {
			r.put(k, Store.str(t, k));
		}
		return r;
	}

	/**
	 * 新建（TASK_ID ""）或修改暂存的任务：OPT_TYPE "" 分配、"Temporary" 暂存。执行人是 EXECUTE_USER_IDS 中的一人，
	 * 或 SUB_MISSION_LIST（子任务 JSON）中各子任务的执行人。对已分配的未完成任务则是分解：按 SUB_MISSION_LIST 新增或修改其子任务。
	 */
	@SuppressWarnings("unchecked")
	static Reply save(Request req) throws Exception {
		Store s = req.store;
		String uid = req.userId();
		String json = req.param("SUB_MISSION_LIST").trim();
		List<Map<String, Object>> subs = json.isEmpty() ? new ArrayList<Map<String, Object>>() : MAPPER.readValue(json, List.class);
		for (Map<String, Object> sub : subs) {
			if (Store.str(sub, "executerId").isEmpty() || Store.str(sub, "title").isEmpty()) {
				throw new Reply.Fail("请把所有子任务信息填写完整!");
			}
		}
		String id = req.param("TASK_ID").trim();
		Map<String, Object> t = id.isEmpty() ? null : task(req, id);
		if (t != null && Store.str(t, "STATE").equals("00B")
				&& (Store.str(t, "EXECUTE_USER_ID").equals(uid) || Store.str(t, "CREATE_USER_ID").equals(uid))) {
			if (subs.isEmpty()) {
				throw new Reply.Fail("请至少添加一个子任务!");
			}
			saveSubs(req, t, subs, "00B");
			return Reply.ok();
		}
		if (t != null && !(Store.str(t, "STATE").equals("00A") && Store.str(t, "CREATE_USER_ID").equals(uid))) {
			throw new Reply.Fail("该任务已发布，不能修改");
		}
		boolean draft = req.param("OPT_TYPE").equals("Temporary");
		req.required("TASK_TITLE", "请输入任务标题!");
		String exec = req.param("EXECUTE_USER_IDS").trim();
		if (exec.isEmpty() && subs.isEmpty()) {
			throw new Reply.Fail("请至少选择一个执行人!");
		}
		if (!draft) {
			req.required("START_TIME", "请选择开始时间!");
			req.required("END_TIME", "请选择结束时间!");
			req.required("CHECK_USER_ID", "请选择一个验收人!");
		}
		if (t == null) {
			t = Store.row("TASK_ID", Store.newId(), "PARENT_ID", "", "CREATE_USER_ID", uid, "CREATE_TIME", Store.now(),
					"PERCENTAGE", "0", "CHECK_STATE", "");
			s.list("tasks").add(t);
		}
		t.put("TASK_TITLE", req.param("TASK_TITLE").trim());
		t.put("TASK_CONTENT", req.param("TASK_CONTENT"));
		t.put("EXECUTE_USER_ID", subs.isEmpty() ? exec : "");
		t.put("SHARE_USER_IDS", ids(req.param("SHARE_USERS_IDS")));
		for (String k : List.of("CHECK_USER_ID", "START_TIME", "END_TIME", "PRIORITY", "SUBMIT_TYPE", "PHONE_TYPE", "OBJECT_ID")) {
			t.put(k, req.param(k));
		}
		t.put("IF_SPLIT", req.param("IS_SPLIT"));
		t.put("STATE", draft ? "00A" : "00B");
		List<Map<String, Object>> old = children(s, t);
		old.removeAll(saveSubs(req, t, subs, Store.str(t, "STATE")));
		s.list("tasks").removeAll(old);
		return Reply.ok();
	}

	/** 按子任务 JSON 新增（id 为空）或修改任务 t 的子任务，新增的状态为 state；回列出的子任务 */
	static List<Map<String, Object>> saveSubs(Request req, Map<String, Object> t, List<Map<String, Object>> subs, String state) {
		Store s = req.store;
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> sub : subs) {
			Map<String, Object> c = s.find("tasks", "TASK_ID", Store.str(sub, "id"));
			if (c == null || !Store.str(c, "PARENT_ID").equals(Store.str(t, "TASK_ID"))) {
				c = Store.row("TASK_ID", Store.newId(), "PARENT_ID", t.get("TASK_ID"), "CREATE_USER_ID", req.userId(),
						"CREATE_TIME", Store.now(), "PERCENTAGE", "0", "CHECK_STATE", "", "STATE", state,
						"CHECK_USER_ID", req.param("CHECK_USER_ID"), "OBJECT_ID", "");
				s.list("tasks").add(c);
			}
			for (String k : List.of("START_TIME", "END_TIME", "PRIORITY")) {
				c.put(k, t.get(k));
			}
			c.put("TASK_TITLE", Store.str(sub, "title"));
			c.put("TASK_CONTENT", Store.str(sub, "ins"));
			c.put("EXECUTE_USER_ID", Store.str(sub, "executerId"));
			c.put("SUBMIT_TYPE", Store.str(sub, "subWay"));
			c.put("PHONE_TYPE", Store.str(sub, "subType"));
			c.put("IF_SPLIT", Boolean.FALSE.equals(sub.get("bIfSplited")) ? "00B" : "00A");
			if (Store.str(c, "STATE").equals("00A")) {
				c.put("STATE", state);
			}
			kept.add(c);
		}
		return kept;
	}

	/** 任务 t 的进度改为 p：到 100% 时它及其未完成的子任务都完成 */
	static void setPercent(Store s, Map<String, Object> t, int p) {
		t.put("PERCENTAGE", String.valueOf(p));
		if (p == 100 && Store.str(t, "STATE").equals("00B")) {
			t.put("STATE", "00C");
			t.put("COMPLETE_TIME", Store.now());
			for (Map<String, Object> c : children(s, t)) {
				setPercent(s, c, 100);
			}
		}
	}

	/** 子任务变化后更新上级任务：子任务都完成时它也完成，多人执行的上级任务的进度取子任务的平均 */
	static void rollUp(Store s, Map<String, Object> t) {
		Map<String, Object> p = parent(s, t);
		if (p == null || !Store.str(p, "STATE").equals("00B")) {
			return;
		}
		List<Map<String, Object>> kids = children(s, p);
		int sum = 0;
		for (Map<String, Object> c : kids) {
			sum += percentOf(c);
		}
		if (!kids.isEmpty() && sum == 100 * kids.size()) {
			setPercent(s, p, 100);
		} else if (Store.str(p, "EXECUTE_USER_ID").isEmpty() && !kids.isEmpty()) {
			p.put("PERCENTAGE", String.valueOf(sum / kids.size()));
		}
		rollUp(s, p);
	}

	/** OPERATE_STATE 00D 验收通过、00E 不通过（退回执行人，进度回到上一次提交的值）、00F 撤销（连同子任务，需 CANCEL_CAUSE） */
	@SuppressWarnings("unchecked")
	static Reply handle(Request req) {
		Store s = req.store;
		Map<String, Object> t = task(req, req.param("TASK_ID"));
		String op = req.param("OPERATE_STATE");
		if (op.equals("00D") || op.equals("00E")) {
			if (!inList(s, t, req.userId(), "00C")) {
				throw new Reply.Fail("该任务不在您的待验收任务中");
			}
			if (op.equals("00D")) {
				t.put("CHECK_STATE", "00D");
			} else {
				int back = 0;
				for (Object o : Store.items(t, "PROGRESS")) {
					int p = Integer.parseInt(Store.str((Map<String, ?>) o, "PERCENTAGE"));
					back = p < 100 ? p : back;
				}
				t.put("STATE", "00B");
				t.put("PERCENTAGE", String.valueOf(back));
				t.put("COMPLETE_TIME", "");
			}
			return Reply.ok();
		}
		if (!op.equals("00F")) {
			throw new Reply.Fail("操作类型参数错误");
		}
		String cause = req.required("CANCEL_CAUSE", "请输入撤销理由!");
		if (!Store.str(t, "CREATE_USER_ID").equals(req.userId()) || !Store.str(t, "STATE").equals("00B")) {
			throw new Reply.Fail("只能撤销自己分配的未完成任务");
		}
		List<Map<String, Object>> gone = new ArrayList<Map<String, Object>>(List.of(t));
		for (int i = 0; i < gone.size(); i++) {
			Map<String, Object> g = gone.get(i);
			gone.addAll(children(s, g));
			g.put("STATE", "00F");
			g.put("CANCEL_CAUSE", cause);
			g.put("CANCEL_USER_ID", req.userId());
			g.put("COMPLETE_TIME", Store.now());
		}
		rollUp(s, t);
		return Reply.ok();
	}

	/** 提交进度：执行人（或分配人）把未完成任务 MISSION_ID 的进度提高到 PERCENTAGE，带说明、位置和附件组 */
	static Reply percent(Request req) {
		Map<String, Object> t = task(req, req.param("MISSION_ID"));
		String uid = req.userId();
		if (!Store.str(t, "STATE").equals("00B")
				|| !(Store.str(t, "EXECUTE_USER_ID").equals(uid) || Store.str(t, "CREATE_USER_ID").equals(uid))) {
			throw new Reply.Fail("该任务不能提交进度");
		}
		int p;
		try {
			p = Integer.parseInt(req.param("PERCENTAGE").trim());
		} catch (NumberFormatException e) {
			throw new Reply.Fail("进度参数错误");
		}
		if (p <= percentOf(t) || p > 100) {
			throw new Reply.Fail("请更改进度后提交!");
		}
		Store.items(t, "PROGRESS").add(Store.row("USER_ID", uid, "CREATE_TIME", Store.now(), "PERCENTAGE", String.valueOf(p),
				"LOCATION_NAME", req.param("LOCATION_NAME"), "LOCATION_COOR", req.param("LOCATION_COOR"),
				"DESCRIBE", req.required("DESCRIBE", "请添加进度描述后提交!"), "OBJECT_ID", req.param("OBJECT_ID")));
		setPercent(req.store, t, p);
		rollUp(req.store, t);
		return Reply.ok();
	}

	/** 任务 MISSION_ID 的进度提交记录，新的在前，分页 */
	@SuppressWarnings("unchecked")
	static Reply percentList(Request req) {
		Map<String, Object> t = task(req, req.param("MISSION_ID"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Object o : Store.items(t, "PROGRESS")) {
			Map<String, Object> p = (Map<String, Object>) o;
			Map<String, Object> row = new LinkedHashMap<String, Object>(Store.pick(p, "CREATE_TIME", "PERCENTAGE", "LOCATION_NAME", "DESCRIBE"));
			row.put("USER_NAME", req.store.userName(Store.str(p, "USER_ID")));
			row.put("MISSION_FILE_LIST", files(req, Store.str(p, "OBJECT_ID")));
			rows.add(row);
		}
		return Reply.ok().page("IN_EVIDENCE_LIST", Store.newestFirst(rows, "CREATE_TIME"), req);
	}

	/** 任务 TASK_ID 的评论，新的在前，分页 */
	@SuppressWarnings("unchecked")
	static Reply comments(Request req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Object o : Store.items(task(req, req.param("TASK_ID")), "COMMENTS")) {
			Map<String, Object> c = (Map<String, Object>) o;
			Map<String, String> row = Store.pick(c, "COMMENT_TIME", "COMMENT_CONTENT");
			row.put("COMMENT_USER", req.store.userName(Store.str(c, "USER_ID")));
			rows.add(row);
		}
		return Reply.ok().page("COMMENT_LIST", Store.newestFirst(rows, "COMMENT_TIME"), req);
	}

	static Reply addComment(Request req) {
		Map<String, Object> t = task(req, req.param("TASK_ID"));
		Store.items(t, "COMMENTS").add(Store.row("USER_ID", req.userId(), "COMMENT_TIME", Store.now(),
				"COMMENT_CONTENT", req.required("COMMENT_CONTENT", "请输入评论内容!")));
		return Reply.ok();
	}

	/** 删除 TASK_IDS（逗号分隔）中自己暂存的任务及其子任务；有一个不能删时都不删 */
	static Reply delete(Request req) {
		Store s = req.store;
		List<Map<String, Object>> gone = new ArrayList<Map<String, Object>>();
		for (Object id : ids(req.param("TASK_IDS"))) {
			Map<String, Object> t = s.find("tasks", "TASK_ID", id.toString());
			if (t == null || !inList(s, t, req.userId(), "00E")) {
				throw new Reply.Fail("只能删除自己暂存的任务");
			}
			gone.add(t);
		}
		if (gone.isEmpty()) {
			throw new Reply.Fail("请选择要删除的任务!");
		}
		for (int i = 0; i < gone.size(); i++) {
			gone.addAll(s.filter("tasks", "PARENT_ID", Store.str(gone.get(i), "TASK_ID")));
		}
		s.list("tasks").removeAll(gone);
		return Reply.ok();
	}

	/**
	 * 首页的任务栏目（HomeApi，TYPE mission）：依次为类别 00A … 00H，每栏一页。条目 user 为进度，time 为截止日期，
	 * attach 有附件为 "1"，vo:{type 类别, missionState 状态码}
	 */
	static List<Map<String, Object>> home(Request req) {
		List<Map<String, Object>> modules = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < SECTIONS.size(); i++) {
			String type = "00" + (char) ('A' + i);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : Reply.pageOf(tasks(req, type), req)) {
				items.add(HomeApi.item(Store.str(t, "TASK_ID"), Store.str(t, "TASK_TITLE"), Store.str(t, "PERCENTAGE"),
						Store.str(t, "END_TIME"), FileApi.attachments(req, Store.str(t, "OBJECT_ID")).isEmpty() ? "0" : "1",
						Store.row("type", type, "missionState", Store.str(t, "STATE"))));
			}
			modules.add(Store.row(SECTIONS.get(i), items));
		}
		return modules;
	}
}
