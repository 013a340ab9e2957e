package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 系统设置区域：改密（SysClient.modifyPassword）、初始密码修改与找回密码的短信验证（gainValidation）、
 * 意见反馈（feedback_add / feedback_list / feedback_detail）、个人信息（getUserInfo）、
 * 消息提示设置（MessageSetClient），以及在线客服页面（登录的 CUSTOMER_SERVICE_URL）和新版本安装包（DOWNLOAD_ADDRESS）。
 * 表 feedbacks：ADVICE_ID、USER_ID、ADVICE_CONTENT、ADVICE_TIME、NEW_REPLY（"1" 有客服新回复）、
 * ITEMS（之后的往来：USER_NAME、ADVICE_CONTENT、ADVICE_TIME、IS_REPLY "1" 客服回复 / "0" 本人）。
 * 映射 remindSettings：USER_ID -> {REMIND_LIST: [提醒种类 id], PHONE_ROLL "1"/"0"}；smsCodes：验证码 -> {ACCOUNT, TIME}。
 */
public class SettingApi {

	private static final Random RANDOM = new Random();

	public static void register(Routes r) {
		r.add("/resources/sys/updatepwd", SettingApi::updatePwd);
		r.open("/resources/sys/firstlogin_modfiy_password", SettingApi::validation);
		r.add("/resources/feedback/feedback_add", SettingApi::feedbackAdd);
		r.add("/resources/feedback/feedback_list", SettingApi::feedbackList);
		r.add("/resources/feedback/feedback_detail", SettingApi::feedbackDetail);
		r.add("/nma/esb/user_info", SettingApi::userInfo);
		r.add("/nma/mbe/remind_set_list", SettingApi::remindList);
		r.add("/nma/mbe/remind_set_save", SettingApi::remindSave);
		r.open("/pages/service.html", SettingApi::servicePage);
		r.open("/files/zwnma.apk", SettingApi::apk);
	}

	/** 原密码 CURRENT_PASSWORD 正确时改为 NEW_PASSWORD */
	static Reply updatePwd(Request req) {
		Map<String, Object> u = req.user();
		if (!Store.str(u, "PASSWORD").equals(req.param("CURRENT_PASSWORD"))) {
			return Reply.fail("原密码不正确");
		}
		u.put("PASSWORD", req.required("NEW_PASSWORD", "新密码不能为空"));
		return Reply.ok();
	}

