package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通知公告区域（NoticeClient）。种子表：
 * bulletinTypes（公告类别：TALK_TYPE_ID、ORG_ID、PARENT_ID（子类别的上级，顶级为 ""）、TALK_TYPE_NAME、IS_RELATION、
 * NEED_ATTACH、PUBLISHER_IDS（可在该类别发布的人）；单位的党建专栏就是 id 等于该单位 PARTY_TYPE_ID 的类别）；
 * bulletins（公告：BULLETIN_ID、TALK_TYPE_ID、ORG_ID、BULLETIN_TITLE、SENDER_ID、SEND_TIME（yyyy-MM-dd HH:mm:ss）、
 * BULLETIN_CONTENT（HTML）、SCOPE_STATE（1 发布人所在部门 / 2 本单位 / 3 指定人员 USER_IDS）、READ_IDS（已读的人），
 * 可另有 FILES（附件行））。
 * 目前只有首页（HomeApi）用到的查询，本区域的接口以后在此登记。
 */
public class NoticeApi {

	public static void register(Routes r) {
	}

	/** 公告 b 是否发给了用户 u */
	static boolean visible(Store s, Map<String, Object> b, Map<String, Object> u) {
		if (!Store.str(b, "ORG_ID").equals(Store.str(u, "ORG_ID"))) {
			return false;
		}
		String scope = Store.str(b, "SCOPE_STATE");
		if (scope.equals("3")) {
			return Store.items(b, "USER_IDS").contains(Store.str(u, "USER_ID"));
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
}
