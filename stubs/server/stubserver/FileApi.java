package stubserver;

/**
 * 文件区域：附件与头像的上传下载、文档管理（DocumentManagerClient）、公文正文下载。
 */
public class FileApi {

	public static void register(Routes r) {
	}
}
