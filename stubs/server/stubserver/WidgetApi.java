package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 桌面小部件、推送回执与应用中心区域（AppWidgetClient、MCIntentService、AppClient）。
 * 小部件的待办由公文、邮件、公告、会议区域的表算出（见 DocApi、MailApi、NoticeApi、MeetingApi）。
 * 表 pushTokens：USER_ID、DEVICE_TOKEN、TIME（每个用户一行）；pushReceipts：MESSAGE_ID、USER_ID、TIME。
 * 表 apps：APP_ID、CUSTOM_NAME、APP_DESCRIPTION、APP_MODE（"1" 网页 / "2" 安装包）、APP_VISON、CLIENT_PACKAGE_NAME、
 * TYPE（文件的内容类型）、CONTENT（网页或安装包的 Base64）、ICON（图标 PNG 的 Base64）；
 * 映射 appFavs：USER_ID -> [常用应用的 APP_ID，按位置]。
 */
public class WidgetApi {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void register(Routes r) {
		r.add("/resources/widget", WidgetApi::widget);
		r.open("/api/callback/epush/token", WidgetApi::token);
		r.open("/api/callback/epush/feedback", WidgetApi::feedback);
		r.add("/nma/mbe/app_list", WidgetApi::appList);
		r.add("/nma/mbe/myfav_applist_update", WidgetApi::favSave);
		r.open("/nma/mbe/app_file", req -> file(req, "CONTENT"));
		r.open("/nma/mbe/app_icon", req -> file(req, "ICON"));
	}

	/**
	 * 会话用户（USERID、ORGID 须是他和他的单位）今天的待办，新的在前：WIDGETLIST [{id, type, title, issuer, time, taskId}]，
	 * type：docIn / docOut 待办收文、发文（taskId 为他的任务），mail 收件箱未读邮件，eBulletin 未读公告，meeting 今天要参加的会议
	 */
	static Reply widget(Request req) {
		if (!req.param("USERID").equals(req.userId()) || !req.param("ORGID").equals(req.orgId())) {
			return Reply.fail("用户或单位参数错误");
		}
		Store s = req.store;
		String uid = req.userId();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (String[] kind : new String[][] { { "docIn", "00I" }, { "docOut", "00U" } }) {
			for (Map<String, String> d : DocApi.rows(s, uid, kind[1], "00D")) {
				items.add(item(d.get("DOC_ID"), kind[0], d.get("DOC_TITLE"), d.get("DOC_SENDER"), d.get("DOC_DATE"),
						d.get("TASK_ID")));
			}
		}
		for (Map<String, Object> m : s.filter("mails", "OWNER", uid)) {
			if (Store.str(m, "BOX").equals("AN") && Store.str(m, "READ_FLAG").equals("0")) {
				items.add(item(Store.str(m, "MAIL_ID"), "mail", Store.str(m, "MAIL_TITLE"), MailApi.sender(s, m),
						Store.str(m, "SEND_TIME"), ""));
			}
		}
		for (Map<String, Object> b : NoticeApi.visible(req, "")) {
			if (NoticeApi.readFlag(b, uid).equals("未读")) {
				items.add(item(Store.str(b, "BULLETIN_ID"), "eBulletin", Store.str(b, "BULLETIN_TITLE"),
						s.userName(Store.str(b, "SENDER_ID")), Store.str(b, "SEND_TIME"), ""));
			}
		}
		String today = LocalDate.now().toString();
		for (Map<String, Object> m : MeetingApi.visible(req)) {
			if (MeetingApi.on(m, today) && Store.items(m, "USER_IDS").contains(uid)) {
				items.add(item(Store.str(m, "MEETING_ID"), "meeting", Store.str(m, "MEET_TITLE"),
						s.userName(Store.str(m, "APPLY_ID")), today + " " + Store.str(m, "MEET_START_TIME"), ""));
			}
		}
		return Reply.ok().put("WIDGETLIST", Store.newestFirst(items, "time"));
	}

	static Map<String, Object> item(String id, String type, String title, String issuer, String time, String taskId) {
		return Store.row("id", id, "type", type, "title", title, "issuer", issuer, "time", time, "taskId", taskId);
	}

	/** 推送注册回执：用户 userId 的设备 deviceToken（替换他以前的） */
	static Reply token(Request req) {
		String uid = pushUser(req);
		String token = req.required("deviceToken", "设备标识不能为空");
		req.store.list("pushTokens").removeAll(req.store.filter("pushTokens", "USER_ID", uid));
		req.store.list("pushTokens").add(Store.row("USER_ID", uid, "DEVICE_TOKEN", token, "TIME", Store.now()));
		return Reply.ok();
	}

