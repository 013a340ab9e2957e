package stubserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 日程区域（CalendarClient）：个人日程、领导日程、代理。种子表：
 * calendars（日程：CALENDAR_ID、USER_ID（所属人）、CREATOR_ID、CONTENT、STARTTIME / ENDTIME（yyyy-MM-dd HH:mm:ss；
 * 重复日程的 ENDTIME 是重复截止）、IMPORT（0 一般 / 1 重要）、REMIND_STATUS（重复：0 不重复 / 1 每天 / 2 每周 / 3 每月）、
 * REMIND_TIME（提前提醒分钟数））；calendarLeaders（日程安排中列出的领导：USER_ID，按表中顺序）；
 * calendarAgents（代理关系：USER_ID 代理人可为 MANDATORY_ID 委托人安排日程）。
 */
public class CalendarApi {

	static final String[] KEYS = { "CALENDAR_ID", "CONTENT", "STARTTIME", "ENDTIME", "IMPORT", "REMIND_STATUS", "REMIND_TIME" };
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public static void register(Routes r) {
		r.add("/resources/calendar/list", CalendarApi::list);
		r.add("/resources/calendar/save", CalendarApi::save);
		r.add("/resources/calendar/delete", CalendarApi::delete);
		r.add("/resources/calendar/detail", CalendarApi::detail);
		r.add("/resources/calendar/week_list", CalendarApi::weekList);
		r.add("/resources/calendar/agent_list", CalendarApi::agentList);
	}