	/**
	 * STEP 1：CODE 为账号，向其手机发 6 位短信验证码（替身只记下并打印）；
	 * STEP 2：CODE 为收到的验证码，把该账号的密码改为 NEW_PASSWORD，验证码作废
	 */
	static Reply validation(Request req) {
		Map<String, Object> codes = req.store.map("smsCodes");
		if (req.param("STEP").equals("1")) {
			Map<String, Object> u = req.store.userByAccount(req.param("CODE").trim());
			if (u == null || Store.str(u, "USER_PHONE").length() == 0) {
				return Reply.fail("账号不存在或未绑定手机");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			codes.put(code, Store.row("ACCOUNT", Store.str(u, "ACCOUNT"), "TIME", Store.now()));
			System.out.println("短信验证码 " + code + " 发往 " + Store.str(u, "USER_PHONE"));
			return Reply.ok();
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> sent = (Map<String, Object>) codes.get(req.param("CODE").trim());
		if (sent == null || !req.param("STEP").equals("2")) {
			return Reply.fail("验证码不正确或已失效");
		}
		req.store.userByAccount(Store.str(sent, "ACCOUNT")).put("PASSWORD", req.required("NEW_PASSWORD", "新密码不能为空"));
		codes.remove(req.param("CODE").trim());
		return Reply.ok();
	}

	/** ADVICE_ID 空时新建反馈，否则在本人的这条反馈下追加 */
	static Reply feedbackAdd(Request req) {
		String content = req.required("ADVICE_CONTENT", "请您输入信息后提交");
		String id = req.param("ADVICE_ID");
		if (id.length() == 0) {
			req.store.list("feedbacks").add(0, Store.row("ADVICE_ID", Store.newId(), "USER_ID", req.userId(),
					"ADVICE_CONTENT", content, "ADVICE_TIME", Store.now(), "NEW_REPLY", "0", "ITEMS", new ArrayList<Object>()));
		} else {
			Store.items(own(req, id), "ITEMS").add(Store.row("USER_NAME", req.store.userName(req.userId()),
					"ADVICE_CONTENT", content, "ADVICE_TIME", Store.now(), "IS_REPLY", "0"));
		}
		return Reply.ok();
	}

	/** 本人的反馈，新的在前，ADVICE_CONTENT 不空时只列内容含它的 */
	static Reply feedbackList(Request req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> f : req.store.filter("feedbacks", "USER_ID", req.userId())) {
			if (Store.str(f, "ADVICE_CONTENT").contains(req.param("ADVICE_CONTENT").trim())) {
				rows.add(Store.pick(f, "ADVICE_ID", "ADVICE_TIME", "ADVICE_CONTENT", "NEW_REPLY"));
			}
		}
		return Reply.ok().page("FEEDBACK_LIST", Store.newestFirst(rows, "ADVICE_TIME"), req);
	}

	/** 一条反馈及其往来，看过后不再有新回复 */
	static Reply feedbackDetail(Request req) {
		Map<String, Object> f = own(req, req.param("ADVICE_ID"));
		List<Object> view = new ArrayList<Object>();
		view.add(Store.row("USER_NAME", req.store.userName(req.userId()), "ADVICE_CONTENT", f.get("ADVICE_CONTENT"),
				"ADVICE_TIME", f.get("ADVICE_TIME"), "IS_REPLY", "0"));
		view.addAll(Store.items(f, "ITEMS"));
		f.put("NEW_REPLY", "0");
		return Reply.ok().put("FEEDBACK_VIEW_LIST", view);
	}

	private static Map<String, Object> own(Request req, String id) {
		Map<String, Object> f = req.store.find("feedbacks", "ADVICE_ID", id);
		if (f == null || !Store.str(f, "USER_ID").equals(req.userId())) {
			throw new Reply.Fail("反馈不存在或已删除");
		}
		return f;
	}

	/** 会话用户的个人信息；HAVEPHOTO 表示是否上传过头像（FileApi 的 files 表中 KIND 2、FILE_ID 为用户 id） */
	static Reply userInfo(Request req) {
		Map<String, Object> u = req.user();
		List<String> depts = new ArrayList<String>();
		for (Object d : Store.items(u, "DEPT_IDS")) {
			depts.add(Store.str(req.store.find("depts", "DEPT_ID", d.toString()), "DEPT_NAME"));
		}
		Map<String, Object> photo = req.store.find("files", "FILE_ID", req.userId());
		return Reply.ok().put("USERINFOMAP", Store.row(
				"HAVEPHOTO", photo != null && Store.str(photo, "KIND").equals("2") ? "TRUE" : "FALSE",
				"COMPANY", Store.str(req.store.org(req.orgId()), "FULL_NAME"),
				"PHONENUMBER", Store.str(u, "USER_PHONE"), "OFFICENUMBER", Store.str(u, "OFFICE_TEL"),
				"DEPARTMENT", String.join("、", depts), "POST", Store.str(u, "POST")));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> remind(Request req) {
		Map<String, Object> all = req.store.map("remindSettings");
		if (!all.containsKey(req.userId())) {
			all.put(req.userId(), Store.row("REMIND_LIST", new ArrayList<Object>(), "PHONE_ROLL", "0"));
		}
		return (Map<String, Object>) all.get(req.userId());
	}

	/** 本人要提醒的种类 REMIND_LIST 与来电弹屏 PHONE_ROLL */
	static Reply remindList(Request req) {
		Map<String, Object> s = remind(req);
		return Reply.ok().put("REMIND_LIST", s.get("REMIND_LIST")).put("PHONE_ROLL", s.get("PHONE_ROLL"));
	}

	/** 保存 REMIND_LIST（逗号分隔，来电弹屏 0059 由 PHONE_ROLL 表示）与 PHONE_ROLL */
	static Reply remindSave(Request req) {
		List<Object> ids = new ArrayList<Object>();
		for (String id : req.param("REMIND_LIST").split(",")) {
			if (id.trim().length() > 0 && !id.trim().equals("0059")) {
				ids.add(id.trim());
			}
		}
		String roll = req.param("PHONE_ROLL");
		if (!Arrays.asList("0", "1").contains(roll)) {
			return Reply.fail("来电弹屏设置错误");
		}
		Map<String, Object> s = remind(req);
		s.put("REMIND_LIST", ids);
		s.put("PHONE_ROLL", roll);
		return Reply.ok();
	}

	/** 在线客服页面 */
	static Reply servicePage(Request req) throws Exception {
		Map<String, Object> app = req.store.map("app");
		String html = "<html><head><meta charset=\"UTF-8\"><title>综合办公在线服务</title></head><body>"
				+ "<h3>综合办公在线服务</h3><p>客服热线：" + Store.str(app, "SERVICE_TEL") + "</p><p>服务时间："
				+ Store.str(app, "SERVICE_HOURS") + "</p><p>当前版本：" + Store.str(app, "VERSION") + "</p></body></html>";
		return Reply.raw(200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
	}

	/** 最新版本的安装包 */
	static Reply apk(Request req) throws Exception {
		return Reply.raw(200, "application/vnd.android.package-archive",
				("zwnma " + Store.str(req.store.map("app"), "VERSION")).getBytes("UTF-8"));
	}
}
