package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 汇报区域（ReportClient）：按箱和类型列汇报、写（提交或存草稿）、改草稿、查看、审阅或置为已阅、删除、评论、
 * 汇报规则要求写的汇报（未写汇报）以及规则的提交情况（未提交汇报）。
 * 表 reports，每份汇报一行：
 * REPORT_ID、USER_ID（撰写人）、STATE（"0" 已提交 / "1" 草稿 / "2" 规则要求而尚未写）、REPORT_TITLE、
 * REPORT_TYPE（"0" 日 / "1" 周 / "2" 月 / "3" 季 / "4" 年 / "5" 其他）、DISPLAY_TIME（显示的日期或期间）、
 * START_TIME、END_TIME（yyyy-MM-dd）、PY_IDS（审阅人 id 列表）、COPY_IDS（共享人 id 列表）、
 * REPORT_CONTENT（HTML）、DETAILS（明细 [{REPORT_DETAIL, REPORT_TARGET}]）、OBJECT_ID（附件组，见 FileApi）、
 * SUB_TIME（提交时间，草稿为最后保存时间，yyyy-MM-dd HH:mm:ss）、READ_IDS（已审阅或已阅的审阅人、共享人 id 列表）、
 * RULE_ID（要求写它的规则，没有时为 ""）、COMMENTS（[{USER_ID, COM_TIME, COM_CONTENT}]）。
 * 别处生成的汇报草稿（如由计划生成）就是一行 STATE "1"、READ_IDS 与 COMMENTS 为空列表、RULE_ID 为 "" 的行。
 * 表 reportRules，每条汇报规则一行：RULE_ID、USER_ID（定规则的人，即所要求汇报的审阅人）、USER_IDS（要写的人）、
 * REPORT_TITLE、REPORT_TYPE、DISPLAY_TIME、START_TIME、END_TIME、DEAD_LINE（截止日期）。
 * 规则要求某人写的汇报在他第一次查看未写汇报时生成（STATE "2"），提交后即算他已提交。
 */
public class ReportApi {

	static final List<String> TYPES = List.of("0", "1", "2", "3", "4", "5");

	public static void register(Routes r) {
		r.add("/resources/report/report_list", ReportApi::list);
		r.add("/resources/report/report_view", ReportApi::view);
		r.add("/resources/report/add", ReportApi::add);
		r.add("/resources/report/report_del", ReportApi::delete);
		r.add("/resources/report/report_check", ReportApi::check);
		r.add("/nma/mbe/report_comment", ReportApi::comments);
		r.add("/nma/mbe/report_comment_add", ReportApi::addComment);
		r.add("/nma/mbe/report_not_write", ReportApi::notWrite);
		r.add("/nma/mbe/report_not_sub_view", ReportApi::notSubView);
	}

	static boolean has(Map<String, Object> row, String key, String userId) {
		return Store.items(row, key).contains(userId);
	}

	/** 会话用户看得到的汇报 REPORT_ID（撰写人；已提交的还有审阅人、共享人），否则失败 */
	static Map<String, Object> visible(Request req, String reportId) {
		Map<String, Object> r = req.store.find("reports", "REPORT_ID", reportId);
		String uid = req.userId();
		if (r == null || !Store.str(r, "USER_ID").equals(uid)
				&& !(Store.str(r, "STATE").equals("0") && (has(r, "PY_IDS", uid) || has(r, "COPY_IDS", uid)))) {
			throw new Reply.Fail("汇报不存在或已被删除");
		}
		return r;
	}

	/** 逗号分隔的 id 对应的姓名，逗号分隔 */
	static String names(Store s, List<Object> ids) {
		List<String> res = new ArrayList<String>();
		for (Object id : ids) {
			res.add(s.userName(id.toString()));
		}
		return String.join(",", res);
	}

