package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 系统区域：登录（SysClient.userAuth）与注销（SysClient.logOff）。
 * 登录应答给出 LoginActivity.initParam 读取的全部键；其中的绝对地址都指向本服务（见 ADDRESSES），
 * 这些地址后面的接口由用到它们的区域实现。
 */
public class SysApi {

	/** 登录应答中的绝对地址：键 -> 本服务上的路径 */
	public static final String[][] ADDRESSES = {
		{ "OA_URL", "" },
		{ "EHR_ADDRESS", "/ehr/" },
		{ "UNREAD_ADRESS", "/resources/sys/unread" },
		{ "ada", "/resources/file/download" },
		{ "aua", "/resources/file/upload" },
		{ "att_da", "/resources/file/delete" },
		{ "dda", "/resources/doc/file_download" },
		{ "dua", "/resources/doc/file_upload" },
		{ "pda", "/resources/photo/download" },
		{ "pua", "/resources/photo/upload" },
		{ "dcda", "/resources/office/download" },
		{ "DEFAULT_ORG_LOGO", "/resources/org/logo" },
		{ "ACTIVITY_PC_URL", "/pages/activity.html" },
		{ "ADDRESS_PC_NEW_URL", "/pages/activity_new.html" },
		{ "CUSTOMER_SERVICE_URL", "/pages/service.html" },
		{ "MCRM_DOWNLOAD_ADDRESS", "/files/mcrm.apk" },
	};

	public static void register(Routes r) {
		r.open("/resources/sys/login", SysApi::login);
		r.add("/nma/esb/login_out_mobile_esb_service", SysApi::logout);
	}

	/** 校验账号密码，开会话，回登录参数 */
	static Reply login(Request req) {
		Store s = req.store;
		Map<String, Object> u = s.userByAccount(req.param("LOGIN_NAME").trim());
		if (u == null || !Store.str(u, "PASSWORD").equals(req.param("PASSWORD"))) {
			return Reply.fail("用户名或密码错误");
		}
		String uid = Store.str(u, "USER_ID");
		String orgId = Store.str(u, "ORG_ID");
		Map<String, Object> org = s.org(orgId);
		Map<String, Object> app = s.map("app");
		Map<String, String> device = new LinkedHashMap<String, String>();
		for (String k : new String[] { "CLIENT_TIME", "HAND_MODEL", "HAND_IMSI", "HAND_RRSOLUTION", "NMA_VERSION",
				"HAND_SYSTEM", "HAND_SYSTEM_VERSION" }) {
			device.put(k, req.param(k));
		}
		String sessionId = s.openSession(uid, device);

		// 权限：用户的 RIGHTS（逗号分隔的菜单类型，* 为全部）筛出右侧菜单，unit 取 UNIT_RIGHT
		String rights = "," + Store.str(u, "RIGHTS") + ",";
		List<Map<String, Object>> right = new ArrayList<Map<String, Object>>();
		String granted = ",";
		for (Map<String, Object> m : s.list("menusRight")) {
			String type = Store.str(m, "type");
			if (rights.contains(",*,") || rights.contains("," + type + ",")) {
				right.add(Store.row("type", type, "name", Store.str(m, "name"), "unit", Store.str(u, "UNIT_RIGHT")));
				granted += type + ",";
			}
		}
		boolean relative = false;
		for (Map<String, Object> o : s.list("orgs")) {
			relative |= Store.str(o, "TYPE").equals("2");
		}

		Reply r = Reply.ok()
			.put("NEW_VERSION", newVersion(Store.str(app, "VERSION"), req.param("NMA_VERSION")))
			.put("UPDATE_MSG", Store.str(app, "UPDATE_MSG"))
			.put("DOWNLOAD_ADDRESS", req.url(Store.str(app, "DOWNLOAD_PATH")))
			.put("IS_ENFORCE", Store.str(app, "IS_ENFORCE"))
			.put("mus", Store.str(app, "UPLOAD_LIMIT_MB"))
			.put("MENUS", s.list("menusTop"))
			.put("MENUS_TOP", s.list("menusTop"))
			.put("MENUS_RIGHT", right)
			.put("LOGIN_NUMBER", Store.str(u, "USER_PHONE"))
			.put("SID", uid)
			.put("SESSION_ID", sessionId)
			.put("user_name", Store.str(u, "USER_NAME"))
			.put("USER_PHONE", Store.str(u, "USER_PHONE"))
			.put("REAL_USER_PHONE", Store.str(u, "USER_PHONE"))
			.put("ORG_PHONE", Store.str(org, "ORG_PHONE"))
			.put("ORG_OR_USER", Store.str(u, "ECP_ORG_OR_USER").length() > 0 ? Store.str(u, "ECP_ORG_OR_USER") : "USER")
			.put("TOKEN", Store.str(u, "ECP_TOKEN"))
			.put("ORG_ID", orgId)
			.put("FULL_ORG_NAME", Store.str(org, "FULL_NAME"))
			.put("ORG_FULL_NAME", Store.str(org, "FULL_NAME"))
			.put("GID", orgId)
			.put("GUID", uid)
			.put("PRIVILEGE", Store.str(u, "PRIVILEGE"))
			.put("PARTY_TYPE_ID", Store.str(org, "PARTY_TYPE_ID"))
			.put("IS_HAVE_RELATIVEORG", String.valueOf(relative))
			.put("MEET_RIGHT", granted.contains(",meeting,") ? "1" : "0")
			.put("SMS_RIGHT", granted.contains(",message,") ? "1" : "0")
			.put("EXPERINCE_STATE", String.valueOf(granted.contains(",experience,")))
			.put("ORG_LOGO_DOWNLAD", req.url("/resources/org/logo?orgId=" + orgId))
			.put("ORG_CUSTOM_IMAGE", "");
		for (String[] a : ADDRESSES) {
			r.put(a[0], req.url(a[1]));
		}
		return r;
	}

	/** 关闭本次会话 */
	static Reply logout(Request req) {
		req.store.closeSession(req.param("SESSION_ID"));
		return Reply.ok();
	}

	/** 客户端版本低于最新版本时给出最新版本（客户端据此提示更新），否则回客户端自己的版本 */
	static String newVersion(String latest, String client) {
		if (client.length() == 0) {
			return latest;
		}
		String[] a = latest.split("\\."), b = client.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
			if (x != y) {
				return x > y ? latest : client;
			}
		}
		return client;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
