package com.bribetor.zwnma.activity.app;

import java.util.List;

/**
 * 
 * <pre>
 * 工作任务页面调用此接口来处理应用的一些操作，如新增，更新，切换列表进度显示和界面刷新
 * </pre>
 */
public interface AppProgressInterface {
	
	/**
	 * 修改对应项Item信息
	 * @param appId
	 * @param operation
	 * @param status
	 */
	void modifyItem(String appId, String operation, String status);
	
	/**
	 * 切换数据，appIds是列表的顺序
	 * @param appIds
	 */
	void switchData(List<String> appIds);
	
	/**
	 * 修改进度信息
	 * @param id
	 * @param percent
	 */
	void refreshProgress(String id, String percent);
	
	/**
	 * 添加新应用后回调app界面的添加方法
	 * @param id
	 */
	void recoverAdd(String id);
	
	/**
	 * 更新项目位置
	 * @param fromAt
	 * @param toAt
	 */
	void updateData(int fromAt, int toAt);
}
