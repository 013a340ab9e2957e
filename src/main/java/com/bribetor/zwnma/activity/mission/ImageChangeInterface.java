package com.bribetor.zwnma.activity.mission;

/**
 * 图片变更操作接口
 * 
 */
public interface ImageChangeInterface {
	/**
	 * 图片变更操作
	 */
	public void changeImage();
}
