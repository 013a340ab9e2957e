package com.bribetor.zwnma.activity.mission;

import android.widget.LinearLayout;

import com.bribetor.zwnma.domain.FileInfo;

import java.util.List;

/**
 * 附件添加操作接口
 * 
 */
public interface AttachAddInterface {
	/**
	 * 添加操作
	 * 
	 * @param list
	 *            附件列表
	 * @param rl
	 *            显示附件的布局
	 */
	public void attachAdd(List<FileInfo> list, LinearLayout rl);
}
