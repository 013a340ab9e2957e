package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 考勤、摇一摇签到与网页模块区域：一卡通考勤与消费（YjtClient）、摇一摇签到（ShakeClient）、EHR 页面（EhrActivity）、
 * 活动页面（DoingsActivity）、值班表与业务助手页面（DypbActivity、YxzsActivity，地址取配置 yw.url）。种子表：
 * attendance（打卡考勤，每人每天一行：USER_ID、YJTDATE（yyyy-MM-dd HH:mm）、YJTTYPE（000 正常 / 00A 迟到 / 00B 严重迟到 /
 * 00C 早退 / 00D 严重早退 / 00E 旷工 / 00L 请假）、YJTDESC、OT（加班小时）、ROT（核定加班小时））；
 * cards（一卡通：USER_ID、CARDNUMBE、BALANCE、RECORDS [{TRANSACTIONAMOUNT、CARDNAME（机具）、TRANSACTIONTIME}]）；
 * salaries（工资：USER_ID、MONTH、BASE、ALLOWANCE、FUND、TAX）；signPlaces（单位的签到地点：ORG_ID、NAME、LAT、LNG、
 * RADIUS（米））；shakeSigns（签到：USER_ID、SIGN_TIME、COORDINATE "纬度,经度"）；duties（值班：DUTY_DATE、SHIFT、USER_ID）；
 * activities（活动：ORG_ID、TITLE、TIME、PLACE、CONTENT）。
 */
public class AttendanceApi {

	/** 考勤汇总的键与记录的 YJTTYPE：正常、迟到、严重迟到、请假、早退、严重早退、旷工 */
	static final String[][] SUM = { { "S000", "000", "正常天数" }, { "S00A", "00A", "迟到" }, { "S00B", "00B", "严重迟到" },
			{ "S00C", "00L", "请假" }, { "S00D", "00C", "早退" }, { "S00E", "00D", "严重早退" }, { "S00H", "00E", "旷工天数" } };

	public static void register(Routes r) {
		r.add("/nma/yjt/manmAttendance", AttendanceApi::manager);
		r.add("/nma/yjt/perAttendance", AttendanceApi::personal);
		r.add("/nma/yjt/consumptionRecorde", AttendanceApi::consumption);
		r.add("/resources/attendance/sign", AttendanceApi::sign);
		r.add("/resources/attendance/list", AttendanceApi::signMonth);
		r.add("/resources/attendance/info", AttendanceApi::signDay);
		r.open("/ehr/", AttendanceApi::ehr);
		r.add("/pages/activity.html", AttendanceApi::activities);
		r.open("/doctorRotaMobile/personDuty/personDutyInfo.html", AttendanceApi::duties);
		r.open("/yxwx/yxwx/home!home.do", AttendanceApi::yxzs);
	}

	/** 参数 name 按 pattern 严格解析，不符时以“label格式不正确”失败 */
	static String date(Request req, String name, String pattern, String label) {
		String v = req.required(name, "缺少" + label);
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		try {
			f.parse(v);
		} catch (Exception e) {
			v = "";
		}
		if (v.length() != pattern.length()) {
			throw new Reply.Fail(label + "格式不正确");
		}
		return v;
	}

