package stubserver;

/**
 * 考勤、摇一摇签到与网页模块区域（YjtClient、ShakeClient、EHR 与值班页面）。
 */
public class AttendanceApi {

	public static void register(Routes r) {
	}
}
