/*
 * Callback contract for contact screens: query a unit's members, refresh adapter data with the
 * latest results, and query multi-level unit lists by level.
 */
package com.bribetor.zwnma.activity.contact;

public interface ConRefreshDataInterface {
	// 查询单位成员信息
	public void queryAllPersons(
			String orgId, 
			String orgName,	
			String contactFlag);
	
	//刷新最新的数据在adapter中
	public void refreshData(String update, 
			String orgId, 
			String orgName, 
			String contactFlag);
	
	// 查询多级单位列表
	public void queryUnitData(
			String orgId,
			String orgName, 
			int level);
}
