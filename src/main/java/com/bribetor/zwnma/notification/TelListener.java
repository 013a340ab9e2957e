/*
 * Puts a floating caller card over other apps when an incoming number matches an entry in the
 * local directory database. The card is removed when the call is answered or ends, or after 15
 * seconds. A single instance is shared through getInstance, and its constructor opens the database
 * and sets up the window parameters once. The card appears only if the cached popup flag, or else
 * the NMA_SETTING preference, equals "1".
 */
package com.bribetor.zwnma.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.bribetor.components.CallingTipView;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.NmaApplication;
import com.bribetor.zwnma.db.ContactDbHelperNew;

import java.util.Map;

class TelListener extends PhoneStateListener {

	private Context mContext;
	/**
	 * Created by getInstance with the first caller's context; later calls reuse it and ignore
	 * their own context.
	 */
	private static TelListener telListener;
	private WindowManager winManager;
	private CallingTipView view;
	private WindowManager.LayoutParams params;
	private ContactDbHelperNew dbHelperNew;

	public TelListener(Context context) {
		mContext = context;
		init();
	}

	// 延时移除来电提示框
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				if (msg.what == -1) {
					mContext.sendBroadcast(new Intent(
							"com.bribetor.nma.action.CLEAR_LISTENER"));
					if (winManager != null && view != null) {
						winManager.removeView(view);
						view = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.handleMessage(msg);
		}
	};

	public static TelListener getInstance(Context context) {

		if (null == telListener) {
			telListener = new TelListener(context);
		}
		return telListener;

	}

	private void init() {
		if (dbHelperNew == null) {
			dbHelperNew = new ContactDbHelperNew(mContext);
			if (!dbHelperNew.bIfDBOpen()) {
				dbHelperNew.open();
			}
		}
		if (winManager == null) {
			winManager = (WindowManager) mContext.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		}
		if (params == null) {
			// The fields below are set on the LayoutParams object the application returns.
			params = ((NmaApplication) (mContext.getApplicationContext()))
					.getWindowParams();
			// TYPE_PHONE draws above app windows. The two flags let touches and keys outside the
			// card reach the call screen.
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.alpha = 80;
			params.gravity=Gravity.CENTER_HORIZONTAL|Gravity.TOP;
			// With TOP gravity, y puts the card's top edge at mid-screen, for example 540 px down
			// on a display 1080 px tall.
			params.y=getEqumentHeight()/2;
		}
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			try {
				// The view == null check stops a second card from stacking on the first. An empty
				// number, such as a hidden caller, only logs.
				if (!TextUtils.isEmpty(incomingNumber) && view == null) {
					Map user = dbHelperNew.getUnitDeptStaff(incomingNumber);
					if (user != null && !user.isEmpty()) {
						
						Log.d("NMA", user+".........来电");
						
						if(!TextUtils.isEmpty(Cache.SCREEN_POPUP)&&Cache.SCREEN_POPUP.equals("1")){
							//根据状态判断是否显示
							//判断设置状态
							view = new CallingTipView(mContext, user);
							winManager.addView(view, params);
							// Pending -1 messages are cleared first so the 15-second timeout
							// starts again from this ring.
							handler.removeMessages(-1);
							handler.sendEmptyMessageDelayed(-1, 15000);
						} else if (!TextUtils.isEmpty((CharSequence)this.getInitParams().get(Constants.SCREEN_POPUP))&&this.getInitParams().get(Constants.SCREEN_POPUP).equals("1")) {
							//根据应用设置状态判断是否显示
		                    view = new CallingTipView(mContext, user);
		                    winManager.addView(view, params);
		                    handler.removeMessages(-1);
		                    handler.sendEmptyMessageDelayed(-1, 15000);
						}						
					}
				} else {
					Log.d("NMA", "无法获取来电号码");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Answering or hanging up clears the card at once and sends the same CLEAR_LISTENER
		// broadcast as the timeout.
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_IDLE:
			try {
				mContext.sendBroadcast(new Intent(
						"com.bribetor.nma.action.CLEAR_LISTENER"));
				if (winManager != null && view != null) {
					winManager.removeView(view);
					view = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	private int getEqumentHeight(){
		DisplayMetrics dm = new DisplayMetrics();
		winManager.getDefaultDisplay().getMetrics(dm);		
		return dm.heightPixels;
	}
	protected Map getInitParams() {

		SharedPreferences settings = mContext.getSharedPreferences(
				"NMA_SETTING", Context.MODE_PRIVATE);
		// Returns every entry in the NMA_SETTING file. onCallStateChanged reads only the
		// SCREEN_POPUP key from it.
		Map params = settings.getAll();

		return params;
	}
}