	/** 推送消息的送达回执：用户 userId 收到了消息 messageId */
	static Reply feedback(Request req) {
		String uid = pushUser(req);
		String mid = req.required("messageId", "消息标识不能为空");
		req.store.list("pushReceipts").add(Store.row("MESSAGE_ID", mid, "USER_ID", uid, "TIME", Store.now()));
		return Reply.ok();
	}

	static String pushUser(Request req) {
		String uid = req.param("userId");
		if (req.store.user(uid) == null) {
			throw new Reply.Fail("用户不存在");
		}
		return uid;
	}

	/**
	 * 应用中心（BELONG_TYPE 2 手机应用）：APP_LIST 全部应用（分页），MY_FAV_LIST 会话用户的常用应用（按位置）。
	 * 行：APP_ID、CUSTOM_NAME、APP_PIC（图标地址，客户端再接 &appId=）、APP_SIZE、APP_DESCRIPTION、APP_MODE、
	 * APP_URL（网页应用的地址）、APP_VISON、CLIENT_PACKAGE_NAME、CLENT_DOWN_URL（安装包的下载地址）
	 */
	static Reply appList(Request req) {
		if (!req.param("BELONG_TYPE").equals("2")) {
			return Reply.fail("应用类型参数错误");
		}
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (Map<String, Object> a : req.store.list("apps")) {
			all.add(app(req, a));
		}
		List<Map<String, String>> favs = new ArrayList<Map<String, String>>();
		for (Object id : favs(req)) {
			favs.add(app(req, req.store.find("apps", "APP_ID", id.toString())));
		}
		return Reply.ok().page("APP_LIST", all, req).put("MY_FAV_LIST", favs);
	}

	static Map<String, String> app(Request req, Map<String, Object> a) {
		Map<String, String> row = Store.pick(a, "APP_ID", "CUSTOM_NAME", "APP_DESCRIPTION", "APP_MODE", "APP_VISON",
				"CLIENT_PACKAGE_NAME");
		String file = req.url("/nma/mbe/app_file?appId=" + row.get("APP_ID"));
		boolean web = row.get("APP_MODE").equals("1");
		row.put("APP_PIC", req.url("/nma/mbe/app_icon?fileType=png"));
		row.put("APP_SIZE", FileApi.size(Base64.getMimeDecoder().decode(Store.str(a, "CONTENT")).length));
		row.put("APP_URL", web ? file : "");
		row.put("CLENT_DOWN_URL", web ? "" : file);
		return row;
	}

	static List<Object> favs(Request req) {
		return Store.items(req.store.map("appFavs"), req.userId());
	}

	/** 保存常用应用：MYAPPFAVLIST = {"APP_ID":"位置",…}（可为空对象） */
	@SuppressWarnings("unchecked")
	static Reply favSave(Request req) {
		Map<String, Object> list;
		try {
			list = MAPPER.readValue(req.required("MYAPPFAVLIST", "常用应用不能为空"), LinkedHashMap.class);
		} catch (Reply.Fail f) {
			throw f;
		} catch (Exception e) {
			return Reply.fail("常用应用格式错误");
		}
		List<String> ids = new ArrayList<String>(list.keySet());
		for (String id : ids) {
			if (req.store.find("apps", "APP_ID", id) == null) {
				return Reply.fail("应用不存在");
			}
		}
		ids.sort((a, b) -> Integer.compare(pos(list.get(a)), pos(list.get(b))));
		favs(req).clear();
		favs(req).addAll(ids);
		return Reply.ok();
	}

	static int pos(Object v) {
		try {
			return Integer.parseInt(String.valueOf(v));
		} catch (NumberFormatException e) {
			throw new Reply.Fail("常用应用位置错误");
		}
	}

	/** 应用的文件（不带会话的 GET）：网页或安装包（col CONTENT），或图标（col ICON） */
	static Reply file(Request req, String col) throws Exception {
		Map<String, Object> a = req.store.find("apps", "APP_ID", req.param("appId"));
		if (a == null) {
			return Reply.raw(404, "text/plain; charset=UTF-8", "应用不存在".getBytes("UTF-8"));
		}
		return Reply.raw(200, col.equals("ICON") ? "image/png" : Store.str(a, "TYPE"),
				Base64.getMimeDecoder().decode(Store.str(a, col)));
	}
}
