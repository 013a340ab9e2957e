package stubserver;

/**
 * 任务区域（MissionClient）。
 */
public class MissionApi {

	public static void register(Routes r) {
	}
}
