package stubserver;

import java.util.Map;

/**
 * 一次请求：路径、表单参数（查询串与 POST 正文合并）、会话用户，以及仓库和本服务的根地址。
 */
public class Request {

	public final String path;
	public final Map<String, String> params;
	public final Store store;
	/** 本服务的根地址，如 http://127.0.0.1:8080 */
	public final String baseUrl;
	/** 会话用户的 id（SID）；open 接口中为 null */
	String userId;

	Request(String path, Map<String, String> params, Store store, String baseUrl) {
		this.path = path;
		this.params = params;
		this.store = store;
		this.baseUrl = baseUrl;
	}

	/** 参数值，没有时为 "" */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** 必填参数，缺少时以 msg 失败 */
	public String required(String name, String msg) {
		String v = param(name).trim();
		if (v.length() == 0) {
			throw new Reply.Fail(msg);
		}
		return v;
	}

	public String userId() {
		return userId;
	}

	/** 会话用户的记录 */
	public Map<String, Object> user() {
		return store.user(userId);
	}

	/** 会话用户所在单位的 id */
	public String orgId() {
		return Store.str(user(), "ORG_ID");
	}

	/** 本服务上某路径的绝对地址 */
	public String url(String path) {
		return baseUrl + path;
	}
}
