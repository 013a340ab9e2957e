package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 短信、电话会议与客户体验申请区域（MessageClient、EcpClient、ExperienceClient）。
 * 电信网关与电话会议平台拿不到：替身发出的每条短信（群发短信、电话会议验证码）记在表 sms
 * （SMS_ID、USER_ID 发起人、MOBILE、NAME、CONTENT、SEND_TIME），会议记在表 ecpConferences
 * （ConferenceIdentifier、USER_ID、ECP_PHONE 主叫账号、PARTICIPANTS 号码列表、START_TIME）。
 * 电话会议账号的状态记在用户行上：ECP_CODE（待校验的验证码）、ECP_TOKEN（个人账号激活后的令牌）、
 * ECP_ORG_OR_USER（当前账号 USER 或 ORG_号码）；后两者即登录应答的 TOKEN、ORG_OR_USER。单位账号是单位的 ORG_PHONE。
 * 种子表 experiences（体验申请：EXPERINCE_APPLAY_ID、CREATE_USRE_ID 申请的客户经理、STATE（00A 未受理 / 00B 已受理）、
 * 表单各列（见 FORM）、CREATE_TIME，已受理的还有 ACCEPT_USER_NAME、ACCEPT_USER_PHON、ACCEPT_TIME）。
 */
public class MessageApi {

	static final String MOBILE = "1[3-9]\\d{9}";
	/** 手机或带区号的固话 */
	static final String PHONE = MOBILE + "|0\\d{9,11}";
	static final String[] FORM = { "ORG_NAME", "ORG_DES", "RESPONSIBLE_USER_NAME", "RESPONSIBLE_USER_PHONE",
			"RESPONSIBLE_USER_EMAIL", "CREATE_USRE_NAME", "CREATE_USRE_PHONE", "CREATE_USRE_EMAIL", "EXPERINCE_USER_DETAIL" };

	public static void register(Routes r) {
		r.add("/nma/mbe/message", MessageApi::sendSms);
		r.add("/resources/ecp/ecp_activate", MessageApi::activate);
		r.add("/resources/ecp/ecp_invite", MessageApi::invite);
		r.add("/resources/ecp/ecp_switching_user", MessageApi::switchUser);
		r.add("/resources/experience/add", MessageApi::defaults);
		r.add("/resources/experience/save", MessageApi::save);
		r.add("/resources/experience/list", MessageApi::list);
		r.add("/resources/experience/detail", MessageApi::detail);
	}

	/** 记下一条发出的短信 */
	static void sms(Request req, String mobile, String name, String content) {
		req.store.list("sms").add(Store.row("SMS_ID", Store.newId(), "USER_ID", req.userId(), "MOBILE", mobile,
				"NAME", name, "CONTENT", content, "SEND_TIME", Store.now()));
	}

	/** 群发短信：MOBILES 与 ACCNAMES 按位置对应（以 ; 或 , 分隔），每个号码发一条 CONTENT */
	static Reply sendSms(Request req) {
		String content = req.required("CONTENT", "短信内容不能为空");
		String[] mobiles = req.required("MOBILES", "请选择接收短信的号码").split("[;,]");
		String[] names = req.param("ACCNAMES").split("[;,]");
		for (String m : mobiles) {
			if (!m.trim().matches(MOBILE)) {
				return Reply.fail("号码" + m + "不是正确的手机号码");
			}
		}
		for (int i = 0; i < mobiles.length; i++) {
			sms(req, mobiles[i].trim(), i < names.length ? names[i].trim() : "", content);
		}
		return Reply.ok().msg("短信发送成功，共" + mobiles.length + "条");
	}

	/** 会话用户所在单位的电话会议账号 */
	static List<String> orgPhones(Request req) {
		return Arrays.asList(Store.str(req.store.org(req.orgId()), "ORG_PHONE").split(","));
	}

	/** 个人账号开通：CODE 为空时向本人手机发验证码，否则校验验证码并给出 TOKEN */
	static Reply activate(Request req) {
		Map<String, Object> u = req.user();
		String phone = Store.str(u, "USER_PHONE");
		if (!phone.matches(MOBILE)) {
			return Reply.fail("您没有登记手机号码，不能开通电话会议");
		}
		String code = req.param("CODE").trim();
		if (code.length() == 0) {
			String c = String.format("%06d", new Random().nextInt(1000000));
			u.put("ECP_CODE", c);
			sms(req, phone, Store.str(u, "USER_NAME"), "您开通电话会议的验证码为" + c + "，请勿告诉他人。");
			return Reply.ok();
		}
		if (Store.str(u, "ECP_CODE").length() == 0) {
			return Reply.fail("请先获取验证码");
		}
		if (!code.equals(Store.str(u, "ECP_CODE"))) {
			return Reply.fail("验证码错误，请重新输入");
		}
		u.remove("ECP_CODE");
		u.put("ECP_TOKEN", Store.newId());
		return Reply.ok().put("TOKEN", u.get("ECP_TOKEN"));
	}

