package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台替身：在 127.0.0.1 上应答客户端的表单 POST（UTF-8），回 JSON。
 * 每个业务区域一个类（SysApi、ContactApi …），在构造函数里调用其 register 登记接口；数据在 Store 中，由种子文件初始化。
 * 命令行：java stubserver.StubServer [端口，默认 8080] [种子文件，默认 stubs/server/seed.json]
 */
public class StubServer {

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final Routes routes = new Routes();
	private boolean verbose;

	private StubServer(int port, String seedPath) throws Exception {
		store = new Store(seedPath);
		SysApi.register(routes);
		ContactApi.register(routes);
		HomeApi.register(routes);
		DocApi.register(routes);
		CollaborateApi.register(routes);
		NoticeApi.register(routes);
		FileApi.register(routes);
		CalendarApi.register(routes);
		MeetingApi.register(routes);
		MailApi.register(routes);
		MissionApi.register(routes);
		ReportApi.register(routes);
		WorkplanApi.register(routes);
		MessageApi.register(routes);
		AttendanceApi.register(routes);
		WidgetApi.register(routes);
		SettingApi.register(routes);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
	}

	/** 在 port（0 = 任一空闲端口）上启动 */
	public static StubServer start(int port, String seedPath) throws Exception {
		StubServer s = new StubServer(port, seedPath);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new LinkedHashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), params);
			parse(new String(readAll(ex.getRequestBody()), "UTF-8"), params);
			Routes.Handler h = routes.get(path);
			if (h == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("no such path: " + path).getBytes("UTF-8"));
				return;
			}
			Reply reply;
			synchronized (store) {
				Request req = new Request(path, params, store, baseUrl());
				req.userId = store.sessionUser(req.param("SID"), req.param("SESSION_ID"));
				if (req.userId == null && !routes.isOpen(path)) {
					reply = Reply.fail("会话已失效，请重新登录");
				} else {
					try {
						reply = h.handle(req);
					} catch (Reply.Fail f) {
						reply = Reply.fail(f.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						reply = Reply.fail("服务器处理出错：" + e);
					}
				}
			}
			if (verbose) {
				System.out.println(ex.getRequestMethod() + " " + path + " -> " + reply.success()
						+ (reply.success() == 0 ? "" : " " + reply.msg()));
			}
			if (reply.body() != null) {
				send(ex, reply.status(), reply.type(), reply.body());
				return;
			}
			send(ex, 200, "application/json; charset=UTF-8", reply.toJson().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	private static void parse(String form, Map<String, String> into) throws Exception {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
		StubServer s = start(port, seed);
		s.verbose = true;
		System.out.println("后台替身已启动：" + s.baseUrl() + "（种子数据 " + seed + "），Ctrl+C 结束");
		Thread.currentThread().join();
	}
}
