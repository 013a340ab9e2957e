package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 通知公告区域（NoticeClient、BulletinClient）与公告的评论（/resources/comment，BIZ_TYPE 1100）。种子表：
 * bulletinTypes（公告类别：TALK_TYPE_ID、ORG_ID、PARENT_ID（子类别的上级，顶级为 ""）、TALK_TYPE_NAME、IS_RELATION、
 * NEED_ATTACH、ALLOW_COMMENT（"1" 可评论）、PUBLISHER_IDS（可在该类别发布的人）、AUDITOR_IDS（审核人：别人在该类别发布的公告
 * 先待审核）；单位的党建专栏就是 id 等于该单位 PARTY_TYPE_ID 的类别）；
 * bulletins（公告：BULLETIN_ID、TALK_TYPE_ID、ORG_ID、BULLETIN_TITLE、SENDER_ID、SEND_TIME（yyyy-MM-dd HH:mm:ss）、
 * BULLETIN_CONTENT（HTML）、SCOPE_STATE（1 发布人所在部门 / 2 本单位 / 3 指定人员 USER_IDS）、READ_IDS（已读的人）、
 * CLICK_NUM（点击次数）、AUDIT_STATE（"" 无需审核 / 0 待审核 / 1 通过 / 2 不通过）、AUDITS（审核记录）、
 * OBJECT_ID（附件组，附件在 FileApi 的 files 表中）、COVER（封面图片的 Base64，党建专栏的封面由 cover 接口给出）、
 * SMS_KEY、PUSHMESSAGE_KEY）；comments（评论：COMMON_ID、BIZ_ID、BIZ_TYPE、USER_ID、COMMON_TIME、COMMON_CONTENT）。
 * 待审核和未通过的公告只有发布人和审核人看得到。
 */
public class NoticeApi {

	public static void register(Routes r) {
		r.add("/resources/ebulletin/typeList", NoticeApi::typeList);
		r.add("/resources/ebulletin/list", NoticeApi::list);
		r.add("/resources/ebulletin/view", NoticeApi::view);
		r.add("/resources/ebulletin/save", NoticeApi::save);
		r.add("/resources/ebulletin/audit", NoticeApi::audit);
		r.open("/resources/ebulletin/cover", NoticeApi::cover);
		r.add("/resources/comment/save", NoticeApi::saveComment);
		r.add("/resources/comment/list", NoticeApi::comments);
	}

