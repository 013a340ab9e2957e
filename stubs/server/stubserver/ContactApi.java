package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 后台替身（应用的后台拿不到，由本服务代答）的一部分。
 * 通讯录区域（ContactClient）：单位/部门/人员的同步数据、单位群组、个人通讯录及其云端备份。
 * 种子表：orgs、depts、users（DEPT_IDS 为所在部门，每个部门一行）、groups（USER_IDS）、
 * personalGroups / personal（OWNER 为所属用户）；备份存于映射 backups（用户 id -> 备份）；
 * 通讯录版本为 app.CONTACT_VERSION。
 */
public class ContactApi {

	static final String[] USER_KEYS = { "USER_ID", "USER_NAME", "USER_PHOTO", "USER_PHONE", "OFFICE_TEL",
			"HOME_TEL", "USER_EMAIL", "NAME_FIRST_SPELL", "NAME_ALL_SPELL", "DEPT_NAME", "DEPT_CODE", "WEIBO", "WEIXIN",
			"SHORT_NUM", "OTHER_NUM" };
	static final String[] PERSONAL_KEYS = { "ADDRESS_ID", "USER_NAME", "MOBILE", "OFFICE_TEL", "HOME_TEL", "EMAIL",
			"NAME_FIRST_SPELL", "NAME_ALL_SPELL", "GROUP_NAME", "GROUP_ID" };

	public static void register(Routes r) {
		r.add("/resources/contact/unit_all", ContactApi::unitAll);
		r.add("/resources/contact/dept_tree", ContactApi::deptTree);
		r.add("/resources/contact/dept_user", ContactApi::deptUser);
		r.add("/resources/contact/unit_group", ContactApi::unitGroup);
		r.add("/resources/contact/sync_check", ContactApi::syncCheck);
		r.add("/resources/contact/personal_list", ContactApi::personalList);
		r.add("/resources/contact/personal_edit", ContactApi::personalEdit);
		r.add("/resources/contact/personal_delete", ContactApi::personalDelete);
		r.add("/resources/contact/backup_save", ContactApi::backupSave);
		r.add("/resources/contact/backup_detail", ContactApi::backupDetail);
	}

