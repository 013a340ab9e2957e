package stubserver;

/**
 * 会议区域（MeetingClient）：会议周视图、查询、预定、参会回复。
 */
public class MeetingApi {

	public static void register(Routes r) {
	}
}
