package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 工作计划区域（WorkplanClient）：按箱和类型列计划、写（发送或存草稿）、修改、查看、审核、删除、评论、由计划生成总结汇报、
 * 计划规则要求写的计划（未写计划）以及规则的提交情况（未提交计划）；首页的计划栏目见 home。与汇报（ReportApi）同构。
 * 表 plans，每份计划一行：
 * PLAN_ID、USER_ID（计划人）、STATE（"00A" 已发送 / "00B" 草稿 / "00E" 规则要求而尚未写）、PLAN_TITLE、
 * PLAN_TYPE（"00A" 日 / "00B" 周 / "00C" 月 / "00D" 季 / "00E" 年 / "00F" 其他）、DISPLAY_TIME（显示的日期或期间）、
 * START_TIME、END_TIME（yyyy-MM-dd）、PY_IDS（批阅人 id 列表）、COPY_IDS（抄送人 id 列表）、PLAN_CONTENT（纯文本）、
 * DETAILS（明细 [{PLAN_DETAIL, PLAN_TARGET}]）、OBJECT_ID（附件组，见 FileApi）、SUB_TIME（发送时间，草稿为最后保存时间）、
 * READ_IDS（已审核的批阅人、抄送人 id 列表，重新发送时清空）、RULE_ID（要求写它的规则，没有时为 ""）、
 * COMMENTS（[{USER_ID, COM_TIME, COM_CONTENT}]）。
 * 表 planRules，每条计划规则一行：RULE_ID、USER_ID（定规则的人，即所要求计划的批阅人）、USER_IDS（要写的人）、
 * PLAN_TITLE、PLAN_TYPE、DISPLAY_TIME、START_TIME、END_TIME、DEAD_LINE（截止日期）。
 * 规则要求某人写的计划在他第一次查看未写计划时生成（STATE "00E"），发送后即算他已提交。
 */
public class WorkplanApi {

	static final List<String> TYPES = List.of("00A", "00B", "00C", "00D", "00E", "00F");
	/** 首页计划栏目：栏目名、LIST_TYPE、SUB_TYPE */
	static final String[][] SECTIONS = { { "未审计划", "00B", "00C" }, { "未提交计划", "00B", "00E" },
			{ "已审计划", "00B", "00D" }, { "已发送", "00A", "00A" }, { "草稿箱", "00A", "00B" } };

	public static void register(Routes r) {
		r.add("/resources/plan/list", WorkplanApi::list);
		r.add("/resources/plan/view", WorkplanApi::view);
		r.add("/resources/plan/add", WorkplanApi::add);
		r.add("/resources/plan/delete", WorkplanApi::delete);
		r.add("/resources/plan/audit", WorkplanApi::audit);
		r.add("/resources/plan/create_report", WorkplanApi::createReport);
		r.add("/nma/mbe/plan_comment", WorkplanApi::comments);
		r.add("/nma/mbe/plan_comment_add", WorkplanApi::addComment);
		r.add("/nma/mbe/plan_not_write", WorkplanApi::notWrite);
		r.add("/nma/mbe/plan_not_sub_view", WorkplanApi::notSubView);
	}

	/** 会话用户看得到的计划 PLAN_ID（计划人；已发送的还有批阅人、抄送人），否则失败 */
	static Map<String, Object> visible(Request req, String planId) {
		Map<String, Object> p = req.store.find("plans", "PLAN_ID", planId);
		String uid = req.userId();
		if (p == null || !Store.str(p, "USER_ID").equals(uid) && !(Store.str(p, "STATE").equals("00A")
				&& (ReportApi.has(p, "PY_IDS", uid) || ReportApi.has(p, "COPY_IDS", uid)))) {
			throw new Reply.Fail("计划不存在或已被删除");
		}
		return p;
	}

	/** 会话用户自己的计划 PLAN_ID，否则失败 */
	static Map<String, Object> own(Request req, String planId) {
		Map<String, Object> p = visible(req, planId);
		if (!Store.str(p, "USER_ID").equals(req.userId())) {
			throw new Reply.Fail("只能操作自己的计划");
		}
		return p;
	}

