/*
 * Only inflates the exam_marqee_textview layout after BaseActivity's setup in onCreate; no view in
 * it is looked up or wired here.
 */
package com.bribetor.zwnma.activity.example;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.bribetor.components.DropDownListView;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

import java.util.List;

public class ExampleMarqueeTextViewActivity extends BaseActivity {

	private List<String> data;
	private BaseAdapter adapter;
	private DropDownListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_marqee_textview);
	}

}