	/** 规则 rule 要求写的人中已提交（done 为 true）或未提交的 */
	static List<Object> submitters(Store s, Map<String, Object> rule, boolean done) {
		List<Object> res = new ArrayList<Object>();
		for (Object uid : Store.items(rule, "USER_IDS")) {
			boolean sub = false;
			for (Map<String, Object> r : s.filter("reports", "RULE_ID", Store.str(rule, "RULE_ID"))) {
				sub |= Store.str(r, "USER_ID").equals(uid) && Store.str(r, "STATE").equals("0");
			}
			if (sub == done) {
				res.add(uid);
			}
		}
		return res;
	}

	/** 列表：LIST_TYPE/SUB_TYPE 箱中类型为 REPORT_TYPE、标题含 SEARCH_WORD 的汇报，REPORT_LIST、NEXT_PAGE */
	static Reply list(Request req) {
		return Reply.ok().page("REPORT_LIST", rows(req, req.param("LIST_TYPE") + "/" + req.param("SUB_TYPE"),
				req.param("REPORT_TYPE"), req.param("SEARCH_WORD").trim()), req);
	}

	/**
	 * 会话用户 box（LIST_TYPE/SUB_TYPE）箱中类型为 type（"6" 全部）、标题含 word 的汇报，新的在前：
	 * 00A/00A 已发送、00A/00B 草稿箱、00B/00C 未审阅、00B/00D 已审阅、00B/00E 我定的规则中尚有人未提交的（行即规则）
	 */
	static List<Map<String, String>> rows(Request req, String box, String type, String word) {
		Store s = req.store;
		String uid = req.userId();
		if (!TYPES.contains(type) && !type.equals("6")) {
			throw new Reply.Fail("汇报类型错误");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (box.equals("00B/00E")) {
			for (Map<String, Object> rule : s.filter("reportRules", "USER_ID", uid)) {
				int todo = submitters(s, rule, false).size();
				if (todo > 0 && (type.equals("6") || Store.str(rule, "REPORT_TYPE").equals(type))
						&& Store.str(rule, "REPORT_TITLE").contains(word)) {
					Map<String, String> row = Store.pick(rule, "REPORT_TITLE", "REPORT_TYPE", "DEAD_LINE");
					row.put("REPORT_ID", Store.str(rule, "RULE_ID"));
					row.put("NOT_SUB_COUNT", String.valueOf(todo));
					row.put("SUB_COUNT", String.valueOf(Store.items(rule, "USER_IDS").size()));
					row.put("SUB_TIME", Store.str(rule, "DEAD_LINE"));
					rows.add(row);
				}
			}
			return Store.newestFirst(rows, "SUB_TIME");
		}
		if (!List.of("00A/00A", "00A/00B", "00B/00C", "00B/00D").contains(box)) {
			throw new Reply.Fail("汇报分类错误");
		}
		for (Map<String, Object> r : s.list("reports")) {
			String state = Store.str(r, "STATE");
			boolean in;
			if (box.startsWith("00A")) {
				in = Store.str(r, "USER_ID").equals(uid) && state.equals(box.endsWith("00A") ? "0" : "1");
			} else {
				in = state.equals("0") && (has(r, "PY_IDS", uid) || has(r, "COPY_IDS", uid))
						&& has(r, "READ_IDS", uid) == box.endsWith("00D");
			}
			if (in && (type.equals("6") || Store.str(r, "REPORT_TYPE").equals(type))
					&& Store.str(r, "REPORT_TITLE").contains(word)) {
				Map<String, String> row = Store.pick(r, "REPORT_ID", "REPORT_TITLE", "REPORT_TYPE", "SUB_TIME");
				row.put("CREATER_NAME", s.userName(Store.str(r, "USER_ID")));
				int read = 0;
				for (Object id : Store.items(r, "PY_IDS")) {
					read += has(r, "READ_IDS", id.toString()) ? 1 : 0;
				}
				row.put("PY_COUNT", String.valueOf(Store.items(r, "PY_IDS").size()));
				row.put("PY_READ_COUNT", String.valueOf(read));
				rows.add(row);
			}
		}
		return Store.newestFirst(rows, "SUB_TIME");
	}

	/** 未审阅的收到汇报数（首页未读数 menu_office_report） */
	static int unreviewed(Request req) {
		return rows(req, "00B/00C", "6", "").size();
	}

	/**
	 * 首页的汇报栏目（HomeApi）：未审阅汇报、已审阅汇报、已发送、草稿箱，各取一页。
	 * 条目 {id 汇报 id, title, user 汇报人, time 提交时间, attach 有附件为 "1", vo:{listType, subType, reportType}}
	 */
	static List<Map<String, Object>> home(Request req) {
		List<Map<String, Object>> modules = new ArrayList<Map<String, Object>>();
		for (String[] sec : new String[][] { { "未审阅汇报", "00B/00C" }, { "已审阅汇报", "00B/00D" }, { "已发送", "00A/00A" },
				{ "草稿箱", "00A/00B" } }) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, String> r : Reply.pageOf(rows(req, sec[1], "6", ""), req)) {
				items.add(HomeApi.item(r.get("REPORT_ID"), r.get("REPORT_TITLE"), r.get("CREATER_NAME"), r.get("SUB_TIME"),
						FileApi.attachments(req, Store.str(req.store.find("reports", "REPORT_ID", r.get("REPORT_ID")), "OBJECT_ID"))
								.isEmpty() ? "0" : "1",
						Store.row("listType", sec[1].substring(0, 3), "subType", sec[1].substring(4), "reportType", r.get("REPORT_TYPE"))));
			}
			modules.add(Store.row(sec[0], items));
		}
		return modules;
	}

	/** 汇报 REPORT_ID 的全部内容（查看与编辑共用）：人员的 id 与姓名、明细 REPORT_DETAIL_LIST、附件 REPORT_FILE_LIST */
	static Reply view(Request req) {
		Store s = req.store;
		Map<String, Object> r = visible(req, req.required("REPORT_ID", "缺少汇报id"));
		Reply res = Reply.ok();
		for (String k : new String[] { "REPORT_TITLE", "REPORT_TYPE", "DISPLAY_TIME", "START_TIME", "END_TIME",
				"REPORT_CONTENT", "SUB_TIME", "OBJECT_ID" }) {
			res.put(k, Store.str(r, k));
		}
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		for (Map<String, String> f : FileApi.attachments(req, Store.str(r, "OBJECT_ID"))) {
			files.add(Store.row("REPORT_FILE_ID", f.get("FILE_ID"), "REPORT_FILE_TITLE", f.get("FILE_NAME"),
					"REPORT_FILE_TYPE", f.get("FILE_TYPE"), "REPORT_FILE_SIZE", f.get("FILE_SIZE"), "REPORT_FILE_URL", f.get("FILE_URL")));
		}
		return res.put("CREATER_NAME", s.userName(Store.str(r, "USER_ID")))
				.put("PY_USER_ID", String.join(",", Store.items(r, "PY_IDS").toArray(new String[0])))
				.put("PY_USER", names(s, Store.items(r, "PY_IDS")))
				.put("COPY_USER_ID", String.join(",", Store.items(r, "COPY_IDS").toArray(new String[0])))
				.put("COPY_USER", names(s, Store.items(r, "COPY_IDS")))
				.put("REPORT_DETAIL_LIST", Store.items(r, "DETAILS")).put("REPORT_FILE_LIST", files);
	}

	/** 逗号分隔的用户 id（去掉空项和重复），有不存在的用户时失败 */
	static List<Object> users(Store s, String ids, String msg) {
		Set<Object> res = new LinkedHashSet<Object>();
		for (String id : ids.split(",")) {
			if (id.trim().length() > 0) {
				if (s.user(id.trim()) == null) {
					throw new Reply.Fail(msg);
				}
				res.add(id.trim());
			}
		}
		return new ArrayList<Object>(res);
	}

	/**
	 * 写汇报：REPORT_ID 为空时新建，否则改会话用户的草稿或未写汇报；STATE "0" 提交（要有审阅人）、"1" 存草稿。
	 * 正文是纯文本，存为 HTML；REPORT_DETAIL_LIST 为空时明细不变。
	 */
	@SuppressWarnings("unchecked")
	static Reply add(Request req) throws Exception {
		Store s = req.store;
		String id = req.param("REPORT_ID").trim();
		Map<String, Object> r;
		if (id.length() == 0) {
			r = Store.row("REPORT_ID", Store.newId(), "USER_ID", req.userId(), "DETAILS", new ArrayList<Object>(),
					"READ_IDS", new ArrayList<Object>(), "RULE_ID", "", "COMMENTS", new ArrayList<Object>());
		} else {
			r = visible(req, id);
			if (!Store.str(r, "USER_ID").equals(req.userId()) || Store.str(r, "STATE").equals("0")) {
				return Reply.fail("已提交的汇报不能修改");
			}
		}
		String state = req.param("STATE");
		if (!state.equals("0") && !state.equals("1")) {
			return Reply.fail("汇报状态错误");
		}
		if (!TYPES.contains(req.param("REPORT_TYPE"))) {
			return Reply.fail("汇报类型错误");
		}
		List<Object> py = users(s, req.param("PY_IDS"), "审阅人不存在");
		if (state.equals("0") && py.isEmpty()) {
			return Reply.fail("汇报审核人不能为空！");
		}
		r.put("REPORT_TITLE", req.required("REPORT_TITLE", "请输入汇报主题!"));
		for (String k : new String[] { "REPORT_TYPE", "DISPLAY_TIME", "START_TIME", "END_TIME", "OBJECT_ID" }) {
			r.put(k, req.param(k));
		}
		r.put("REPORT_CONTENT", req.param("REPORT_CONTENT").replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\n", "<br/>"));
		r.put("PY_IDS", py);
		r.put("COPY_IDS", users(s, req.param("COPY_IDS"), "共享人不存在"));
		if (req.param("REPORT_DETAIL_LIST").trim().length() > 0) {
			r.put("DETAILS", new ObjectMapper().readValue(req.param("REPORT_DETAIL_LIST"), List.class));
		}
		r.put("STATE", state);
		r.put("SUB_TIME", Store.now());
		if (id.length() == 0) {
			s.list("reports").add(r);
		}
		return Reply.ok();
	}

	/** 删除会话用户自己的汇报 REPORT_IDS（逗号分隔） */
	static Reply delete(Request req) {
		List<Map<String, Object>> gone = new ArrayList<Map<String, Object>>();
		for (String id : req.param("REPORT_IDS").split(",")) {
			Map<String, Object> r = req.store.find("reports", "REPORT_ID", id.trim());
			if (r == null || !Store.str(r, "USER_ID").equals(req.userId())) {
				return Reply.fail("汇报不存在或已被删除");
			}
			gone.add(r);
		}
		req.store.list("reports").removeAll(gone);
		return Reply.ok();
	}

	/** 审阅人审阅（共享人置为已阅）收到的汇报 REPORT_ID */
	static Reply check(Request req) {
		Map<String, Object> r = visible(req, req.required("REPORT_ID", "缺少汇报id"));
		String uid = req.userId();
		if (!has(r, "PY_IDS", uid) && !has(r, "COPY_IDS", uid)) {
			return Reply.fail("您不是该汇报的审阅人");
		}
		if (has(r, "READ_IDS", uid)) {
			return Reply.fail("该汇报已审阅");
		}
		Store.items(r, "READ_IDS").add(uid);
		return Reply.ok();
	}

	static Reply comments(Request req) {
		return comments(visible(req, req.param("REPORT_ID")), req);
	}

	/** 汇报或计划 row 的评论，早的在前：COMMENT_LIST {COM_NAME, COM_TIME, COM_CONTENT}、NEXT_PAGE */
	@SuppressWarnings("unchecked")
	static Reply comments(Map<String, Object> row, Request req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Object o : Store.items(row, "COMMENTS")) {
			Map<String, Object> c = (Map<String, Object>) o;
			Map<String, String> r = Store.pick(c, "COM_TIME", "COM_CONTENT");
			r.put("COM_NAME", req.store.userName(Store.str(c, "USER_ID")));
			rows.add(r);
		}
		return Reply.ok().page("COMMENT_LIST", rows, req);
	}

	static Reply addComment(Request req) {
		return addComment(visible(req, req.param("REPORT_ID")), req, "REPORT_COMMENT_CONTENT");
	}

	/** 给汇报或计划 row 加一条评论，内容取自参数 key */
	static Reply addComment(Map<String, Object> row, Request req, String key) {
		Store.items(row, "COMMENTS").add(Store.row("USER_ID", req.userId(), "COM_TIME", Store.now(),
				"COM_CONTENT", req.required(key, "请输入评论内容!")));
		return Reply.ok();
	}

	/**
	 * 规则要求会话用户写而他尚未提交的汇报（没有时先按规则生成）：REPORT_LIST {REPORT_ID, REPORT_TITLE,
	 * RULE_CREATER}、NEXT_PAGE
	 */
	static Reply notWrite(Request req) {
		Store s = req.store;
		String uid = req.userId();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> rule : s.list("reportRules")) {
			if (!has(rule, "USER_IDS", uid)) {
				continue;
			}
			Map<String, Object> r = null;
			for (Map<String, Object> x : s.filter("reports", "RULE_ID", Store.str(rule, "RULE_ID"))) {
				r = Store.str(x, "USER_ID").equals(uid) ? x : r;
			}
			if (r == null) {
				r = Store.row("REPORT_ID", Store.newId(), "USER_ID", uid, "STATE", "2", "REPORT_CONTENT", "",
						"PY_IDS", new ArrayList<Object>(List.of(Store.str(rule, "USER_ID"))), "COPY_IDS", new ArrayList<Object>(),
						"DETAILS", new ArrayList<Object>(), "OBJECT_ID", "", "SUB_TIME", Store.now(),
						"READ_IDS", new ArrayList<Object>(), "RULE_ID", Store.str(rule, "RULE_ID"), "COMMENTS", new ArrayList<Object>());
				for (String k : new String[] { "REPORT_TITLE", "REPORT_TYPE", "DISPLAY_TIME", "START_TIME", "END_TIME" }) {
					r.put(k, Store.str(rule, k));
				}
				s.list("reports").add(r);
			}
			if (!Store.str(r, "STATE").equals("0")) {
				Map<String, String> row = Store.pick(r, "REPORT_ID", "REPORT_TITLE");
				row.put("RULE_CREATER", s.userName(Store.str(rule, "USER_ID")));
				rows.add(row);
			}
		}
		return Reply.ok().page("REPORT_LIST", rows, req);
	}

	/** 会话用户所定规则 RULEINFOM_ID 的提交情况：SUB_TIME（截止日期）、FINISH、NOT_FINISH（姓名，逗号分隔） */
	static Reply notSubView(Request req) {
		Map<String, Object> rule = req.store.find("reportRules", "RULE_ID", req.param("RULEINFOM_ID"));
		if (rule == null || !Store.str(rule, "USER_ID").equals(req.userId())) {
			return Reply.fail("汇报规则不存在或已被删除");
		}
		return Reply.ok().put("SUB_TIME", Store.str(rule, "DEAD_LINE"))
				.put("FINISH", names(req.store, submitters(req.store, rule, true)))
				.put("NOT_FINISH", names(req.store, submitters(req.store, rule, false)));
	}
}
