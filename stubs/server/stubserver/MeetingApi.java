package stubserver;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 会议区域（MeetingClient）：会议周视图、查询、详情、预定与修改、删除、参会回复。种子表：
 * meetingRooms（会议室：M_ROOM_ID、ORG_ID、M_ROOM_NAME）；
 * meetings（会议：MEETING_ID、ORG_ID、MEET_TITLE、MEET_CONTENT、MEET_DESC、M_ROOM_ID、MEET_DATE（yyyy-MM-dd，
 * 种子中可用 DAY：相对今天的天数）、IS_REPEAT（1 时从 MEET_DATE 到 REPEAT_DATE 每天都开）、MEET_START_TIME、
 * MEET_END_TIME（HH:mm）、APPLY_ID（预定人）、HOSTER_ID、MEET_PERSON（主持人）、RECORDER_ID、MEET_RECORDER（记录人）、
 * USER_IDS（参会人）、OBJECT_ID（附件组）、MEET_RECEIPT、REMIND_STATE、
 * ANSWERS（参会人的回复 [{USER_ID, IS_CONFIRM（1 参加 / 2 不参加）, MESSAGE（不参加的理由）}]））。
 */
public class MeetingApi {

	static final String[] WEEK_DAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	public static void register(Routes r) {
		r.add("/resources/meeting/meetList", MeetingApi::meetList);
		r.add("/resources/meeting/meetSearchList", MeetingApi::searchList);
		r.add("/resources/meeting/meetRoomList", MeetingApi::roomList);
		r.add("/resources/meeting/meetDetail", MeetingApi::detail);
		r.add("/resources/meeting/meetSave", MeetingApi::save);
		r.add("/resources/meeting/meetDelete", MeetingApi::delete);
		r.add("/resources/meeting/meetConfirm", MeetingApi::confirm);
	}

	/** 全部会议；种子中以 DAY 给出的日期此时换算成 MEET_DATE */
	static List<Map<String, Object>> meetings(Store s) {
		List<Map<String, Object>> all = s.list("meetings");
		for (Map<String, Object> m : all) {
			if (m.containsKey("DAY")) {
				m.put("MEET_DATE", LocalDate.now().plusDays(Long.parseLong(Store.str(m, "DAY"))).toString());
				m.remove("DAY");
			}
		}
		return all;
	}

