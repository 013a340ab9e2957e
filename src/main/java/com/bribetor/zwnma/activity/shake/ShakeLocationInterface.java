package com.bribetor.zwnma.activity.shake;

/**
 * 摇一摇签到的定位回调：NmaApplication 收到定位结果时，若最上层界面是摇一摇签到，
 * 就把位置交给它（见 NmaApplication.init）
 */
public interface ShakeLocationInterface {

	/**
	 * 提交定位结果
	 * @param location "纬度,经度"，定位失败时为"定位失败"
	 */
	public void submitData(String location);
}
