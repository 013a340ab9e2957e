package stubserver;

/**
 * 汇报区域（ReportClient）。
 */
public class ReportApi {

	public static void register(Routes r) {
	}
}
