package stubserver;

/**
 * 桌面小部件、推送回执与应用中心区域（AppWidgetClient、MCIntentService、AppClient）。
 */
public class WidgetApi {

	public static void register(Routes r) {
	}
}
