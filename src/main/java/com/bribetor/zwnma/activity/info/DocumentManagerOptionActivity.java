package com.bribetor.zwnma.activity.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

/**
 * 文档操作选择：打开或下载所选文件，结果以"operType"返回（"open"打开，"download"下载）
 */
public class DocumentManagerOptionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_document_manager_option);
	}

	/**
	 * 点击事件
	 * @param v
	 */
	public void forClick(View v) {
		switch (v.getId()) {
			case R.id.info_document_manager_option_open:
				intent = new Intent();
				intent.putExtra("operType", "open");
				setResult(RESULT_OK, intent);
				break;
			case R.id.info_document_manager_option_download:
				intent = new Intent();
				intent.putExtra("operType", "download");
				setResult(RESULT_OK, intent);
				break;
			default:
				setResult(RESULT_CANCELED);
				break;
		}
		finish();
	}
}
