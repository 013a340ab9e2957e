/*
 * Counts the send result of each SMS. Once the number of results reaches the total carried in the
 * intent, it shows a summary toast and resets the counters.
 */
package com.bribetor.zwnma.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class NmaSendMessageReceiver extends BroadcastReceiver{
	
	/**
	 * The counts are static so they carry over between receiver instances, while totalCount is
	 * read again from every intent.
	 */
	public static int realCount = 0;	//发送成功条数
	public static int falseCount = 0;	//发送失败条数
	int totalCount = 0;					//总条数
    
	@Override
	public void onReceive(Context context, Intent intent) {
		totalCount = intent.getIntExtra("totalCount", 0);
		if (getResultCode() == Activity.RESULT_OK) {
			realCount ++;
		} else {
			falseCount ++;
		}
		// For example, with totalCount 3, two OK results and one failure add up to 3, so the toast
		// reports 2 sent and 1 failed.
		if (totalCount == (realCount + falseCount)) {
			Toast.makeText(context, "短信发送完毕!"
					// 发送成功条数
					+ "发送成功" + realCount + "条！"
					+ ((falseCount == 0) ? "" : "发送失败" + falseCount + "条!") , Toast.LENGTH_LONG).show();
			realCount = 0;
			falseCount = 0;
		}
	}

}
