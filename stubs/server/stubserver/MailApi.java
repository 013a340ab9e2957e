package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 邮件区域：内部邮件（MailClient，/resources/mail/*）与外网邮箱（OutMailClient，/nma/mbe/netMail*）。
 * 表 mails，每行是某人某个邮箱里的一封邮件：发出时发件人得到一行已发（BN），每个主送、抄送人各得一行收件（AN），
 * 草稿（CN）只有发件人一行。列：MAIL_ID、OWNER、BOX、READ_FLAG（"0" 未读 / "1" 已读）、ADDRESSER（发件人，系统邮件为 ""）、
 * ADDRESSEE / COPY_PERSON（逗号分隔的用户 id）、MAIL_TITLE、MAIL_CONTENT（HTML）、SEND_TIME、MAIL_STEP（1 紧急 / 2 重要 /
 * 3 一般）、IS_RECEIPT、IS_SMS_SEND、IS_PUSH_MESSAGE、FILE_IDS（附件，files 表的 FILE_ID）。
 * 外网邮箱：outMailAccounts（MAIL_ACCOUNT_ID、OWNER 及 ACCOUNT_KEYS），outMailInbox（MAIL_INBOX_ID、MAIL_ACCOUNT_ID、
 * MESSAGE_SUBJECT、ADDRESSER、SEND_TIME、MESSAGE_CONTENT），outMailOutbox（MAIL_OUTBOX_ID、MAIL_ACCOUNT_ID、MESSAGE_TYPE、
 * MESSAGE_SUBJECT、ADDRESSES、SEND_TIME、MESSAGE_CONTENT）；外网邮件只来自外部（种子）。
 */
public class MailApi {

	static final String[] DETAIL_KEYS = { "MAIL_TITLE", "MAIL_CONTENT", "SEND_TIME", "ADDRESSER", "ADDRESSEE",
			"COPY_PERSON", "MAIL_STEP", "IS_RECEIPT", "IS_SMS_SEND", "IS_PUSH_MESSAGE" };
	static final String[] ACCOUNT_KEYS = { "MAIL_ACCOUNT_ID", "MAIL_ACCOUNT_NAME", "USER_ACCOUNT", "MAIL_ACCOUNT_SITE",
			"MAIL_ACCOUNT_STATE", "MAIL_SMS_STATE" };
	/** 外网邮箱类型：00A 189.cn、00B 163 … 00J hotmail */
	static final List<String> SITES = List.of("00A", "00B", "00C", "00D", "00E", "00F", "00G", "00H", "00I", "00J");

	public static void register(Routes r) {
		r.add("/resources/mail/list", MailApi::list);
		r.add("/resources/mail/detail", MailApi::detail);
		r.add("/resources/mail/delete", MailApi::delete);
		r.add("/resources/mail/add", MailApi::add);
		r.add("/nma/mbe/netMailAccount_list", MailApi::accountList);
		r.add("/nma/mbe/netMailAccount_detail", MailApi::accountDetail);
		r.add("/nma/mbe/netMailAccount_save", MailApi::accountSave);
		r.add("/nma/mbe/netMailAccount_delete", MailApi::accountDelete);
		r.add("/nma/mbe/netMailInbox_list", req -> boxList(req, "outMailInbox", "MAIL_INBOX_ID", "ADDRESSER"));
		r.add("/nma/mbe/netMailOutbox_list", req -> boxList(req, "outMailOutbox", "MAIL_OUTBOX_ID", "ADDRESSES"));
		r.add("/nma/mbe/netMailInbox_detail", req -> boxDetail(req, "outMailInbox", "MAIL_INBOX_ID", "ADDRESSER"));
		r.add("/nma/mbe/netMailOutbox_detail", req -> boxDetail(req, "outMailOutbox", "MAIL_OUTBOX_ID", "ADDRESSES"));
		r.add("/nma/mbe/netMailInbox_delete", req -> boxDelete(req, "outMailInbox", "MAIL_INBOX_ID"));
		r.add("/nma/mbe/netMailOutbox_delete", req -> boxDelete(req, "outMailOutbox", "MAIL_OUTBOX_ID"));
	}

	/** 会话用户的邮件 MAIL_ID，不是他的（或已删除）时失败 */
	static Map<String, Object> own(Request req, String mailId) {
		Map<String, Object> m = req.store.find("mails", "MAIL_ID", mailId);
		if (m == null || !Store.str(m, "OWNER").equals(req.userId())) {
			throw new Reply.Fail("邮件不存在或已被删除");
		}
		return m;
	}

