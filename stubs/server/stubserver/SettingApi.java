package stubserver;

/**
 * 系统设置区域（SysClient 的改密、反馈、个人信息，MessageSetClient）。
 */
public class SettingApi {

	public static void register(Routes r) {
	}
}
