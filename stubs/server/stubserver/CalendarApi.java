package stubserver;

/**
 * 日程区域（CalendarClient）：个人日程、领导日程、代理。
 */
public class CalendarApi {

	public static void register(Routes r) {
	}
}