	/** 规则 rule 要求写的人中已提交（done 为 true）或未提交的 */
	static List<Object> submitters(Store s, Map<String, Object> rule, boolean done) {
		List<Object> res = new ArrayList<Object>();
		for (Object uid : Store.items(rule, "USER_IDS")) {
			boolean sub = false;
			for (Map<String, Object> p : s.filter("plans", "RULE_ID", Store.str(rule, "RULE_ID"))) {
				sub |= Store.str(p, "USER_ID").equals(uid) && Store.str(p, "STATE").equals("00A");
			}
			if (sub == done) {
				res.add(uid);
			}
		}
		return res;
	}

	/**
	 * 会话用户 listType/subType 箱中类型为 planType（"00G" 全部）、标题含 word 的计划（列表行），新的在前：
	 * 00A/00A 已发送、00A/00B 草稿箱、00B/00C 未审计划、00B/00D 已审计划、00B/00E 我定的规则中尚有人未提交的（行即规则）
	 */
	static List<Map<String, String>> rows(Request req, String listType, String subType, String planType, String word) {
		Store s = req.store;
		String uid = req.userId();
		String box = listType + "/" + subType;
		if (!TYPES.contains(planType) && !planType.equals("00G")) {
			throw new Reply.Fail("计划类型错误");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (box.equals("00B/00E")) {
			for (Map<String, Object> rule : s.filter("planRules", "USER_ID", uid)) {
				int todo = submitters(s, rule, false).size();
				if (todo > 0 && (planType.equals("00G") || Store.str(rule, "PLAN_TYPE").equals(planType))
						&& Store.str(rule, "PLAN_TITLE").contains(word)) {
					Map<String, String> row = Store.pick(rule, "PLAN_TITLE", "PLAN_TYPE", "DEAD_LINE");
					row.put("PLAN_ID", Store.str(rule, "RULE_ID"));
					row.put("NOT_SUB_COUNT", String.valueOf(todo));
					row.put("SUB_COUNT", String.valueOf(Store.items(rule, "USER_IDS").size()));
					row.put("SUB_TIME", Store.str(rule, "DEAD_LINE"));
					row.put("CREATER_NAME", s.userName(uid));
					rows.add(row);
				}
			}
			return Store.newestFirst(rows, "SUB_TIME");
		}
		if (!List.of("00A/00A", "00A/00B", "00B/00C", "00B/00D").contains(box)) {
			throw new Reply.Fail("计划分类错误");
		}
		for (Map<String, Object> p : s.list("plans")) {
			String state = Store.str(p, "STATE");
			boolean in;
			if (box.startsWith("00A")) {
				in = Store.str(p, "USER_ID").equals(uid) && state.equals(subType);
			} else {
				in = state.equals("00A") && (ReportApi.has(p, "PY_IDS", uid) || ReportApi.has(p, "COPY_IDS", uid))
						&& ReportApi.has(p, "READ_IDS", uid) == box.endsWith("00D");
			}
			if (in && (planType.equals("00G") || Store.str(p, "PLAN_TYPE").equals(planType))
					&& Store.str(p, "PLAN_TITLE").contains(word)) {
				Map<String, String> row = Store.pick(p, "PLAN_ID", "PLAN_TITLE", "PLAN_TYPE", "SUB_TIME");
				row.put("CREATER_NAME", s.userName(Store.str(p, "USER_ID")));
				int read = 0;
				for (Object id : Store.items(p, "PY_IDS")) {
					read += ReportApi.has(p, "READ_IDS", id.toString()) ? 1 : 0;
				}
				row.put("PY_COUNT", String.valueOf(Store.items(p, "PY_IDS").size()));
				row.put("PY_READ_COUNT", String.valueOf(read));
				rows.add(row);
			}
		}
		return Store.newestFirst(rows, "SUB_TIME");
	}

	/** LIST_TYPE、SUB_TYPE、PLAN_TYPE、SEARCH_WORD 选出的计划，分页：PLAN_LIST、NEXT_PAGE */
	static Reply list(Request req) {
		return Reply.ok().page("PLAN_LIST", rows(req, req.param("LIST_TYPE"), req.param("SUB_TYPE"),
				req.param("PLAN_TYPE"), req.param("SEARCH_WORD").trim()), req);
	}

	/** 会话用户未审的计划数（未读计数 menu_office_plan） */
	static int unreviewed(Request req) {
		return rows(req, "00B", "00C", "00G", "").size();
	}

	/**
	 * 首页的计划栏目（HomeApi）：未审计划、未提交计划、已审计划、已发送、草稿箱，各取一页。
	 * 条目 {id 计划 id（未提交计划为规则 id）, title, user 计划人, time, attach 有附件为 "1", vo:{listType, subType, planType}}
	 */
	static List<Map<String, Object>> home(Request req) {
		List<Map<String, Object>> modules = new ArrayList<Map<String, Object>>();
		for (String[] sec : SECTIONS) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, String> p : Reply.pageOf(rows(req, sec[1], sec[2], "00G", ""), req)) {
				String objectId = Store.str(req.store.find("plans", "PLAN_ID", p.get("PLAN_ID")), "OBJECT_ID");
				items.add(HomeApi.item(p.get("PLAN_ID"), p.get("PLAN_TITLE"), p.get("CREATER_NAME"), p.get("SUB_TIME"),
						FileApi.attachments(req, objectId).isEmpty() ? "0" : "1",
						Store.row("listType", sec[1], "subType", sec[2], "planType", p.get("PLAN_TYPE"))));
			}
			modules.add(Store.row(sec[0], items));
		}
		return modules;
	}

	/** 计划 PLAN_ID 的全部内容（查看与编辑共用）：人员的 id 与姓名、明细 PLAN_DETAIL_LIST、附件 PLAN_FILE_LIST */
	static Reply view(Request req) {
		Store s = req.store;
		Map<String, Object> p = visible(req, req.required("PLAN_ID", "缺少计划id"));
		Reply res = Reply.ok();
		for (String k : new String[] { "PLAN_TITLE", "PLAN_TYPE", "DISPLAY_TIME", "START_TIME", "END_TIME",
				"PLAN_CONTENT", "SUB_TIME", "OBJECT_ID" }) {
			res.put(k, Store.str(p, k));
		}
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		for (Map<String, String> f : FileApi.attachments(req, Store.str(p, "OBJECT_ID"))) {
			files.add(Store.row("PLAN_FILE_ID", f.get("FILE_ID"), "PLAN_FILE_TITLE", f.get("FILE_NAME"),
					"PLAN_FILE_TYPE", f.get("FILE_TYPE"), "PLAN_FILE_SIZE", f.get("FILE_SIZE")));
		}
		return res.put("CREATER_NAME", s.userName(Store.str(p, "USER_ID")))
				.put("PY_USER_ID", String.join(",", Store.items(p, "PY_IDS").toArray(new String[0])))
				.put("PY_USER", ReportApi.names(s, Store.items(p, "PY_IDS")))
				.put("COPY_USER_ID", String.join(",", Store.items(p, "COPY_IDS").toArray(new String[0])))
				.put("COPY_USER", ReportApi.names(s, Store.items(p, "COPY_IDS")))
				.put("PLAN_DETAIL_LIST", Store.items(p, "DETAILS")).put("PLAN_FILE_LIST", files);
	}

	/**
	 * 写计划：PLAN_ID 为空时新建，否则改会话用户自己的计划；STATE "00A" 发送（要有批阅人，审核情况清空）、"00B" 存草稿。
	 * PLAN_DETAIL_LIST 是明细的 JSON，为空即没有明细。
	 */
	@SuppressWarnings("unchecked")
	static Reply add(Request req) throws Exception {
		Store s = req.store;
		String id = req.param("PLAN_ID").trim();
		Map<String, Object> p = id.length() == 0 ? Store.row("PLAN_ID", Store.newId(), "USER_ID", req.userId(),
				"READ_IDS", new ArrayList<Object>(), "RULE_ID", "", "COMMENTS", new ArrayList<Object>()) : own(req, id);
		String state = req.param("STATE");
		if (!state.equals("00A") && !state.equals("00B")) {
			return Reply.fail("计划状态错误");
		}
		if (!TYPES.contains(req.param("PLAN_TYPE"))) {
			return Reply.fail("计划类型错误");
		}
		List<Object> py = ReportApi.users(s, req.param("PY_IDS"), "批阅人不存在");
		if (state.equals("00A") && py.isEmpty()) {
			return Reply.fail("计划批阅人不能为空！");
		}
		String title = req.required("PLAN_TITLE", "请输入计划主题!");
		p.put("PLAN_CONTENT", req.required("PLAN_CONTENT", "请输入计划内容！"));
		p.put("PLAN_TITLE", title);
		for (String k : new String[] { "PLAN_TYPE", "DISPLAY_TIME", "START_TIME", "END_TIME", "OBJECT_ID" }) {
			p.put(k, req.param(k));
		}
		p.put("PY_IDS", py);
		p.put("COPY_IDS", ReportApi.users(s, req.param("COPY_IDS"), "抄送人不存在"));
		String details = req.param("PLAN_DETAIL_LIST").trim();
		p.put("DETAILS", details.length() == 0 ? new ArrayList<Object>() : new ObjectMapper().readValue(details, List.class));
		if (state.equals("00A")) {
			p.put("READ_IDS", new ArrayList<Object>());
		}
		p.put("STATE", state);
		p.put("SUB_TIME", Store.now());
		if (id.length() == 0) {
			s.list("plans").add(p);
		}
		return Reply.ok();
	}

	/** 删除会话用户自己的计划 PLAN_IDS（逗号分隔） */
	static Reply delete(Request req) {
		List<Map<String, Object>> gone = new ArrayList<Map<String, Object>>();
		for (String id : req.param("PLAN_IDS").split(",")) {
			gone.add(own(req, id.trim()));
		}
		req.store.list("plans").removeAll(gone);
		return Reply.ok();
	}

	/** 批阅人（抄送人）审核收到的计划 PLAN_ID */
	static Reply audit(Request req) {
		Map<String, Object> p = visible(req, req.required("PLAN_ID", "缺少计划id"));
		String uid = req.userId();
		if (!ReportApi.has(p, "PY_IDS", uid) && !ReportApi.has(p, "COPY_IDS", uid)) {
			return Reply.fail("您不是该计划的批阅人");
		}
		if (ReportApi.has(p, "READ_IDS", uid)) {
			return Reply.fail("该计划已审核");
		}
		Store.items(p, "READ_IDS").add(uid);
		return Reply.ok();
	}

	/**
	 * 由会话用户已发送的计划 PLAN_ID 生成总结汇报，放进他的汇报草稿箱（ReportApi 的 reports 表）：
	 * 主题、期间、批阅人、抄送人、内容与明细都取自计划，汇报类型按计划类型对应（00A..00F 为 "0".."5"）
	 */
	@SuppressWarnings("unchecked")
	static Reply createReport(Request req) {
		Map<String, Object> p = own(req, req.required("PLAN_ID", "缺少计划id"));
		if (!Store.str(p, "STATE").equals("00A")) {
			return Reply.fail("计划尚未发送，不能生成汇报");
		}
		List<Object> details = new ArrayList<Object>();
		for (Object o : Store.items(p, "DETAILS")) {
			Map<String, Object> d = (Map<String, Object>) o;
			details.add(Store.row("REPORT_DETAIL", Store.str(d, "PLAN_DETAIL"), "REPORT_TARGET", Store.str(d, "PLAN_TARGET")));
		}
		req.store.list("reports").add(Store.row("REPORT_ID", Store.newId(), "USER_ID", req.userId(), "STATE", "1",
				"REPORT_TITLE", Store.str(p, "PLAN_TITLE"),
				"REPORT_TYPE", String.valueOf(TYPES.indexOf(Store.str(p, "PLAN_TYPE"))),
				"DISPLAY_TIME", Store.str(p, "DISPLAY_TIME"), "START_TIME", Store.str(p, "START_TIME"),
				"END_TIME", Store.str(p, "END_TIME"), "PY_IDS", new ArrayList<Object>(Store.items(p, "PY_IDS")),
				"COPY_IDS", new ArrayList<Object>(Store.items(p, "COPY_IDS")),
				"REPORT_CONTENT", Store.str(p, "PLAN_CONTENT").replace("&", "&amp;").replace("<", "&lt;")
						.replace(">", "&gt;").replace("\n", "<br/>"),
				"DETAILS", details, "OBJECT_ID", "", "SUB_TIME", Store.now(), "READ_IDS", new ArrayList<Object>(),
				"RULE_ID", "", "COMMENTS", new ArrayList<Object>()));
		return Reply.ok();
	}

	static Reply comments(Request req) {
		return ReportApi.comments(visible(req, req.param("PLAN_ID")), req);
	}

	static Reply addComment(Request req) {
		return ReportApi.addComment(visible(req, req.param("PLAN_ID")), req, "PLAN_COMMENT_CONTENT");
	}

	/**
	 * 规则要求会话用户写而他尚未发送的计划（没有时先按规则生成）：REPORT_LIST（客户端读的键名如此）
	 * {PLAN_ID, PLAN_TITLE, RULE_CREATER}、NEXT_PAGE
	 */
	static Reply notWrite(Request req) {
		Store s = req.store;
		String uid = req.userId();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> rule : s.list("planRules")) {
			if (!ReportApi.has(rule, "USER_IDS", uid)) {
				continue;
			}
			Map<String, Object> p = null;
			for (Map<String, Object> x : s.filter("plans", "RULE_ID", Store.str(rule, "RULE_ID"))) {
				p = Store.str(x, "USER_ID").equals(uid) ? x : p;
			}
			if (p == null) {
				p = Store.row("PLAN_ID", Store.newId(), "USER_ID", uid, "STATE", "00E", "PLAN_CONTENT", "",
						"PY_IDS", new ArrayList<Object>(List.of(Store.str(rule, "USER_ID"))), "COPY_IDS", new ArrayList<Object>(),
						"DETAILS", new ArrayList<Object>(), "OBJECT_ID", "", "SUB_TIME", Store.now(),
						"READ_IDS", new ArrayList<Object>(), "RULE_ID", Store.str(rule, "RULE_ID"), "COMMENTS", new ArrayList<Object>());
				for (String k : new String[] { "PLAN_TITLE", "PLAN_TYPE", "DISPLAY_TIME", "START_TIME", "END_TIME" }) {
					p.put(k, Store.str(rule, k));
				}
				s.list("plans").add(p);
			}
			if (!Store.str(p, "STATE").equals("00A")) {
				Map<String, String> row = Store.pick(p, "PLAN_ID", "PLAN_TITLE");
				row.put("RULE_CREATER", s.userName(Store.str(rule, "USER_ID")));
				rows.add(row);
			}
		}
		return Reply.ok().page("REPORT_LIST", rows, req);
	}

	/** 会话用户所定规则 RULEINFOM_ID 的提交情况：SUB_TIME（截止日期）、FINISH、NOT_FINISH（姓名，逗号分隔） */
	static Reply notSubView(Request req) {
		Map<String, Object> rule = req.store.find("planRules", "RULE_ID", req.param("RULEINFOM_ID"));
		if (rule == null || !Store.str(rule, "USER_ID").equals(req.userId())) {
			return Reply.fail("计划规则不存在或已被删除");
		}
		return Reply.ok().put("SUB_TIME", Store.str(rule, "DEAD_LINE"))
				.put("FINISH", ReportApi.names(req.store, submitters(req.store, rule, true)))
				.put("NOT_FINISH", ReportApi.names(req.store, submitters(req.store, rule, false)));
	}
}
