package com.bribetor.zwnma.activity.shake;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.NmaApplication;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.ShakeClient;

/**
 * 摇一摇签到：摇动手机后定位，把坐标提交到服务器完成签到，并显示签到结果；
 * 右上按钮进入签到记录（ShakeToSignListActivity）
 */
public class ShakeToSignActivity extends BaseActivity implements ShakeLocationInterface, SensorEventListener {

	/** 任一方向的加速度超过该值(m/s²)即视为摇动 */
	private static final int SHAKE_THRESHOLD = 19;

	private SensorManager sensorManager;
	private LocationClient mLocationClient;
	private TextView stateTextView;		// 提示及签到结果
	private Button listButton;			// 签到记录
	private ShakeClient client = new ShakeClient();
	private boolean isSigning = false;	// 正在定位或提交，期间不再响应摇动
	private String location;
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shake_to_sign_view_layout);
		activity = this;
		init();
	}

	private void init() {
		initTopBar("摇一摇签到");
		stateTextView = (TextView) findViewById(R.id.shake_bottom_txt);
		listButton = (Button) findViewById(R.id.top_btn_list);
		listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, ShakeToSignListActivity.class));
			}
		});
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// 定位结果由 NmaApplication 的监听回调到 submitData
		mLocationClient = ((NmaApplication) getApplication()).mLocationClient;
		((NmaApplication) getApplication()).init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sensorManager != null) {
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		((NmaApplication) getApplication()).init(null);
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		if (Math.abs(values[0]) > SHAKE_THRESHOLD || Math.abs(values[1]) > SHAKE_THRESHOLD
				|| Math.abs(values[2]) > SHAKE_THRESHOLD) {
			startLocate();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 定位服务的配置参数
	 */
	private void initLocationClientOption() {
		LocationClientOption lco = new LocationClientOption();
		lco.disableCache(true);
		lco.setAddrType("all");// 返回的定位结果包含地址信息
		lco.setCoorType("bd09ll"); // 设置坐标类型
		lco.setProdName("nma");
		lco.setScanSpan(500);
		lco.setOpenGps(true);
		lco.setPriority(1);
		mLocationClient.setLocOption(lco);
	}

	/**
	 * 摇动后发起定位
	 */
	private void startLocate() {
		if (isSigning) {
			return;
		}
		if (mLocationClient != null) {
			isSigning = true;
			stateTextView.setText("正在定位,请稍候...");
			mLocationClient.start();
			initLocationClientOption();
			mLocationClient.requestLocation();
		} else {
			showToast("定位发起失败!", 2000);
		}
	}

	/**
	 * 定位结果：成功则提交签到
	 */
	@Override
	public void submitData(String location) {
		// 只处理本界面发起的定位
		if (!isSigning) {
			return;
		}
		if (StringHelper.isBlank(location) || "定位失败".equals(location)) {
			stateTextView.setText("定位失败,请稍后重新摇一摇!");
			isSigning = false;
			return;
		}
		this.location = location;
		new SignAsync().execute("");
	}

	/**
	 * 提交签到坐标
	 */
	private class SignAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			msg = "";
			progressDialog = CustomProgressDialog.show(activity, "", "正在签到,请稍候...", false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.saveLocation(location);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else if (resInfo != null) {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					stateTextView.setText("签到成功!\n签到时间：" + TimeHelper.getCurrentTime()
							+ "\n签到位置：" + location);
				} else {
					stateTextView.setText(StringHelper.isNotBlank(msg) ? msg : "签到失败,请稍后重新摇一摇!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				isSigning = false;
			}
		}
	}
}
