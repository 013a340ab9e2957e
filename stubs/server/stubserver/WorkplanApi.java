package stubserver;

/**
 * 工作计划区域（WorkplanClient）。
 */
public class WorkplanApi {

	public static void register(Routes r) {
	}
}