	/** 全部单位：ORG_LIST */
	static Reply unitAll(Request req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> o : req.store.list("orgs")) {
			rows.add(Store.pick(o, "PAR_ID", "ORG_ID", "ORG_CODE", "ORG_NAME", "TYPE"));
		}
		return Reply.ok().put("ORG_LIST", rows);
	}

	/** 参数 ORG_ID 指定的单位（不传为会话用户的单位），不存在时失败 */
	static String org(Request req) {
		String orgId = req.param("ORG_ID").length() > 0 ? req.param("ORG_ID") : req.orgId();
		if (req.store.org(orgId) == null) {
			throw new Reply.Fail("该单位不存在或已被删除");
		}
		return orgId;
	}

	/** 单位的部门树：DEPT_LIST，按 DEPT_CODE 排序 */
	static Reply deptTree(Request req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> d : req.store.filter("depts", "ORG_ID", org(req))) {
			rows.add(Store.pick(d, "DEPT_ID", "PAR_DEPT_ID", "DEPT_NAME", "DEPT_CODE"));
		}
		rows.sort(Comparator.comparing(m -> m.get("DEPT_CODE")));
		return Reply.ok().put("DEPT_LIST", rows);
	}

	/** 单位人员：USER_LIST，每人每个所在部门一行；隐藏号码的人 USER_PHONE 为 "lead"；另给通讯录版本 VERSION */
	@SuppressWarnings("unchecked")
	static Reply deptUser(Request req) {
		Store s = req.store;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> u : s.filter("users", "ORG_ID", org(req))) {
			for (Object deptId : (List<Object>) u.get("DEPT_IDS")) {
				Map<String, Object> d = s.find("depts", "DEPT_ID", deptId.toString());
				Map<String, String> row = Store.pick(u, USER_KEYS);
				row.put("DEPT_NAME", Store.str(d, "DEPT_NAME"));
				row.put("DEPT_CODE", Store.str(d, "DEPT_CODE"));
				if (Store.str(u, "HIDE_PHONE").equals("1")) {
					row.put("USER_PHONE", "lead");
				}
				rows.add(row);
			}
		}
		return Reply.ok().put("USER_LIST", rows).put("VERSION", Store.str(s.map("app"), "CONTACT_VERSION"));
	}

	/** 会话用户单位的群组：GROUP_LIST 与 GROUP_USER_LIST */
	@SuppressWarnings("unchecked")
	static Reply unitGroup(Request req) {
		Store s = req.store;
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		for (Map<String, Object> g : s.filter("groups", "ORG_ID", req.orgId())) {
			List<Object> ids = (List<Object>) g.get("USER_IDS");
			Map<String, String> row = Store.pick(g, "GROUP_ID", "GROUP_NAME", "GROUP_TYPE");
			row.put("GROUP_SIZE", String.valueOf(ids.size()));
			groups.add(row);
			for (Object id : ids) {
				Map<String, Object> u = s.user(id.toString());
				Map<String, String> ur = Store.pick(u, "USER_ID", "USER_NAME", "USER_PHONE", "OFFICE_TEL", "HOME_TEL",
						"EMAIL", "NAME_FIRST_SPELL", "NAME_ALL_SPELL", "GROUP_NAME", "GROUP_ID", "WEIBO", "WEIXIN", "SHORT_NUM");
				ur.put("EMAIL", Store.str(u, "USER_EMAIL"));
				ur.put("GROUP_NAME", row.get("GROUP_NAME"));
				ur.put("GROUP_ID", row.get("GROUP_ID"));
				if (Store.str(u, "HIDE_PHONE").equals("1")) {
					ur.put("USER_PHONE", "lead");
				}
				users.add(ur);
			}
		}
		return Reply.ok().put("GROUP_LIST", groups).put("GROUP_USER_LIST", users);
	}

	/** 参数 VERSION 与当前通讯录版本不同时 IS_SYNC 为 "true" */
	static Reply syncCheck(Request req) {
		String version = Store.str(req.store.map("app"), "CONTACT_VERSION");
		return Reply.ok().put("IS_SYNC", String.valueOf(!version.equals(req.param("VERSION")))).put("VERSION", version);
	}

	/** 会话用户的个人通讯录：GROUP_LIST（分组）与 GROUP_USER_LIST（联系人） */
	static Reply personalList(Request req) {
		Store s = req.store;
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		for (Map<String, Object> g : s.filter("personalGroups", "OWNER", req.userId())) {
			Map<String, String> row = Store.pick(g, "GROUP_ID", "GROUP_NAME");
			int size = 0;
			for (Map<String, Object> p : s.filter("personal", "OWNER", req.userId())) {
				size += Store.str(p, "GROUP_ID").equals(row.get("GROUP_ID")) ? 1 : 0;
			}
			row.put("GROUP_SIZE", String.valueOf(size));
			groups.add(row);
		}
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		for (Map<String, Object> p : s.filter("personal", "OWNER", req.userId())) {
			Map<String, String> row = Store.pick(p, PERSONAL_KEYS);
			row.put("GROUP_NAME", Store.str(s.find("personalGroups", "GROUP_ID", row.get("GROUP_ID")), "GROUP_NAME"));
			users.add(row);
		}
		return Reply.ok().put("GROUP_LIST", groups).put("GROUP_USER_LIST", users);
	}

	/** 新增或修改个人联系人（ADDRESS_ID 已存在且属于本人则修改，否则以该 id 新增） */
	static Reply personalEdit(Request req) {
		Store s = req.store;
		String id = req.required("ADDRESS_ID", "联系人编号不能为空");
		String name = req.required("USER_NAME", "姓名不能为空");
		String groupId = req.param("GROUP_ID");
		Map<String, Object> g = s.find("personalGroups", "GROUP_ID", groupId);
		if (groupId.length() > 0 && (g == null || !Store.str(g, "OWNER").equals(req.userId()))) {
			return Reply.fail("该分组不存在");
		}
		Map<String, Object> p = s.find("personal", "ADDRESS_ID", id);
		if (p != null && !Store.str(p, "OWNER").equals(req.userId())) {
			return Reply.fail("无权修改该联系人");
		}
		if (p == null) {
			p = Store.row("ADDRESS_ID", id, "OWNER", req.userId(), "NAME_FIRST_SPELL", "", "NAME_ALL_SPELL", "");
			s.list("personal").add(p);
		}
		p.put("USER_NAME", name);
		p.put("GROUP_ID", groupId);
		for (String k : new String[] { "MOBILE", "OFFICE_TEL", "HOME_TEL", "EMAIL" }) {
			p.put(k, req.param(k));
		}
		return Reply.ok();
	}

	/** 删除本人的个人联系人，ADDRESS_IDS 逗号分隔（可带结尾逗号） */
	static Reply personalDelete(Request req) {
		List<String> ids = List.of(req.param("ADDRESS_IDS").split(","));
		req.store.list("personal").removeIf(p -> Store.str(p, "OWNER").equals(req.userId())
				&& ids.contains(Store.str(p, "ADDRESS_ID")));
		return Reply.ok();
	}

	/** 保存手机通讯录的云端备份：BACKUP_CONTENT 为联系人 JSON 数组的文本 */
	static Reply backupSave(Request req) {
		String content = req.required("BACKUP_CONTENT", "备份内容不能为空");
		try {
			new ObjectMapper().readValue(content, List.class);
		} catch (Exception e) {
			return Reply.fail("备份内容格式错误");
		}
		String time = Store.now();
		req.store.map("backups").put(req.userId(), Store.row("BACKUP_CONTENT", content, "LAST_UPDATE_TIME", time));
		return Reply.ok().put("LAST_UPDATE_TIME", time);
	}

	/** 本人的云端备份：BACKUP_CONTENT、LAST_UPDATE_TIME（没有备份时均为 ""） */
	@SuppressWarnings("unchecked")
	static Reply backupDetail(Request req) {
		Map<String, Object> b = (Map<String, Object>) req.store.map("backups").get(req.userId());
		return Reply.ok().put("BACKUP_CONTENT", Store.str(b, "BACKUP_CONTENT"))
				.put("LAST_UPDATE_TIME", Store.str(b, "LAST_UPDATE_TIME"));
	}
}