	/** 发件人姓名，系统邮件为 "系统" */
	static String sender(Store s, Map<String, Object> m) {
		String id = Store.str(m, "ADDRESSER");
		return id.length() == 0 ? "系统" : s.userName(id);
	}

	/** 逗号分隔的用户 id 对应的姓名，逗号分隔 */
	static String names(Store s, String ids) {
		List<String> res = new ArrayList<String>();
		for (String id : ids(ids)) {
			res.add(s.userName(id));
		}
		return String.join(",", res);
	}

	/** 逗号分隔的 id（可带结尾逗号），去掉空项和重复 */
	static Set<String> ids(String ids) {
		Set<String> res = new LinkedHashSet<String>();
		for (String id : ids.split(",")) {
			if (id.trim().length() > 0) {
				res.add(id.trim());
			}
		}
		return res;
	}

	/** 会话用户邮箱 MAIL_TYPE（AN 收件箱 / BN 发件箱 / CN 草稿箱）中标题含 MAIL_TITLE 的邮件，新的在前：MAIL_LIST、NEXT_PAGE */
	static Reply list(Request req) {
		String box = req.param("MAIL_TYPE");
		if (!List.of("AN", "BN", "CN").contains(box)) {
			return Reply.fail("邮箱类型错误");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> m : req.store.filter("mails", "OWNER", req.userId())) {
			if (Store.str(m, "BOX").equals(box) && Store.str(m, "MAIL_TITLE").contains(req.param("MAIL_TITLE").trim())) {
				Map<String, String> row = Store.pick(m, "MAIL_ID", "MAIL_TITLE", "SEND_TIME", "READ_FLAG");
				row.put("SEND_USER_NAME", sender(req.store, m));
				row.put("ADDR_TEXT", names(req.store, Store.str(m, "ADDRESSEE")));
				rows.add(row);
			}
		}
		return Reply.ok().page("MAIL_LIST", Store.newestFirst(rows, "SEND_TIME"), req);
	}

	/** 一封邮件的详情与附件 MAIL_FILE_LIST（不论哪个邮箱，MAIL_TYPE 不必传）；收件读过即为已读 */
	static Reply detail(Request req) {
		Store s = req.store;
		Map<String, Object> m = own(req, req.param("MAIL_ID"));
		if (Store.str(m, "BOX").equals("AN")) {
			m.put("READ_FLAG", "1");
		}
		Reply r = Reply.ok();
		for (String k : DETAIL_KEYS) {
			r.put(k, Store.str(m, k));
		}
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		for (Object id : Store.items(m, "FILE_IDS")) {
			Map<String, Object> f = s.find("files", "FILE_ID", id.toString());
			if (f != null) {
				String type = FileApi.ext(Store.str(f, "FILE_NAME"), ".");
				files.add(Store.row("MAIL_FILE_ID", id, "MAIL_FILE_TITLE", Store.str(f, "FILE_NAME"), "MAIL_FILE_TYPE", type,
						"MAIL_FILE_SIZE", FileApi.size(Long.parseLong(Store.str(f, "FILE_SIZE"))),
						"MAIL_FILE_URL", req.url("/resources/file/download?fileId=" + id + "&fileType=" + type)));
			}
		}
		return r.put("SEND_USER_NAME", sender(s, m)).put("ADDR_TEXT", names(s, Store.str(m, "ADDRESSEE")))
				.put("COPY_TEXT", names(s, Store.str(m, "COPY_PERSON"))).put("MAIL_FILE_LIST", files);
	}

	/** 从会话用户的邮箱中删除 MAIL_IDS（逗号分隔）的邮件 */
	static Reply delete(Request req) {
		Set<String> ids = ids(req.param("MAIL_IDS"));
		if (!req.store.list("mails").removeIf(m -> Store.str(m, "OWNER").equals(req.userId())
				&& ids.contains(Store.str(m, "MAIL_ID")))) {
			return Reply.fail("邮件不存在或已被删除");
		}
		return Reply.ok();
	}

