package com.bribetor.zwnma.activity;

/**
 * 头像设置接口：更多弹出窗口点击头像时回调，由主界面弹出拍照/相册选择并处理返回的图片
 */
public interface HeadPhotoDataInterface {

	/**
	 * 弹出头像来源选择（拍照或相册）
	 * @param fileBasePath 拍照图片保存的目录
	 * @param fileName 拍照图片的文件名
	 */
	public void showPickDialog(String fileBasePath, String fileName);
}
