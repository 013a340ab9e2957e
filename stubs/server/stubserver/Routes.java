package stubserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 路径到处理函数的登记表。每个业务区域的类（SysApi、ContactApi …）在 register 中登记自己的接口：
 * add 的接口要求有效会话，open 的接口（登录）不要求。
 */
public class Routes {

	/** 一个接口：由请求和仓库算出应答 */
	public interface Handler {
		Reply handle(Request req) throws Exception;
	}

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Set<String> open = new HashSet<String>();

	/** 登记要求会话（SID + SESSION_ID）的接口 */
	public void add(String path, Handler h) {
		handlers.put(path, h);
	}

	/** 登记不要求会话的接口 */
	public void open(String path, Handler h) {
		handlers.put(path, h);
		open.add(path);
	}

	public Handler get(String path) {
		return handlers.get(key(path));
	}

	public boolean isOpen(String path) {
		return open.contains(key(path));
	}

	/** 登记过的路径；没有时取登记过的、以 / 结尾的最长前缀（如 /ehr/ 登记其下各人的页面） */
	private String key(String path) {
		String p = path;
		while (!handlers.containsKey(p) && p.length() > 1) {
			p = p.substring(0, p.lastIndexOf('/', p.length() - 2) + 1);
		}
		return handlers.containsKey(p) ? p : path;
	}
}