	/**
	 * 写邮件：MAIL_STATE 301 发送（MAIL_IS_SAVE 为 "1" 时发件人留一份已发，每个主送、抄送人收到一封未读）；
	 * 302、303 存草稿（MAIL_ID 是本人的草稿时改它，为空时新建）。附件为 FILES_ID（逗号分隔）。
	 */
	static Reply add(Request req) {
		Store s = req.store;
		String state = req.param("MAIL_STATE");
		Set<String> to = ids(req.param("ADDRESSEE"));
		Set<String> all = new LinkedHashSet<String>(to);
		all.addAll(ids(req.param("COPY_PERSON")));
		for (String id : all) {
			if (s.user(id) == null) {
				return Reply.fail("收件人不存在或已被删除");
			}
		}
		List<Object> files = new ArrayList<Object>(ids(req.param("FILES_ID")));
		Map<String, Object> mail = Store.row("ADDRESSER", req.userId(), "ADDRESSEE", String.join(",", to),
				"COPY_PERSON", String.join(",", ids(req.param("COPY_PERSON"))), "SEND_TIME", Store.now(), "FILE_IDS", files);
		for (String k : new String[] { "MAIL_TITLE", "MAIL_CONTENT", "MAIL_STEP", "IS_RECEIPT", "IS_SMS_SEND", "IS_PUSH_MESSAGE" }) {
			mail.put(k, req.param(k));
		}
		if (state.equals("301")) {
			if (to.isEmpty()) {
				return Reply.fail("请选择邮件主送人");
			}
			if (req.param("MAIL_IS_SAVE").equals("1")) {
				s.list("mails").add(copy(mail, req.userId(), "BN", "1"));
			}
			for (String id : all) {
				s.list("mails").add(copy(mail, id, "AN", "0"));
			}
		} else if (state.equals("302") || state.equals("303")) {
			String id = req.param("MAIL_ID");
			if (id.length() == 0) {
				s.list("mails").add(copy(mail, req.userId(), "CN", "1"));
			} else if (Store.str(own(req, id), "BOX").equals("CN")) {
				own(req, id).putAll(mail);
			} else {
				return Reply.fail("草稿不存在或已被删除");
			}
		} else {
			return Reply.fail("邮件状态参数错误");
		}
		return Reply.ok();
	}

	/** mail 放进 owner 的邮箱 box 的一行（新 MAIL_ID） */
	static Map<String, Object> copy(Map<String, Object> mail, String owner, String box, String read) {
		Map<String, Object> row = Store.row("MAIL_ID", Store.newId(), "OWNER", owner, "BOX", box, "READ_FLAG", read);
		row.putAll(mail);
		row.put("FILE_IDS", new ArrayList<Object>(Store.items(mail, "FILE_IDS")));
		return row;
	}

	/** 会话用户的外网邮箱账户，不是他的时失败 */
	static Map<String, Object> account(Request req, String accountId) {
		Map<String, Object> a = req.store.find("outMailAccounts", "MAIL_ACCOUNT_ID", accountId);
		if (a == null || !Store.str(a, "OWNER").equals(req.userId())) {
			throw new Reply.Fail("邮箱账户不存在或已被删除");
		}
		return a;
	}