	/**
	 * 邀请与会人员：ConferenceIdentifier 为空时以主叫账号 ECP_PHONE 新开会议（至少两人），否则把 Participants
	 * （逗号分隔）追加到本人的这个会议；个人账号须已激活。回 ConferenceIdentifier。
	 */
	static Reply invite(Request req) {
		Map<String, Object> u = req.user();
		String acct = req.required("ECP_PHONE", "主叫账号不能为空");
		if (acct.equals(Store.str(u, "USER_PHONE"))) {
			if (Store.str(u, "ECP_TOKEN").length() == 0) {
				return Reply.fail("token不存在或已失效，请重新激活电话会议");
			}
		} else if (!orgPhones(req).contains(acct)) {
			return Reply.fail("账号" + acct + "不能发起电话会议");
		}
		List<String> phones = new ArrayList<String>();
		for (String p : req.param("Participants").split(",")) {
			if (!p.trim().matches(PHONE)) {
				return Reply.fail("号码" + p + "不是正确的手机或固话");
			}
			phones.add(p.trim());
		}
		String id = req.param("ConferenceIdentifier").trim();
		Map<String, Object> conf = null;
		if (id.length() > 0) {
			conf = req.store.find("ecpConferences", "ConferenceIdentifier", id);
			if (conf == null || !Store.str(conf, "USER_ID").equals(req.userId())) {
				return Reply.fail("电话会议不存在或已结束");
			}
		} else if (phones.size() < 2) {
			return Reply.fail("与会人员最少需要两人");
		}
		List<Object> all = conf == null ? new ArrayList<Object>() : Store.items(conf, "PARTICIPANTS");
		Set<String> add = new LinkedHashSet<String>(phones);
		add.removeAll(all);
		if (all.size() + add.size() > 25) {
			return Reply.fail("参与电话会议的人数最多不能超过25个");
		}
		all.addAll(add);
		if (conf == null) {
			id = Store.newId();
			req.store.list("ecpConferences").add(Store.row("ConferenceIdentifier", id, "USER_ID", req.userId(),
					"ECP_PHONE", acct, "PARTICIPANTS", all, "START_TIME", Store.now()));
		}
		return Reply.ok().put("ConferenceIdentifier", id);
	}

	/** 切换电话会议账号：本人手机（个人账号）或本单位的一个号码 */
	static Reply switchUser(Request req) {
		String acct = req.required("ACCOUNT", "请选择要切换的账号");
		if (acct.equals(Store.str(req.user(), "USER_PHONE"))) {
			req.user().put("ECP_ORG_OR_USER", "USER");
		} else if (orgPhones(req).contains(acct)) {
			req.user().put("ECP_ORG_OR_USER", "ORG_" + acct);
		} else {
			return Reply.fail("账号" + acct + "不是您或您单位的账号");
		}
		return Reply.ok();
	}

	/** 新增申请时的默认值：客户经理即会话用户 */
	static Reply defaults(Request req) {
		Map<String, Object> u = req.user();
		return Reply.ok().put("CREATE_USRE_NAME", Store.str(u, "USER_NAME")).put("CREATE_USRE_PHONE", Store.str(u, "USER_PHONE"))
				.put("CREATE_USRE_EMAIL", Store.str(u, "USER_EMAIL"));
	}

	/** 提交体验申请（未受理） */
	static Reply save(Request req) {
		req.required("ORG_NAME", "请输入单位名称");
		req.required("RESPONSIBLE_USER_NAME", "请输入客户联系人姓名");
		req.required("RESPONSIBLE_USER_PHONE", "请输入客户联系人电话");
		req.required("CREATE_USRE_NAME", "请输入客户经理姓名");
		req.required("CREATE_USRE_PHONE", "请输入客户经理电话");
		Map<String, Object> row = Store.row("EXPERINCE_APPLAY_ID", Store.newId(), "CREATE_USRE_ID", req.userId(),
				"STATE", "00A", "CREATE_TIME", Store.now());
		for (String k : FORM) {
			row.put(k, req.param(k).trim());
		}
		req.store.list("experiences").add(row);
		return Reply.ok();
	}

	/** 本人的申请：IS_ACCEPT 00A 未受理 / 00B 已受理，FUZZY 查单位名称、客户或客户经理姓名，新的在前，分页 */
	static Reply list(Request req) {
		String state = req.param("IS_ACCEPT");
		if (!state.equals("00A") && !state.equals("00B")) {
			return Reply.fail("受理状态参数错误");
		}
		String key = req.param("FUZZY").trim();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> e : req.store.filter("experiences", "CREATE_USRE_ID", req.userId())) {
			if (Store.str(e, "STATE").equals(state) && (Store.str(e, "ORG_NAME").contains(key)
					|| Store.str(e, "RESPONSIBLE_USER_NAME").contains(key) || Store.str(e, "CREATE_USRE_NAME").contains(key))) {
				rows.add(Store.pick(e, "EXPERINCE_APPLAY_ID", "ACCEPT_USER_PHON", "ORG_NAME", "CREATE_TIME",
						"RESPONSIBLE_USER_NAME", "RESPONSIBLE_USER_PHONE"));
			}
		}
		return Reply.ok().page("EXPERINCE_APPLAY_LIST", Store.newestFirst(rows, "CREATE_TIME"), req);
	}

	/** 一条本人的申请 */
	static Reply detail(Request req) {
		Map<String, Object> e = req.store.find("experiences", "EXPERINCE_APPLAY_ID", req.param("EXPERINCE_APPLAY_ID"));
		if (e == null || !Store.str(e, "CREATE_USRE_ID").equals(req.userId())) {
			return Reply.fail("该体验申请不存在");
		}
		Reply r = Reply.ok();
		for (String k : FORM) {
			r.put(k, Store.str(e, k));
		}
		for (String k : new String[] { "CREATE_TIME", "ACCEPT_USER_NAME", "ACCEPT_USER_PHON", "ACCEPT_TIME" }) {
			r.put(k, Store.str(e, k));
		}
		return r;
	}
}
