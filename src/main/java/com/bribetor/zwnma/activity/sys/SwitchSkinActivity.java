package com.bribetor.zwnma.activity.sys;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.NmaSkinManager;
import com.bribetor.zwnma.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 切换皮肤：选择蓝色/绿色/灰色，保存到 NMA_SETTING 的"skin"并重新加载皮肤资源
 */
public class SwitchSkinActivity extends BaseActivity {
	private RadioButton blueRb;
	private RadioButton greenRb;
	private RadioButton grayRb;
	private Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_switch_skin);
		initTopBar("切换皮肤");
		init();
	}

	private void init() {
		blueRb = (RadioButton) findViewById(R.id.switch_skin_blue);
		greenRb = (RadioButton) findViewById(R.id.switch_skin_green);
		grayRb = (RadioButton) findViewById(R.id.switch_skin_gray);
		// 没有设置过皮肤时为默认的蓝色
		Object skin = getInitParams().get("skin");
		if ("green".equals(skin)) {
			greenRb.setChecked(true);
		} else if ("gray".equals(skin)) {
			grayRb.setChecked(true);
		} else {
			blueRb.setChecked(true);
		}
		saveButton = (Button) findViewById(R.id.switch_skin_btn);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSkin();
			}
		});
	}

	/**
	 * 保存皮肤
	 */
	private void saveSkin() {
		String skin = "blue";
		if (greenRb.isChecked()) {
			skin = "green";
		} else if (grayRb.isChecked()) {
			skin = "gray";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("skin", skin);
		savaInitParams(map);
		NmaSkinManager.initSkinResource(this);
		showToast("皮肤切换成功!", 2000);
		setResult(RESULT_OK);
		finish();
	}
}