	/** 公告 b 是否发给了用户 u（发布人总能看到自己的公告） */
	static boolean visible(Store s, Map<String, Object> b, Map<String, Object> u) {
		String uid = Store.str(u, "USER_ID");
		if (!Store.str(b, "ORG_ID").equals(Store.str(u, "ORG_ID"))) {
			return false;
		}
		if (Store.str(b, "SENDER_ID").equals(uid)) {
			return true;
		}
		String audit = Store.str(b, "AUDIT_STATE");
		if (audit.equals("0") || audit.equals("2")) {
			return auditor(s, b, uid);
		}
		String scope = Store.str(b, "SCOPE_STATE");
		if (scope.equals("3")) {
			return Store.items(b, "USER_IDS").contains(uid);
		}
		if (scope.equals("1")) {
			List<Object> senderDepts = Store.items(s.user(Store.str(b, "SENDER_ID")), "DEPT_IDS");
			for (Object d : Store.items(u, "DEPT_IDS")) {
				if (senderDepts.contains(d)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/** 发给会话用户的公告，新的在前；typeId 非空时只取该类别的 */
	static List<Map<String, Object>> visible(Request req, String typeId) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : req.store.list("bulletins")) {
			if ((typeId.length() == 0 || Store.str(b, "TALK_TYPE_ID").equals(typeId)) && visible(req.store, b, req.user())) {
				res.add(b);
			}
		}
		return Store.newestFirst(res, "SEND_TIME");
	}

	/** 阅读状态：用户读过为 "已读"，否则 "未读" */
	static String readFlag(Map<String, Object> b, String userId) {
		return Store.items(b, "READ_IDS").contains(userId) ? "已读" : "未读";
	}

	/** 会话用户未读的公告数；typeId 非空时只数该类别的 */
	static int unread(Request req, String typeId) {
		int n = 0;
		for (Map<String, Object> b : visible(req, typeId)) {
			n += readFlag(b, req.userId()).equals("未读") ? 1 : 0;
		}
		return n;
	}

	static Map<String, Object> type(Store s, Map<String, Object> b) {
		return s.find("bulletinTypes", "TALK_TYPE_ID", Store.str(b, "TALK_TYPE_ID"));
	}

	/** 用户 uid 是否是公告 b 所在类别的审核人 */
	static boolean auditor(Store s, Map<String, Object> b, String uid) {
		return Store.items(type(s, b), "AUDITOR_IDS").contains(uid);
	}

	/** 会话用户看得到的公告 id，否则失败 */
	static Map<String, Object> bulletin(Request req, String id) {
		Map<String, Object> b = req.store.find("bulletins", "BULLETIN_ID", id);
		if (b == null || !visible(req.store, b, req.user())) {
			throw new Reply.Fail("该公告不存在或已被删除");
		}
		return b;
	}

	/**
	 * 本单位的公告类别：TALK_LIST 为顶级类别，TALK_SUB 为 {上级id: [子类别]}。
	 * 行：TALK_TYPE_ID、TALK_TYPE_NAME（有未读时带“(未读数)”）、INFOCOUNT（未读数）、NEED_SEND_INFO（本人可发布为 "1"）、
	 * IS_RELATION、NEED_ATTACH
	 */
	@SuppressWarnings("unchecked")
	static Reply typeList(Request req) {
		List<Map<String, String>> top = new ArrayList<Map<String, String>>();
		Map<String, Object> sub = new LinkedHashMap<String, Object>();
		for (Map<String, Object> t : req.store.filter("bulletinTypes", "ORG_ID", req.orgId())) {
			int n = unread(req, Store.str(t, "TALK_TYPE_ID"));
			Map<String, String> row = Store.pick(t, "TALK_TYPE_ID", "TALK_TYPE_NAME", "IS_RELATION", "NEED_ATTACH");
			row.put("TALK_TYPE_NAME", row.get("TALK_TYPE_NAME") + (n > 0 ? "(" + n + ")" : ""));
			row.put("INFOCOUNT", String.valueOf(n));
			row.put("NEED_SEND_INFO", Store.items(t, "PUBLISHER_IDS").contains(req.userId()) ? "1" : "0");
			String parent = Store.str(t, "PARENT_ID");
			if (parent.length() == 0) {
				top.add(row);
			} else {
				((List<Object>) sub.computeIfAbsent(parent, k -> new ArrayList<Object>())).add(row);
			}
		}
		return Reply.ok().put("TALK_LIST", top).put("TALK_SUB", sub);
	}

	/**
	 * BULLETIN_TYPE 类别（空为全部）中标题含 BULLETIN_TITLE 的公告，分页：BULLETIN_ID、BULLETIN_TITLE、SEND_TIME、
	 * BULLETIN_SENDER（发布人姓名）、BULLETIN_STATE（未读 / 已读）、COVER_URL（封面地址，没有封面为 ""）
	 */
	static Reply list(Request req) {
		String title = req.param("BULLETIN_TITLE").trim();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> b : visible(req, req.param("BULLETIN_TYPE").trim())) {
			if (Store.str(b, "BULLETIN_TITLE").contains(title)) {
				Map<String, String> row = Store.pick(b, "BULLETIN_ID", "BULLETIN_TITLE", "SEND_TIME");
				row.put("BULLETIN_SENDER", req.store.userName(Store.str(b, "SENDER_ID")));
				row.put("BULLETIN_STATE", readFlag(b, req.userId()));
				row.put("COVER_URL", Store.str(b, "COVER").length() == 0 ? ""
						: req.url("/resources/ebulletin/cover?BULLETIN_ID=" + row.get("BULLETIN_ID")));
				rows.add(row);
			}
		}
		return Reply.ok().page("BULLETIN_LIST", rows, req);
	}

	/**
	 * 查看公告 BULLETIN_ID：记为会话用户已读，点击次数加一。回正文（BULLETIN_CONTENT，客户端读的是 BULLENIN_CONTENT，两个都给）、
	 * 发布人、范围与审核状态的文字、是否可评论（ALLOW_COMMENT）与可审核（AUDIT_RIGHT）、附件 INFO_FILE_LIST
	 */
	static Reply view(Request req) {
		Store s = req.store;
		Map<String, Object> b = bulletin(req, req.param("BULLETIN_ID"));
		if (!Store.items(b, "READ_IDS").contains(req.userId())) {
			Store.items(b, "READ_IDS").add(req.userId());
		}
		b.put("CLICK_NUM", String.valueOf(Integer.parseInt("0" + Store.str(b, "CLICK_NUM")) + 1));
		String scope = Store.str(b, "SCOPE_STATE");
		if (scope.equals("3")) {
			List<String> names = new ArrayList<String>();
			for (Object id : Store.items(b, "USER_IDS")) {
				names.add(s.userName(id.toString()));
			}
			scope = String.join("、", names);
		} else {
			scope = scope.equals("1") ? "本部门" : "本单位";
		}
		String audit = Store.str(b, "AUDIT_STATE");
		if (audit.equals("0")) {
			audit = "待审核";
		} else if (audit.length() > 0) {
			List<Object> audits = Store.items(b, "AUDITS");
			@SuppressWarnings("unchecked")
			Map<String, Object> last = (Map<String, Object>) audits.get(audits.size() - 1);
			audit = (audit.equals("1") ? "通过" : "不通过") + "（" + s.userName(Store.str(last, "USER_ID")) + "："
					+ Store.str(last, "AUDIT_CONTENT") + "）";
		}
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : FileApi.attachments(req, Store.str(b, "OBJECT_ID"))) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("INFO_FILE_ID", f.get("FILE_ID"));
			row.put("INFO_FILE_TITLE", f.get("FILE_NAME"));
			row.put("INFO_FILE_SIZE", f.get("FILE_SIZE"));
			row.put("INFO_FILE_URL", f.get("FILE_URL"));
			files.add(row);
		}
		return Reply.ok().put("BULLETIN_ID", Store.str(b, "BULLETIN_ID"))
			.put("BULLETIN_TITLE", Store.str(b, "BULLETIN_TITLE"))
			.put("SEND_TIME", Store.str(b, "SEND_TIME"))
			.put("SEND_PERSON", s.userName(Store.str(b, "SENDER_ID")))
			.put("SCOPE_STATE", scope)
			.put("CLICK_NUM", Store.str(b, "CLICK_NUM"))
			.put("BULLETIN_CONTENT", Store.str(b, "BULLETIN_CONTENT"))
			.put("BULLENIN_CONTENT", Store.str(b, "BULLETIN_CONTENT"))
			.put("AUDIT_STATE", audit)
			.put("AUDIT_RIGHT", Store.str(b, "AUDIT_STATE").equals("0") && auditor(s, b, req.userId()) ? "1" : "0")
			.put("ALLOW_COMMENT", Store.str(type(s, b), "ALLOW_COMMENT").equals("1") ? "1" : "0")
			.put("INFO_FILE_LIST", files);
	}

	/**
	 * 发布公告：BULLETIN_TITLE、BULLETIN_TYPE（本人可发布的类别，否则“不具备…”）、SCOPE_STATE（1/2/3，3 时 USER_IDS 为逗号分隔的
	 * 人员，可带尾随逗号）、BULLETIN_CONTENT（纯文本）、OBJECT_ID（附件组）、SMS_KEY、PUSHMESSAGE_KEY。回 BULLETIN_ID
	 */
	static Reply save(Request req) {
		String title = req.required("BULLETIN_TITLE", "公告标题不能为空");
		Map<String, Object> t = req.store.find("bulletinTypes", "TALK_TYPE_ID", req.required("BULLETIN_TYPE", "请选择发布类型"));
		if (t == null || !Store.str(t, "ORG_ID").equals(req.orgId())) {
			return Reply.fail("请选择发布类型");
		}
		if (!Store.items(t, "PUBLISHER_IDS").contains(req.userId())) {
			return Reply.fail("不具备“" + Store.str(t, "TALK_TYPE_NAME") + "”的发布权限，");
		}
		String scope = req.param("SCOPE_STATE");
		List<Object> users = new ArrayList<Object>();
		for (String id : req.param("USER_IDS").split(",")) {
			if (id.trim().length() > 0) {
				users.add(id.trim());
			}
		}
		if (!scope.equals("1") && !scope.equals("2") && !scope.equals("3")) {
			return Reply.fail("发布范围错误");
		}
		if (scope.equals("3") && users.isEmpty()) {
			return Reply.fail("自定义范围不能为空");
		}
		String content = req.required("BULLETIN_CONTENT", "公告内容不能为空");
		List<Object> auditors = Store.items(t, "AUDITOR_IDS");
		String id = Store.newId();
		req.store.list("bulletins").add(Store.row("BULLETIN_ID", id, "TALK_TYPE_ID", Store.str(t, "TALK_TYPE_ID"),
				"ORG_ID", req.orgId(), "BULLETIN_TITLE", title, "SENDER_ID", req.userId(), "SEND_TIME", Store.now(),
				"BULLETIN_CONTENT", "<p>" + content.replace("\n", "<br/>") + "</p>", "SCOPE_STATE", scope,
				"USER_IDS", scope.equals("3") ? users : new ArrayList<Object>(), "READ_IDS", new ArrayList<Object>(),
				"CLICK_NUM", "0", "AUDIT_STATE", auditors.isEmpty() || auditors.contains(req.userId()) ? "" : "0",
				"OBJECT_ID", req.param("OBJECT_ID"), "SMS_KEY", req.param("SMS_KEY"),
				"PUSHMESSAGE_KEY", req.param("PUSHMESSAGE_KEY")));
		return Reply.ok().put("BULLETIN_ID", id);
	}

	/** 审核人审核待审核的公告 BULLETIN_ID：AUDIT_STATE 1 通过 / 2 不通过，意见 AUDIT_CONTENT */
	static Reply audit(Request req) {
		Map<String, Object> b = bulletin(req, req.param("BULLETIN_ID"));
		String state = req.param("AUDIT_STATE");
		if (!auditor(req.store, b, req.userId())) {
			return Reply.fail("您没有审核该公告的权限");
		}
		if (!Store.str(b, "AUDIT_STATE").equals("0")) {
			return Reply.fail("该公告已审核过");
		}
		if (!state.equals("1") && !state.equals("2")) {
			return Reply.fail("审核结果错误");
		}
		String content = req.required("AUDIT_CONTENT", "请填写审核意见");
		b.put("AUDIT_STATE", state);
		Store.items(b, "AUDITS").add(Store.row("USER_ID", req.userId(), "AUDIT_STATE", state, "AUDIT_CONTENT", content,
				"AUDIT_TIME", Store.now()));
		return Reply.ok();
	}

	/** 公告 BULLETIN_ID 的封面图片（不带会话的 GET，回图片字节） */
	static Reply cover(Request req) throws Exception {
		Map<String, Object> b = req.store.find("bulletins", "BULLETIN_ID", req.param("BULLETIN_ID"));
		if (b == null || Store.str(b, "COVER").length() == 0) {
			return Reply.raw(404, "text/plain; charset=UTF-8", "封面不存在".getBytes("UTF-8"));
		}
		return Reply.raw(200, "image/png", Base64.getMimeDecoder().decode(Store.str(b, "COVER")));
	}

	/** 评论公告（BIZ_TYPE 1100，BIZ_ID 为公告 id，类别须可评论）：COMMON_CONTENT */
	static Reply saveComment(Request req) {
		if (!req.param("BIZ_TYPE").equals("1100")) {
			return Reply.fail("不支持的评论类型");
		}
		Map<String, Object> b = bulletin(req, req.param("BIZ_ID"));
		if (!Store.str(type(req.store, b), "ALLOW_COMMENT").equals("1")) {
			return Reply.fail("该公告不允许评论");
		}
		String content = req.required("COMMON_CONTENT", "请输入评论内容");
		req.store.list("comments").add(Store.row("COMMON_ID", Store.newId(), "BIZ_ID", Store.str(b, "BULLETIN_ID"),
				"BIZ_TYPE", "1100", "USER_ID", req.userId(), "COMMON_TIME", Store.now(), "COMMON_CONTENT", content));
		return Reply.ok();
	}

	/** 公告 BIZ_ID 的评论，新的在前，分页：COMMON_USER（评论人姓名）、COMMON_TIME、COMMON_CONTENT */
	static Reply comments(Request req) {
		String id = Store.str(bulletin(req, req.param("BIZ_ID")), "BULLETIN_ID");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> c : req.store.filter("comments", "BIZ_ID", id)) {
			Map<String, String> row = Store.pick(c, "COMMON_USER", "COMMON_TIME", "COMMON_CONTENT");
			row.put("COMMON_USER", req.store.userName(Store.str(c, "USER_ID")));
			rows.add(row);
		}
		return Reply.ok().page("COMMON_LIST", Store.newestFirst(rows, "COMMON_TIME"), req);
	}
}
