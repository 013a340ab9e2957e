package com.bribetor.zwnma.activity;

/**
 * 已保存账号列表的操作接口：登录界面的账号下拉列表中删除或选中一条账号记录时回调
 */
public interface LoginInfoInterface {

	/**
	 * 删除账号记录
	 * @param pos 记录在列表中的位置
	 */
	public void delLoginInfo(int pos);

	/**
	 * 选中账号记录，填入登录表单
	 * @param pos 记录在列表中的位置
	 */
	public void checkLoginInfo(int pos);
}