	/** 本人的日程 SCHEDULE（按开始时间）；本人是他人的代理人时 AGENT_FLAG 为 00Y、AGENT_ID 为本人 id */
	static Reply list(Request req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> c : req.store.filter("calendars", "USER_ID", req.userId())) {
			rows.add(Store.pick(c, KEYS));
		}
		rows.sort((a, b) -> a.get("STARTTIME").compareTo(b.get("STARTTIME")));
		boolean agent = !req.store.filter("calendarAgents", "USER_ID", req.userId()).isEmpty();
		return Reply.ok().put("SCHEDULE", rows).put("AGENT_FLAG", agent ? "00Y" : "00N").put("AGENT_ID", agent ? req.userId() : "");
	}

	/** 新建（CALENDAR_ID 为空）或修改本人的日程；USER_ID 非空时为代理，须是本人的委托人 */
	static Reply save(Request req) {
		String owner = req.param("USER_ID").trim();
		if (owner.length() == 0) {
			owner = req.userId();
		} else if (!mandators(req).contains(owner)) {
			throw new Reply.Fail("您不能代理该用户安排日程");
		}
		String content = req.required("CONTENT", "日程内容不能为空");
		LocalDateTime start, end;
		try {
			start = LocalDateTime.parse(req.param("STARTTIME"), TIME);
			end = LocalDateTime.parse(req.param("ENDTIME"), TIME);
		} catch (Exception e) {
			throw new Reply.Fail("日程时间格式错误");
		}
		if (!end.isAfter(start)) {
			throw new Reply.Fail("结束时间须晚于开始时间");
		}
		if (!req.param("REMIND_STATUS").matches("[0-3]") || !req.param("IMPORT").matches("[01]")
				|| !req.param("REMIND_TIME").matches("\\d+")) {
			throw new Reply.Fail("日程重复方式、重要程度或提醒时间错误");
		}
		String id = req.param("CALENDAR_ID").trim();
		Map<String, Object> c;
		if (id.length() == 0) {
			c = Store.row("CALENDAR_ID", Store.newId(), "USER_ID", owner, "CREATOR_ID", req.userId());
			req.store.list("calendars").add(c);
		} else {
			c = own(req, owner);
		}
		c.put("CONTENT", content);
		c.put("STARTTIME", start.format(TIME));
		c.put("ENDTIME", end.format(TIME));
		for (String k : new String[] { "IMPORT", "REMIND_STATUS", "REMIND_TIME" }) {
			c.put(k, req.param(k));
		}
		return Reply.ok();
	}

	static Reply delete(Request req) {
		req.store.list("calendars").remove(own(req, req.userId()));
		return Reply.ok();
	}

	/** 本人的一条日程：CALENDAR */
	static Reply detail(Request req) {
		return Reply.ok().put("CALENDAR", Store.pick(own(req, req.userId()), KEYS));
	}

	/** 参数 CALENDAR_ID 指定的、属于 owner 的日程，没有时失败 */
	static Map<String, Object> own(Request req, String owner) {
		Map<String, Object> c = req.store.find("calendars", "CALENDAR_ID", req.required("CALENDAR_ID", "日程参数错误"));
		if (c == null || !Store.str(c, "USER_ID").equals(owner)) {
			throw new Reply.Fail("该日程不存在或已被删除");
		}
		return c;
	}

	/**
	 * 本单位领导在 DAY 这天的日程 CALENDAR_AGENT_DATE（按领导、时间排序），
	 * 以及 DAY 所在周（周一至周日）每天是否有领导日程 DATA_FLAG：[{日期: "1"/"0"}]
	 */
	static Reply weekList(Request req) {
		LocalDate day;
		try {
			day = LocalDate.parse(req.param("DAY"));
		} catch (Exception e) {
			throw new Reply.Fail("日期格式错误");
		}
		List<Map<String, Object>> leaders = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : req.store.list("calendarLeaders")) {
			Map<String, Object> u = req.store.user(Store.str(l, "USER_ID"));
			if (Store.str(u, "ORG_ID").equals(req.orgId())) {
				leaders.add(u);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : leaders) {
			List<Map<String, Object>> own = req.store.filter("calendars", "USER_ID", Store.str(u, "USER_ID"));
			own.sort((a, b) -> Store.str(a, "STARTTIME").substring(11).compareTo(Store.str(b, "STARTTIME").substring(11)));
			for (Map<String, Object> c : own) {
				if (occurs(c, day)) {
					rows.add(Store.row("PHOTO_URL", Store.str(u, "PHOTO_URL"), "USER_NAME", Store.str(u, "USER_NAME"),
							"CONTENT", Store.str(c, "CONTENT"), "STARTTIME", day + Store.str(c, "STARTTIME").substring(10),
							"ENDTIME", day + Store.str(c, "ENDTIME").substring(10)));
				}
			}
		}
		List<Map<String, Object>> flags = new ArrayList<Map<String, Object>>();
		for (LocalDate d = day.with(DayOfWeek.MONDAY); flags.size() < 7; d = d.plusDays(1)) {
			boolean has = false;
			for (Map<String, Object> u : leaders) {
				for (Map<String, Object> c : req.store.filter("calendars", "USER_ID", Store.str(u, "USER_ID"))) {
					has |= occurs(c, d);
				}
			}
			flags.add(Store.row(d.toString(), has ? "1" : "0"));
		}
		return Reply.ok().put("CALENDAR_AGENT_DATE", rows).put("DATA_FLAG", flags);
	}

	/** 日程 c 是否落在 day：不重复的看开始日；重复的在开始日至截止日之间，每天 / 同星期几 / 同一日 */
	static boolean occurs(Map<String, Object> c, LocalDate day) {
		LocalDate s = LocalDate.parse(Store.str(c, "STARTTIME").substring(0, 10));
		LocalDate e = LocalDate.parse(Store.str(c, "ENDTIME").substring(0, 10));
		String rule = Store.str(c, "REMIND_STATUS");
		if (rule.equals("0")) {
			return day.equals(s);
		}
		return !day.isBefore(s) && !day.isAfter(e) && (rule.equals("1") || rule.equals("2") && ChronoUnit.DAYS.between(s, day) % 7 == 0
				|| rule.equals("3") && s.getDayOfMonth() == day.getDayOfMonth());
	}

	/** 本人可代理的委托人 id */
	static List<String> mandators(Request req) {
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> a : req.store.filter("calendarAgents", "USER_ID", req.userId())) {
			ids.add(Store.str(a, "MANDATORY_ID"));
		}
		return ids;
	}

	/** 代理人 AGENT_ID（须为本人）的委托人 MANDATORY_LIST：[{MANDATORY_ID, MANDATORY_NAME}] */
	static Reply agentList(Request req) {
		if (!req.param("AGENT_ID").equals(req.userId())) {
			throw new Reply.Fail("代理人参数错误");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String id : mandators(req)) {
			rows.add(Store.row("MANDATORY_ID", id, "MANDATORY_NAME", req.store.userName(id)));
		}
		return Reply.ok().put("MANDATORY_LIST", rows);
	}
}
