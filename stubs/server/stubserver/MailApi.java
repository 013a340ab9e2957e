package stubserver;

/**
 * 邮件区域（MailClient、OutMailClient）：内部邮件与外部邮箱。
 */
public class MailApi {

	public static void register(Routes r) {
	}
}