	/** 会话用户能看到的会议（本单位的，或他参与的） */
	static List<Map<String, Object>> visible(Request req) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : meetings(req.store)) {
			if (Store.str(m, "ORG_ID").equals(req.orgId()) || mine(m, req.userId())) {
				res.add(m);
			}
		}
		return res;
	}

	/** 用户是会议的预定人、主持人、记录人或参会人 */
	static boolean mine(Map<String, Object> m, String userId) {
		return Store.str(m, "APPLY_ID").equals(userId) || Store.str(m, "HOSTER_ID").equals(userId)
				|| Store.str(m, "RECORDER_ID").equals(userId) || Store.items(m, "USER_IDS").contains(userId);
	}

	/** 会话用户今天要参加的会议数（首页未读数） */
	static int today(Request req) {
		int n = 0;
		for (Map<String, Object> m : visible(req)) {
			n += on(m, LocalDate.now().toString()) && Store.items(m, "USER_IDS").contains(req.userId()) ? 1 : 0;
		}
		return n;
	}

	static String lastDay(Map<String, Object> m) {
		return Store.str(m, "IS_REPEAT").equals("1") ? Store.str(m, "REPEAT_DATE") : Store.str(m, "MEET_DATE");
	}

	/** 会议在 day 这天开（重复会议在起止日期之间每天都开） */
	static boolean on(Map<String, Object> m, String day) {
		return Store.str(m, "MEET_DATE").compareTo(day) <= 0 && lastDay(m).compareTo(day) >= 0;
	}

	/** 列表行：MEETING_ID、MEET_TITLE、M_ROOM_NAME、MEET_DATE（day，为 null 时取开始日期）、时间、APPLY_PERSON、IS_USER_SELF */
	static Map<String, String> row(Request req, Map<String, Object> m, String day) {
		Map<String, String> row = Store.pick(m, "MEETING_ID", "MEET_TITLE", "MEET_DATE", "MEET_START_TIME", "MEET_END_TIME");
		row.put("M_ROOM_NAME", roomName(req.store, m));
		row.put("MEET_DATE", day != null ? day : row.get("MEET_DATE"));
		row.put("APPLY_PERSON", req.store.userName(Store.str(m, "APPLY_ID")));
		row.put("IS_USER_SELF", mine(m, req.userId()) ? "ok" : "no");
		return row;
	}

	static String roomName(Store s, Map<String, Object> m) {
		return Store.str(s.find("meetingRooms", "M_ROOM_ID", Store.str(m, "M_ROOM_ID")), "M_ROOM_NAME");
	}

	static LocalDate date(String s) {
		try {
			return LocalDate.parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	static LocalDate monday(LocalDate d) {
		return d.minusDays(d.getDayOfWeek().getValue() - 1);
	}

	/**
	 * 一周七天（数据中只有键 "0".."6"，星期一在前）：WEEK_DAY、MEET_DATE、HAS_MEET（当天会议数）、
	 * IS_TODAY（选中的一天为 "true"）、MEET_LIST（当天的会议，按开始时间）。
	 * NUM 为相对本周的周数（正数为以前的周）；选中的一天：MEET_DATE 在这周时为它，否则为第 IS_WEEK 天，
	 * 再否则本周为今天、其他周为星期一。
	 */
	static Reply meetList(Request req) {
		int num;
		try {
			num = Integer.parseInt(req.param("NUM").trim());
		} catch (NumberFormatException e) {
			return Reply.fail("周数参数错误");
		}
		LocalDate today = LocalDate.now();
		LocalDate mon = monday(today).minusWeeks(num);
		LocalDate asked = date(req.param("MEET_DATE"));
		int sel = asked != null && monday(asked).equals(mon) ? asked.getDayOfWeek().getValue() - 1 : -1;
		if (sel < 0) {
			sel = req.param("IS_WEEK").matches("[0-6]") ? Integer.parseInt(req.param("IS_WEEK"))
					: num == 0 ? today.getDayOfWeek().getValue() - 1 : 0;
		}
		List<Map<String, Object>> all = visible(req);
		Reply r = Reply.ok();
		for (int i = 0; i < 7; i++) {
			String day = mon.plusDays(i).toString();
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, Object> m : all) {
				if (on(m, day)) {
					list.add(row(req, m, day));
				}
			}
			list.sort(Comparator.comparing((Map<String, String> m) -> m.get("MEET_START_TIME")));
			r.put(String.valueOf(i), Store.row("WEEK_DAY", WEEK_DAYS[i], "MEET_DATE", day, "HAS_MEET",
					String.valueOf(list.size()), "IS_TODAY", String.valueOf(i == sel), "MEET_LIST", list));
		}
		return r;
	}

	/** 按主题查询（MEET_SEARCH 为主题中的文字，TYPE_SEARCH 为 "true" 时只查我的会议），新的在前，分页：MEET_LIST、NEXT_PAGE */
	static Reply searchList(Request req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> m : visible(req)) {
			if (Store.str(m, "MEET_TITLE").contains(req.param("MEET_SEARCH"))
					&& (!req.param("TYPE_SEARCH").equals("true") || mine(m, req.userId()))) {
				rows.add(row(req, m, null));
			}
		}
		rows.sort(Comparator.comparing((Map<String, String> m) -> m.get("MEET_DATE") + m.get("MEET_START_TIME")).reversed());
		return Reply.ok().page("MEET_LIST", rows, req);
	}

	/** 本单位的会议室：ROOM_LIST [{M_ROOM_ID, M_ROOM_NAME}] */
	static Reply roomList(Request req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> room : req.store.filter("meetingRooms", "ORG_ID", req.orgId())) {
			rows.add(Store.pick(room, "M_ROOM_ID", "M_ROOM_NAME"));
		}
		return Reply.ok().put("ROOM_LIST", rows);
	}

	/** 参数 MEETING_ID 指定的、会话用户能看到的会议，没有时失败 */
	static Map<String, Object> meeting(Request req) {
		for (Map<String, Object> m : visible(req)) {
			if (Store.str(m, "MEETING_ID").equals(req.param("MEETING_ID"))) {
				return m;
			}
		}
		throw new Reply.Fail("该会议不存在或已被删除");
	}

	static String names(Store s, List<Object> ids) {
		List<String> names = new ArrayList<String>();
		for (Object id : ids) {
			names.add(s.userName(id.toString()));
		}
		return String.join(",", names);
	}

	/** 参会人的回复，没有回复时为 null */
	@SuppressWarnings("unchecked")
	static Map<String, Object> answer(Map<String, Object> m, String userId) {
		for (Object a : Store.items(m, "ANSWERS")) {
			if (Store.str((Map<String, Object>) a, "USER_ID").equals(userId)) {
				return (Map<String, Object>) a;
			}
		}
		return null;
	}

	/**
	 * 会议详情。IS_DELETE 预定人为 "ok"；IS_CONFIRM 参会人未回复为 "no"，回复过为其回复，非参会人为 ""；
	 * MEET_CONFIRM_NAMES 参加的人，MEET_NO_CONFIRM_NAMES 不参加的人及理由；MEET_FILE_LIST 附件组 OBJECT_ID 中的文件
	 */
	@SuppressWarnings("unchecked")
	static Reply detail(Request req) {
		Store s = req.store;
		Map<String, Object> m = meeting(req);
		Reply r = Reply.ok();
		for (String k : new String[] { "MEETING_ID", "MEET_TITLE", "MEET_DATE", "MEET_START_TIME", "MEET_END_TIME",
				"MEET_PERSON", "MEET_RECORDER", "MEET_CONTENT", "MEET_DESC", "HOSTER_ID", "RECORDER_ID", "OBJECT_ID",
				"REMIND_STATE" }) {
			r.put(k, Store.str(m, k));
		}
		List<String> yes = new ArrayList<String>(), no = new ArrayList<String>();
		for (Object o : Store.items(m, "ANSWERS")) {
			Map<String, Object> a = (Map<String, Object>) o;
			String name = s.userName(Store.str(a, "USER_ID"));
			if (Store.str(a, "IS_CONFIRM").equals("1")) {
				yes.add(name);
			} else {
				no.add(name + "(" + Store.str(a, "MESSAGE") + ")");
			}
		}
		Map<String, Object> mine = answer(m, req.userId());
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		for (Map<String, String> f : FileApi.attachments(req, Store.str(m, "OBJECT_ID"))) {
			files.add(Store.row("MEET_FILE_ID", f.get("FILE_ID"), "MEET_FILE_TITLE", f.get("FILE_NAME"),
					"MEET_FILE_TYPE", f.get("FILE_TYPE"), "MEET_FILE_SIZE", f.get("FILE_SIZE"), "MEET_FILE_URL", f.get("FILE_URL")));
		}
		return r.put("M_ROOM_CODE", Store.str(m, "M_ROOM_ID"))
			.put("M_ROOM_NAME", roomName(s, m))
			.put("APPLY_NAME", s.userName(Store.str(m, "APPLY_ID")))
			.put("MEET_USERIDS", String.join(",", Store.items(m, "USER_IDS").stream().map(Object::toString).toList()))
			.put("MEET_USERS", names(s, Store.items(m, "USER_IDS")))
			.put("IS_DELETE", Store.str(m, "APPLY_ID").equals(req.userId()) ? "ok" : "no")
			.put("IS_CONFIRM", mine != null ? Store.str(mine, "IS_CONFIRM")
					: Store.items(m, "USER_IDS").contains(req.userId()) ? "no" : "")
			.put("MEET_CONFIRM_NAMES", String.join(",", yes))
			.put("MEET_NO_CONFIRM_NAMES", String.join(",", no))
			.put("MEET_FILE_LIST", files);
	}

	/**
	 * 预定（MEETING_ID 为空）或修改（仅预定人）会议。会议室须是本单位的且所选日期、时段未被其他会议占用。
	 * 应答 NUM（会议所在周相对本周的周数，正数为以前的周）与 MEET_DATE。
	 */
	static Reply save(Request req) {
		Store s = req.store;
		String id = req.param("MEETING_ID");
		Map<String, Object> m = id.length() == 0 ? null : meeting(req);
		if (m != null && !Store.str(m, "APPLY_ID").equals(req.userId())) {
			return Reply.fail("只有预定人才能修改该会议");
		}
		String title = req.required("MEET_TITLE", "会议主题不能为空");
		String roomId = req.required("M_ROOM_CODE", "请选择会议室");
		Map<String, Object> room = s.find("meetingRooms", "M_ROOM_ID", roomId);
		if (room == null || !Store.str(room, "ORG_ID").equals(req.orgId())) {
			return Reply.fail("该会议室不存在");
		}
		LocalDate start = date(req.param("MEET_DATE"));
		boolean repeat = req.param("IS_REPEAT").equals("1");
		LocalDate end = repeat ? date(req.param("REPEAT_DATE")) : start;
		if (start == null || end == null) {
			return Reply.fail(start == null ? "会议日期格式错误" : "请选择重复结束日期");
		}
		if (end.isBefore(start)) {
			return Reply.fail("重复结束日期不能早于开始日期");
		}
		String from = req.param("MEET_START_TIME"), to = req.param("MEET_END_TIME");
		if (!from.matches("\\d\\d:\\d\\d(:00)?") || !to.matches("\\d\\d:\\d\\d(:00)?") || from.compareTo(to) > 0) {
			return Reply.fail("会议时间错误");
		}
		from = from.substring(0, 5);
		to = to.substring(0, 5);
		List<Object> ids = new ArrayList<Object>();
		for (String u : req.required("MEET_ALL_STAFF", "会议参加人不能为空").split(",")) {
			if (s.user(u.trim()) == null) {
				return Reply.fail("参会人不存在");
			}
			ids.add(u.trim());
		}
		String host = req.required("HOSTER_ID", "会议主持人不能为空");
		for (Map<String, Object> o : meetings(s)) {
			if (o != m && Store.str(o, "M_ROOM_ID").equals(roomId) && Store.str(o, "MEET_DATE").compareTo(end.toString()) <= 0
					&& lastDay(o).compareTo(start.toString()) >= 0 && Store.str(o, "MEET_START_TIME").compareTo(to) < 0
					&& from.compareTo(Store.str(o, "MEET_END_TIME")) < 0) {
				return Reply.fail("该会议室在所选时段已被预定：" + Store.str(o, "MEET_TITLE"));
			}
		}
		if (m == null) {
			m = Store.row("MEETING_ID", Store.newId(), "ORG_ID", req.orgId(), "APPLY_ID", req.userId());
			s.list("meetings").add(m);
		}
		m.put("MEET_TITLE", title);
		m.put("MEET_CONTENT", req.param("MEET_CONTENT").trim().length() == 0 ? title : req.param("MEET_CONTENT"));
		m.put("M_ROOM_ID", roomId);
		m.put("MEET_DATE", start.toString());
		m.put("IS_REPEAT", repeat ? "1" : "0");
		m.put("REPEAT_DATE", repeat ? end.toString() : "");
		m.put("MEET_START_TIME", from);
		m.put("MEET_END_TIME", to);
		m.put("USER_IDS", ids);
		m.put("HOSTER_ID", host);
		m.put("RECORDER_ID", req.param("RECORDER_ID"));
		for (String k : new String[] { "MEET_PERSON", "MEET_RECORDER", "MEET_DESC", "MEET_RECEIPT", "REMIND_STATE" }) {
			m.put(k, req.param(k));
		}
		m.put("OBJECT_ID", req.param("OBJECT_TEMP_ID"));
		Store.items(m, "ANSWERS").removeIf(a -> !ids.contains(((Map<?, ?>) a).get("USER_ID")));
		return Reply.ok().put("NUM", String.valueOf(ChronoUnit.WEEKS.between(monday(start), monday(LocalDate.now()))))
			.put("MEET_DATE", start.toString());
	}

	/** 删除会议（仅预定人） */
	static Reply delete(Request req) {
		Map<String, Object> m = meeting(req);
		if (!Store.str(m, "APPLY_ID").equals(req.userId())) {
			return Reply.fail("只有预定人才能删除该会议");
		}
		req.store.list("meetings").remove(m);
		return Reply.ok();
	}

	/** 参会人回复：IS_CONFIRM 1 参加 / 2 不参加（MESSAGE 为理由，必填），每人只回复一次 */
	static Reply confirm(Request req) {
		Map<String, Object> m = meeting(req);
		String confirm = req.param("IS_CONFIRM");
		if (!Store.items(m, "USER_IDS").contains(req.userId())) {
			return Reply.fail("您不是该会议的参会人");
		}
		if (answer(m, req.userId()) != null) {
			return Reply.fail("您已回复过该会议");
		}
		if (!confirm.equals("1") && !confirm.equals("2")) {
			return Reply.fail("确认状态参数错误");
		}
		String msg = confirm.equals("2") ? req.required("MESSAGE", "请填写不参加的理由") : "";
		Store.items(m, "ANSWERS").add(Store.row("USER_ID", req.userId(), "IS_CONFIRM", confirm, "MESSAGE", msg));
		return Reply.ok();
	}
}
