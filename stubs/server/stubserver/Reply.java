package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 应答：{"success":0,"msg":"","data":{...}}。success 0 表示成功，否则 msg 为中文说明。
 * 写出时所有 null 都换成 ""（客户端把值当文本读）。
 */
public class Reply {

	/** 处理中任何地方抛出它，应答即为 success 1 和它的消息 */
	public static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public Fail(String msg) {
			super(msg);
		}
	}

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private int success;
	private String msg = "";
	private final Map<String, Object> data = new LinkedHashMap<String, Object>();
	/** 非 null 时应答就是这些原样的字节（文件下载、页面），不是 JSON */
	private byte[] body;
	private String type;
	private int status = 200;

	public static Reply ok() {
		return new Reply();
	}

	public static Reply fail(String msg) {
		Reply r = new Reply();
		r.success = 1;
		r.msg = msg;
		return r;
	}

	/** 原样的字节应答：HTTP 状态 status（找不到文件时 404），内容类型 type */
	public static Reply raw(int status, String type, byte[] body) {
		Reply r = new Reply();
		r.status = status;
		r.type = type;
		r.body = body;
		return r;
	}

	public byte[] body() {
		return body;
	}

	public String type() {
		return type;
	}

	public int status() {
		return status;
	}

	public Reply put(String key, Object value) {
		data.put(key, value);
		return this;
	}

	public Reply msg(String msg) {
		this.msg = msg;
		return this;
	}

	/**
	 * 分页：按参数 PAGE_NO（从 1 起）、PAGE_SIZE 取 rows 的一页放在 key 下，
	 * 并给出 NEXT_PAGE（下一页页号，最后一页为 ""）。
	 */
	public Reply page(String key, List<?> rows, Request req) {
		int no = parse(req.param("PAGE_NO"), 1);
		List<?> one = pageOf(rows, req);
		int to = Math.min((no - 1) * parse(req.param("PAGE_SIZE"), 10), rows.size()) + one.size();
		data.put(key, one);
		data.put("NEXT_PAGE", to < rows.size() ? String.valueOf(no + 1) : "");
		return this;
	}

	/** 按参数 PAGE_NO（从 1 起）、PAGE_SIZE（默认 10）取 rows 的一页 */
	public static <T> List<T> pageOf(List<T> rows, Request req) {
		int no = parse(req.param("PAGE_NO"), 1);
		int size = parse(req.param("PAGE_SIZE"), 10);
		int from = Math.min((no - 1) * size, rows.size());
		return new ArrayList<T>(rows.subList(from, Math.min(from + size, rows.size())));
	}

	private static int parse(String s, int def) {
		try {
			int v = Integer.parseInt(s.trim());
			return v > 0 ? v : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public int success() {
		return success;
	}

	public String msg() {
		return msg;
	}

	public Map<String, Object> data() {
		return data;
	}

	public String toJson() throws Exception {
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		all.put("success", success);
		all.put("msg", msg == null ? "" : msg);
		all.put("data", clean(data));
		return MAPPER.writeValueAsString(all);
	}

	/** 深拷贝，null 换成 "" */
	@SuppressWarnings("unchecked")
	private static Object clean(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				m.put(e.getKey(), clean(e.getValue()));
			}
			return m;
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object o : (List<Object>) v) {
				l.add(clean(o));
			}
			return l;
		}
		return v;
	}
}
