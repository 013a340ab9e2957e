package stubserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 后台替身的数据仓库：启动时读入种子文件 seed.json（一个 JSON 对象，每个键是一张“表”：
 * 行的列表，或一个映射），此后各接口就在这些可变的 Map/List 上读写；另管理登录会话。
 * 所有方法都在本对象上同步，StubServer 处理每个请求时也持有同一把锁。
 */
public class Store {

	private final Map<String, Object> data;
	/** SESSION_ID -> 会话记录（USER_ID、LOGIN_TIME 及登录时上报的终端信息） */
	private final Map<String, Map<String, String>> sessions = new LinkedHashMap<String, Map<String, String>>();

	@SuppressWarnings("unchecked")
	public Store(String seedPath) throws Exception {
		data = new ObjectMapper().readValue(new File(seedPath), LinkedHashMap.class);
	}

	/** 名为 name 的行表（没有时新建空表） */
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> list(String name) {
		Object v = data.get(name);
		if (v == null) {
			v = new ArrayList<Map<String, Object>>();
			data.put(name, v);
		}
		return (List<Map<String, Object>>) v;
	}

	/** 名为 name 的映射（没有时新建空映射） */
	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> map(String name) {
		Object v = data.get(name);
		if (v == null) {
			v = new LinkedHashMap<String, Object>();
			data.put(name, v);
		}
		return (Map<String, Object>) v;
	}

	/** 表 name 中 key 列等于 value 的第一行，没有时为 null */
	public synchronized Map<String, Object> find(String name, String key, String value) {
		for (Map<String, Object> row : list(name)) {
			if (str(row, key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** 表 name 中 key 列等于 value 的所有行 */
	public synchronized List<Map<String, Object>> filter(String name, String key, String value) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : list(name)) {
			if (str(row, key).equals(value)) {
				res.add(row);
			}
		}
		return res;
	}

	public Map<String, Object> user(String userId) {
		return find("users", "USER_ID", userId);
	}

	public Map<String, Object> org(String orgId) {
		return find("orgs", "ORG_ID", orgId);
	}

	/** 用户的姓名，没有该用户时为 "" */
	public String userName(String userId) {
		return str(user(userId), "USER_NAME");
	}

	/** 有登录账号的用户 */
	public synchronized Map<String, Object> userByAccount(String account) {
		return account.length() == 0 ? null : find("users", "ACCOUNT", account);
	}

	/** 为用户开一个新会话（旧会话仍然有效），返回 SESSION_ID */
	public synchronized String openSession(String userId, Map<String, String> info) {
		String id = newId();
		Map<String, String> s = new LinkedHashMap<String, String>(info);
		s.put("USER_ID", userId);
		s.put("LOGIN_TIME", now());
		sessions.put(id, s);
		return id;
	}

	/** 会话有效且属于 sid 时返回用户 id，否则 null */
	public synchronized String sessionUser(String sid, String sessionId) {
		Map<String, String> s = sessions.get(sessionId);
		return s != null && s.get("USER_ID").equals(sid) ? sid : null;
	}

	public synchronized void closeSession(String sessionId) {
		sessions.remove(sessionId);
	}

	public synchronized Map<String, Map<String, String>> sessions() {
		return sessions;
	}

	/** 新主键：32 位十六进制 */
	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 行中的文本值，没有时为 "" */
	public static String str(Map<String, ?> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : v.toString();
	}

	/** 只取给定列的新行（缺的列为 ""），应答行都由它生成 */
	public static Map<String, String> pick(Map<String, ?> row, String... keys) {
		Map<String, String> res = new LinkedHashMap<String, String>();
		for (String k : keys) {
			res.put(k, str(row, k));
		}
		return res;
	}

	/** 行中 key 列的列表（如 id 列表、子表），没有时在行中新建空列表；可直接在其上增删 */
	@SuppressWarnings("unchecked")
	public static List<Object> items(Map<String, Object> row, String key) {
		Object v = row.get(key);
		if (v == null) {
			v = new ArrayList<Object>();
			row.put(key, v);
		}
		return (List<Object>) v;
	}

	/** 按 key 列（yyyy-MM-dd HH:mm:ss 时间）从新到旧排序 */
	public static <T extends Map<String, ?>> List<T> newestFirst(List<T> rows, String key) {
		rows.sort(Comparator.comparing((T m) -> str(m, key)).reversed());
		return rows;
	}

	/**
	 * 走流程的行（公文、审批单）中用户 userId 的任务，仅当该行对他属于类型 type 时，否则 null。
	 * 这种行有 DOC_TYPE（00D 办理中 / 00H 已办结）和 TASKS（[{TASK_ID, USER_ID, STATE（pending 待办 / handled 已办）…}]）。
	 * 对一个用户：有待办任务的为 00D（待办，给出该任务）；否则办过的为 00Y（已办），其中流程已结束的也是 00H（已办结），
	 * 给出他最后办的任务。
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> userTask(Map<String, Object> row, String userId, String type) {
		Map<String, Object> pending = null;
		Map<String, Object> handled = null;
		for (Object o : items(row, "TASKS")) {
			Map<String, Object> t = (Map<String, Object>) o;
			if (str(t, "USER_ID").equals(userId)) {
				if (str(t, "STATE").equals("pending")) {
					pending = pending == null ? t : pending;
				} else if (str(t, "STATE").equals("handled")) {
					handled = t;
				}
			}
		}
		if (pending != null) {
			return type.equals("00D") ? pending : null;
		}
		return type.equals("00Y") || type.equals("00H") && str(row, "DOC_TYPE").equals("00H") ? handled : null;
	}

	/** 按键值对生成一行：row("k1", v1, "k2", v2 …) */
	public static Map<String, Object> row(Object... kv) {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			res.put(kv[i].toString(), kv[i + 1]);
		}
		return res;
	}
}