	/** 用户 uid 日期在 from..to（yyyy-MM-dd，含两端）之间的考勤记录，按日期排序 */
	static List<Map<String, Object>> days(Store s, String uid, String from, String to) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : s.filter("attendance", "USER_ID", uid)) {
			String d = Store.str(a, "YJTDATE").substring(0, 10);
			if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
				res.add(a);
			}
		}
		res.sort((x, y) -> Store.str(x, "YJTDATE").compareTo(Store.str(y, "YJTDATE")));
		return res;
	}

	/** 考勤记录的汇总：SUM 各项的次数，S00F 加班、S00G 核定加班的小时数 */
	static Map<String, Object> summary(List<Map<String, Object>> days) {
		Map<String, Object> res = Store.row();
		BigDecimal ot = BigDecimal.ZERO, rot = BigDecimal.ZERO;
		for (String[] k : SUM) {
			int n = 0;
			for (Map<String, Object> a : days) {
				n += Store.str(a, "YJTTYPE").equals(k[1]) ? 1 : 0;
			}
			res.put(k[0], String.valueOf(n));
		}
		for (Map<String, Object> a : days) {
			ot = ot.add(new BigDecimal(Store.str(a, "OT").isEmpty() ? "0" : Store.str(a, "OT")));
			rot = rot.add(new BigDecimal(Store.str(a, "ROT").isEmpty() ? "0" : Store.str(a, "ROT")));
		}
		res.put("S00F", ot.stripTrailingZeros().toPlainString());
		res.put("S00G", rot.stripTrailingZeros().toPlainString());
		return res;
	}

	/** 管理员考勤：本单位有考勤记录的每个人在 STARTTIME..ENDTIME 的汇总 */
	static Reply manager(Request req) {
		Map<String, Object> me = req.user();
		String rights = "," + Store.str(me, "RIGHTS") + ",";
		if (!rights.contains(",*,") && !rights.contains(",adminattend,")) {
			return Reply.fail("您没有考勤管理权限");
		}
		if (!req.param("LOGINPHONE").equals(Store.str(me, "USER_PHONE"))) {
			return Reply.fail("登录号码与当前用户不符");
		}
		String from = date(req, "STARTTIME", "yyyy-MM-dd", "开始日期"), to = date(req, "ENDTIME", "yyyy-MM-dd", "结束日期");
		if (from.compareTo(to) > 0) {
			return Reply.fail("开始日期不能大于结束日期");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : req.store.filter("users", "ORG_ID", req.orgId())) {
			List<Map<String, Object>> days = days(req.store, Store.str(u, "USER_ID"), from, to);
			if (!days.isEmpty()) {
				Map<String, Object> row = Store.row("USERNAME", Store.str(u, "USER_NAME"), "USERPHONE", Store.str(u, "USER_PHONE"));
				row.putAll(summary(days));
				rows.add(row);
			}
		}
		return Reply.ok().put("ATTENDANCE_LIST", rows);
	}

	/** 我的考勤：SEARCHTIME 月份的打卡记录（请假不是打卡，不列） */
	static Reply personal(Request req) {
		String month = date(req, "SEARCHTIME", "yyyy-MM", "查询月份");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> a : days(req.store, req.userId(), month + "-01", month + "-31")) {
			if (!Store.str(a, "YJTTYPE").equals("00L")) {
				rows.add(Store.pick(a, "YJTTYPE", "YJTDESC", "YJTDATE"));
			}
		}
		return Reply.ok().put("ATTENDANCE_LIST", rows);
	}

	/** 会话用户的一卡通，没有时失败 */
	static Map<String, Object> card(Store s, String uid) {
		Map<String, Object> c = s.find("cards", "USER_ID", uid);
		if (c == null) {
			throw new Reply.Fail("您尚未办理一卡通");
		}
		return c;
	}

	/** 一卡通的交易记录中时间以 prefix 开头的，从新到旧 */
	@SuppressWarnings("unchecked")
	static List<Map<String, String>> records(Map<String, Object> card, String prefix) {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		for (Object o : Store.items(card, "RECORDS")) {
			Map<String, Object> t = (Map<String, Object>) o;
			if (Store.str(t, "TRANSACTIONTIME").startsWith(prefix)) {
				Map<String, String> row = Store.pick(t, "TRANSACTIONAMOUNT", "CARDNAME", "TRANSACTIONTIME");
				row.put("CARDNUMBE", Store.str(card, "CARDNUMBE"));
				res.add(row);
			}
		}
		return Store.newestFirst(res, "TRANSACTIONTIME");
	}

	/** 个人消费：余额与 SEARCHTIME 月份的交易 */
	static Reply consumption(Request req) {
		String month = date(req, "SEARCHTIME", "yyyy-MM", "查询月份");
		Map<String, Object> c = card(req.store, req.userId());
		return Reply.ok().put("BALANCE", Store.str(c, "BALANCE")).put("CONSUMPTION_LIST", records(c, month));
	}

	/** 签到 s 是否在其人所在单位的签到地点范围内 */
	static boolean inPlace(Store s, Map<String, Object> sign) {
		Map<String, Object> p = s.find("signPlaces", "ORG_ID", Store.str(s.user(Store.str(sign, "USER_ID")), "ORG_ID"));
		String[] c = Store.str(sign, "COORDINATE").split(",");
		double la1 = Math.toRadians(Double.parseDouble(c[0])), la2 = Math.toRadians(Double.parseDouble(Store.str(p, "LAT")));
		double dl = Math.toRadians(Double.parseDouble(c[1]) - Double.parseDouble(Store.str(p, "LNG")));
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h)) <= Double.parseDouble(Store.str(p, "RADIUS"));
	}

	/** 摇一摇签到：记下 COORDINATE（"纬度,经度"）与当前时间 */
	static Reply sign(Request req) {
		String[] c = req.required("COORDINATE", "缺少定位坐标").split(",");
		try {
			if (c.length != 2 || Math.abs(Double.parseDouble(c[0])) > 90 || Math.abs(Double.parseDouble(c[1])) > 180) {
				return Reply.fail("定位坐标不正确");
			}
		} catch (NumberFormatException e) {
			return Reply.fail("定位坐标不正确");
		}
		if (req.store.find("signPlaces", "ORG_ID", req.orgId()) == null) {
			return Reply.fail("本单位未设置签到地点");
		}
		req.store.list("shakeSigns").add(Store.row("USER_ID", req.userId(), "SIGN_TIME", Store.now(),
				"COORDINATE", c[0].trim() + "," + c[1].trim()));
		return Reply.ok();
	}

	/** 会话用户时间以 prefix 开头的签到，按时间排序 */
	static List<Map<String, Object>> signs(Request req, String prefix) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : req.store.filter("shakeSigns", "USER_ID", req.userId())) {
			if (Store.str(s, "SIGN_TIME").startsWith(prefix)) {
				res.add(s);
			}
		}
		res.sort((x, y) -> Store.str(x, "SIGN_TIME").compareTo(Store.str(y, "SIGN_TIME")));
		return res;
	}

	/** 月份 SEARCHTIME 中有签到的每一天：当天有一次在签到范围内即为正常（SIGN_STATE true） */
	static Reply signMonth(Request req) {
		TreeMap<String, Boolean> byDay = new TreeMap<String, Boolean>();
		for (Map<String, Object> s : signs(req, date(req, "SEARCHTIME", "yyyy-MM", "查询月份"))) {
			String day = Store.str(s, "SIGN_TIME").substring(0, 10);
			byDay.put(day, byDay.containsKey(day) && byDay.get(day) || inPlace(req.store, s));
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Boolean> e : byDay.entrySet()) {
			rows.add(Store.row("SIGN_DATE", e.getKey(), "SIGN_STATE", e.getValue()));
		}
		return Reply.ok().put("SHAKETOSIGN_LIST", rows);
	}

	/** 日期 SEARCHTIME 的每次签到：时间、位置、是否在签到范围内 */
	static Reply signDay(Request req) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : signs(req, date(req, "SEARCHTIME", "yyyy-MM-dd", "查询日期"))) {
			rows.add(Store.row("INFO_STR", Store.str(s, "SIGN_TIME").substring(11) + " 签到，位置 " + Store.str(s, "COORDINATE")
					+ (inPlace(req.store, s) ? "（签到范围内）" : "（不在签到范围内）")));
		}
		return Reply.ok().put("SHAKETOINFO_LIST", rows);
	}

	/** 网页 */
	static Reply page(int status, String title, String body) throws Exception {
		return Reply.raw(status, "text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes("UTF-8"));
	}

	/** 表格的一行 */
	static String tr(Object... cells) {
		StringBuilder b = new StringBuilder("<tr>");
		for (Object c : cells) {
			b.append("<td>").append(String.valueOf(c).replace("&", "&amp;").replace("<", "&lt;")).append("</td>");
		}
		return b.append("</tr>").toString();
	}

	/**
	 * EHR 页面 /ehr/{模块}/{名称}/{单位 id}/{用户 id}[/yyyyMM]（EHR_ADDRESS 加配置 hrmk/hrmc …）：
	 * hr/person 人事信息，kq/month 当月考勤，gz/salary 工资，xf/consume 一卡通消费
	 */
	static Reply ehr(Request req) throws Exception {
		String[] p = req.path.substring("/ehr/".length()).split("/");
		Map<String, Object> u = p.length < 4 ? null : req.store.user(p[3]);
		if (u == null || !Store.str(u, "ORG_ID").equals(p[2])) {
			return page(404, "用户不存在", "");
		}
		Store s = req.store;
		String uid = Store.str(u, "USER_ID"), page = p[0] + "/" + p[1];
		StringBuilder b = new StringBuilder("<table>");
		if (page.equals("hr/person")) {
			String depts = "";
			for (Object d : Store.items(u, "DEPT_IDS")) {
				depts += (depts.isEmpty() ? "" : "、") + Store.str(s.find("depts", "DEPT_ID", d.toString()), "DEPT_NAME");
			}
			b.append(tr("姓名", Store.str(u, "USER_NAME"))).append(tr("单位", Store.str(s.org(p[2]), "FULL_NAME")))
				.append(tr("部门", depts)).append(tr("职务", Store.str(u, "POST"))).append(tr("手机", Store.str(u, "USER_PHONE")))
				.append(tr("办公电话", Store.str(u, "OFFICE_TEL"))).append(tr("邮箱", Store.str(u, "USER_EMAIL")));
			return page(200, "人事信息", b + "</table>");
		} else if (page.equals("kq/month") && p.length > 4 && p[4].matches("\\d{6}")) {
			String month = p[4].substring(0, 4) + "-" + p[4].substring(4);
			List<Map<String, Object>> days = days(s, uid, month + "-01", month + "-31");
			Map<String, Object> sum = summary(days);
			for (String[] k : SUM) {
				b.append(tr(k[2], sum.get(k[0])));
			}
			b.append(tr("加班小时", sum.get("S00F"))).append(tr("核定加班小时", sum.get("S00G"))).append("</table><table>");
			for (Map<String, Object> a : days) {
				b.append(tr(Store.str(a, "YJTDATE"), Store.str(a, "YJTDESC")));
			}
			return page(200, Store.str(u, "USER_NAME") + " " + month + " 考勤", b + "</table>");
		} else if (page.equals("gz/salary")) {
			b.append(tr("月份", "基本工资", "津贴补贴", "公积金", "个人所得税", "实发"));
			for (Map<String, Object> w : Store.newestFirst(s.filter("salaries", "USER_ID", uid), "MONTH")) {
				BigDecimal net = new BigDecimal(Store.str(w, "BASE")).add(new BigDecimal(Store.str(w, "ALLOWANCE")))
						.subtract(new BigDecimal(Store.str(w, "FUND"))).subtract(new BigDecimal(Store.str(w, "TAX")));
				b.append(tr(Store.str(w, "MONTH"), Store.str(w, "BASE"), Store.str(w, "ALLOWANCE"), Store.str(w, "FUND"),
						Store.str(w, "TAX"), net));
			}
			return page(200, Store.str(u, "USER_NAME") + " 工资", b + "</table>");
		} else if (page.equals("xf/consume")) {
			Map<String, Object> c = s.find("cards", "USER_ID", uid);
			if (c == null) {
				return page(200, "一卡通消费", "您尚未办理一卡通");
			}
			b.append(tr("卡号", Store.str(c, "CARDNUMBE"))).append(tr("余额", Store.str(c, "BALANCE")));
			for (Map<String, String> t : records(c, "")) {
				b.append(tr(t.get("TRANSACTIONTIME"), t.get("CARDNAME"), t.get("TRANSACTIONAMOUNT")));
			}
			return page(200, "一卡通消费", b + "</table>");
		}
		return page(404, "页面不存在", "");
	}

	/** 活动页面（DoingsActivity，带会话）：本单位的活动，从新到旧 */
	static Reply activities(Request req) throws Exception {
		StringBuilder b = new StringBuilder("<p>" + req.store.userName(req.userId()) + "，您好</p><table>");
		for (Map<String, Object> a : Store.newestFirst(req.store.filter("activities", "ORG_ID", req.orgId()), "TIME")) {
			b.append(tr(Store.str(a, "TITLE"), Store.str(a, "TIME"), Store.str(a, "PLACE"), Store.str(a, "CONTENT")));
		}
		return page(200, "活动", b + "</table>");
	}

	/** 值班表页面（DypbActivity）：按日期的值班安排 */
	static Reply duties(Request req) throws Exception {
		StringBuilder b = new StringBuilder("<table>").append(tr("日期", "班次", "值班人", "电话"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(req.store.list("duties"));
		rows.sort((x, y) -> Store.str(x, "DUTY_DATE").compareTo(Store.str(y, "DUTY_DATE")));
		for (Map<String, Object> d : rows) {
			Map<String, Object> u = req.store.user(Store.str(d, "USER_ID"));
			b.append(tr(Store.str(d, "DUTY_DATE"), Store.str(d, "SHIFT"), Store.str(u, "USER_NAME"), Store.str(u, "USER_PHONE")));
		}
		return page(200, "值班表", b + "</table>");
	}

	/**
	 * 业务助手主页（YxzsActivity）：共享文档，每个文件经页面脚本接口 nma 下载（downFile）或打开（openFile）；
	 * 未下载时客户端回调页面的 checkIfDownload()
	 */
	static Reply yxzs(Request req) throws Exception {
		StringBuilder b = new StringBuilder("<script>function checkIfDownload(){alert('文件尚未下载，请先下载');}</script>"
				+ "<a href=\"javascript:nma.btnBack()\">返回</a><table>");
		for (Map<String, Object> d : req.store.filter("docums", "GROUP", "docum_share")) {
			String id = Store.str(d, "ID"), name = Store.str(d, "NAME");
			if (req.store.find("files", "FILE_ID", id) != null) {
				String url = req.url("/resources/doc/file_download?fileId=" + id + "&fileType=." + Store.str(d, "EXTENSION"));
				b.append("<tr><td>" + name + "</td><td><a href=\"javascript:nma.downFile('" + url + "','" + id + "','" + name
						+ "')\">下载</a></td><td><a href=\"javascript:nma.openFile('" + name + "')\">打开</a></td></tr>");
			}
		}
		return page(200, "业务助手", b + "</table>");
	}
}
