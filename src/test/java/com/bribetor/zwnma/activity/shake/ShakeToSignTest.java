package com.bribetor.zwnma.activity.shake;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.yjt.AttendanceTest;
import com.bribetor.zwnma.client.StandIn;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 摇一摇签到（定位用定位替身）与签到记录（按天、按月），从主界面“更多应用”的模块菜单进入。 */
@RunWith(RobolectricTestRunner.class)
public class ShakeToSignTest {

	private StubServer server;
	private ShakeToSignActivity shake;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		Intent i = AttendanceTest.module(StandIn.login("zhangwei", "zw888888"), "摇一摇签到");
		assertEquals(ShakeToSignActivity.class.getName(), i.getComponent().getClassName());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shake = Robolectric.buildActivity(ShakeToSignActivity.class, i).setup().get();
		// 定位结果只交给最上层的摇一摇签到界面
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, ShakeToSignActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	/** 在 lat,lng 处摇动手机 */
	private void shakeAt(double lat, double lng) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		SensorManager sm = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
		shadowOf((LocationManager) shake.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 25f, 3f, 9.8f }).build());
	}

	private String state() {
		return ((TextView) shake.findViewById(R.id.shake_bottom_txt)).getText().toString();
	}

	@Test
	public void shakingSignsInWhereThePhoneIs() throws Exception {
		shakeAt(32.0486, 118.7969);
		assertTrue(state(), StandIn.await(() -> state().startsWith("签到成功!")));
		assertTrue(state(), state().endsWith("签到位置：32.0486,118.7969"));
		List<Map<String, Object>> signs = server.store().list("shakeSigns");
		assertEquals("32.0486,118.7969", signs.get(signs.size() - 1).get("COORDINATE"));

		server.store().list("signPlaces").clear();
		shakeAt(32.0486, 118.7969);
		assertTrue(state(), StandIn.await(() -> state().equals("本单位未设置签到地点")));
		assertEquals(signs.size(), server.store().list("shakeSigns").size());
	}

	@Test
	public void noLocationMeansNoSignIn() throws Exception {
		SensorManager sm = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
		int before = server.store().list("shakeSigns").size();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 2f, 30f, 9.8f }).build());
		assertTrue(StandIn.await(() -> state().equals("定位失败,请稍后重新摇一摇!")));
		assertEquals(before, server.store().list("shakeSigns").size());
	}

	@Test
	public void recordsByMonthOpenEachDaysSignIns() throws Exception {
		shake.findViewById(R.id.top_btn_list).performClick();
		Intent i = shadowOf(shake).getNextStartedActivity();
		ShakeToSignListActivity list = Robolectric.buildActivity(ShakeToSignListActivity.class, i).setup().get();
		StandIn.idle(500);
		assertEquals("暂无记录!", ShadowToast.getTextOfLatestToast());

		list.findViewById(R.id.shake_attdentce_list).performClick();
		StandIn.idle(300);
		list.findViewById(R.id.top_btn_search).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.shake_to_sign_search_date)).setText("2014-06");
		d.findViewById(R.id.shake_to_sign_search).performClick();
		assertTrue(StandIn.await(() -> StandIn.shown(list).contains("2014-06-05  星期四")));
		String shown = StandIn.shown(list);
		assertTrue(shown, shown.contains("2014-06-03  星期二\n") && shown.contains("异常"));
		ListView lv = (ListView) list.findViewById(R.id.new_listview);
		assertEquals(3, lv.getCount());

		lv.performItemClick(null, 2, 2);
		assertTrue(StandIn.await(() -> StandIn.shown(list).contains("17:40:15 签到，位置 32.0483,118.7965（签到范围内）")));
		assertEquals(2, lv.getCount());
		lv.performItemClick(null, 0, 0); // a daily row opens nothing
		StandIn.idle(100);
		assertTrue(StandIn.shown(list).contains("17:40:15 签到，位置 32.0483,118.7965（签到范围内）"));
		list.onBackPressed();
		assertTrue(StandIn.await(() -> StandIn.shown(list).contains("2014-06-04  星期三")));
	}
}
