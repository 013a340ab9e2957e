package stubserver;

/**
 * 短信、电话会议与体验申请区域（MessageClient、EcpClient、ExperienceClient）。
 */
public class MessageApi {

	public static void register(Routes r) {
	}
}