	/** 会话用户的外网邮箱账户：MAIL_ACCOUNT_LIST */
	static Reply accountList(Request req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> a : req.store.filter("outMailAccounts", "OWNER", req.userId())) {
			rows.add(Store.pick(a, ACCOUNT_KEYS));
		}
		return Reply.ok().page("MAIL_ACCOUNT_LIST", rows, req);
	}

	static Reply accountDetail(Request req) {
		Map<String, Object> a = account(req, req.param("MAIL_ACCOUNT_ID"));
		Reply r = Reply.ok();
		for (String k : ACCOUNT_KEYS) {
			r.put(k, Store.str(a, k));
		}
		return r;
	}

	/** 新增（MAIL_ACCOUNT_ID 为空）或修改本人的外网邮箱账户；同一邮箱不能加两次 */
	static Reply accountSave(Request req) {
		String name = req.required("MAIL_ACCOUNT_NAME", "账户名称不能为空");
		String user = req.required("USER_ACCOUNT", "邮箱账号不能为空");
		String site = req.param("MAIL_ACCOUNT_SITE");
		String id = req.param("MAIL_ACCOUNT_ID");
		if (!SITES.contains(site)) {
			return Reply.fail("邮箱类型错误");
		}
		for (Map<String, Object> a : req.store.filter("outMailAccounts", "OWNER", req.userId())) {
			if (Store.str(a, "USER_ACCOUNT").equals(user) && Store.str(a, "MAIL_ACCOUNT_SITE").equals(site)
					&& !Store.str(a, "MAIL_ACCOUNT_ID").equals(id)) {
				return Reply.fail("该邮箱账户已存在");
			}
		}
		Map<String, Object> a = id.length() > 0 ? account(req, id) : Store.row("MAIL_ACCOUNT_ID", Store.newId(), "OWNER", req.userId());
		if (id.length() == 0) {
			req.store.list("outMailAccounts").add(a);
		}
		a.putAll(Store.row("MAIL_ACCOUNT_NAME", name, "USER_ACCOUNT", user, "MAIL_ACCOUNT_SITE", site,
				"MAIL_ACCOUNT_STATE", req.param("MAIL_ACCOUNT_STATE"), "MAIL_SMS_STATE", req.param("MAIL_SMS_STATE")));
		return Reply.ok();
	}

	/** 删除本人的外网邮箱账户 MAIL_ACCOUNT_IDS（逗号分隔）及其邮件 */
	static Reply accountDelete(Request req) {
		Set<String> ids = ids(req.param("MAIL_ACCOUNT_IDS"));
		if (!req.store.list("outMailAccounts").removeIf(a -> Store.str(a, "OWNER").equals(req.userId())
				&& ids.contains(Store.str(a, "MAIL_ACCOUNT_ID")))) {
			return Reply.fail("邮箱账户不存在或已被删除");
		}
		req.store.list("outMailInbox").removeIf(m -> ids.contains(Store.str(m, "MAIL_ACCOUNT_ID")));
		req.store.list("outMailOutbox").removeIf(m -> ids.contains(Store.str(m, "MAIL_ACCOUNT_ID")));
		return Reply.ok();
	}

	/**
	 * 本人账户 MAIL_ACCOUNT_ID 的收件箱或发件箱中主题含 MAIL_FUZZY_KEY 的邮件，新的在前：MAIL_LIST、NEXT_PAGE；
	 * 发件箱的 MASSAGE_TYPE（原样如此）非空时只取该类型的
	 */
	static Reply boxList(Request req, String table, String idKey, String personKey) {
		account(req, req.param("MAIL_ACCOUNT_ID"));
		String type = req.param("MASSAGE_TYPE");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> m : req.store.filter(table, "MAIL_ACCOUNT_ID", req.param("MAIL_ACCOUNT_ID"))) {
			if (Store.str(m, "MESSAGE_SUBJECT").contains(req.param("MAIL_FUZZY_KEY").trim())
					&& (type.length() == 0 || Store.str(m, "MESSAGE_TYPE").equals(type))) {
				rows.add(Store.pick(m, idKey, "MESSAGE_SUBJECT", personKey, "SEND_TIME"));
			}
		}
		return Reply.ok().page("MAIL_LIST", Store.newestFirst(rows, "SEND_TIME"), req);
	}

	/** 本人账户中的一封外网邮件 */
	static Reply boxDetail(Request req, String table, String idKey, String personKey) {
		Map<String, Object> m = req.store.find(table, idKey, req.param(idKey));
		if (m == null) {
			return Reply.fail("邮件不存在或已被删除");
		}
		account(req, Store.str(m, "MAIL_ACCOUNT_ID"));
		Reply r = Reply.ok();
		for (String k : new String[] { "MESSAGE_SUBJECT", personKey, "SEND_TIME", "MESSAGE_CONTENT" }) {
			r.put(k, Store.str(m, k));
		}
		return r;
	}

	/** 删除本人账户中的外网邮件，id 在参数 idKey+"S"（逗号分隔） */
	static Reply boxDelete(Request req, String table, String idKey) {
		Set<String> ids = ids(req.param(idKey + "S"));
		Set<String> mine = new LinkedHashSet<String>();
		for (Map<String, Object> a : req.store.filter("outMailAccounts", "OWNER", req.userId())) {
			mine.add(Store.str(a, "MAIL_ACCOUNT_ID"));
		}
		if (!req.store.list(table).removeIf(m -> mine.contains(Store.str(m, "MAIL_ACCOUNT_ID"))
				&& ids.contains(Store.str(m, idKey)))) {
			return Reply.fail("邮件不存在或已被删除");
		}
		return Reply.ok();
	}
}
