/*
 * Edits the detail and target text of one SubWorkplan received from the caller and returns it.
 * onCreate reads the subWorkplan and llId extras and finishes at once when either is missing;
 * otherwise init shows the stored text and wires the buttons. Save writes the trimmed texts into
 * the object, records through isFull whether both are filled, and returns RESULT_OK. Cancel and
 * Back both go through exist(), which asks for confirmation when input changed before returning
 * RESULT_CANCELED. Every result carries the subWorkplan and llId back in its bundle.
 */
package com.bribetor.zwnma.activity.workplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.SubWorkplan;

public class WorkplanAddPlanDetailActivity extends BaseActivity {

	private SubWorkplan subWorkplan;// 子工作计划信息DO对象
	private int llId;// 调用方传入的ID，随结果原样返回
	private boolean bIfAdd;// 记录添加或修改的标志
	private EditText workplanAddDetail;// 明细内容输入框
	private EditText workplanTarget;// 目标内容输入框
	private Button btnSave;// 保存按钮
	private Button btnCancel;// 取消按钮
	private String detail;
	private String target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workplan_add_plan_detail);
		activity = this;
		// 获取上一页面传递过来的子工作计划对象和ID值
		subWorkplan = (SubWorkplan) getIntent().getSerializableExtra("subWorkplan");
		// -1 is the default for a missing extra and is rejected below, so -1 cannot be used as a
		// real id; exist treats -100 as a new entry.
		llId = getIntent().getIntExtra("llId", -1);
		bIfAdd = getIntent().getBooleanExtra("bIfAdd", false);
		if (subWorkplan == null || llId == -1) {
			showToast("参数传递错误!", 2000);
			finish();
		} else {
			init();
		}
	}

	private void init() {
		workplanAddDetail = (EditText) findViewById(R.id.workplan_add_detail);
		workplanTarget = (EditText) findViewById(R.id.workplan_target);
		btnSave = (Button) findViewById(R.id.workplan_add_detail_btn_ok);
		btnCancel = (Button) findViewById(R.id.workplan_add_detail_btn_cancel);
		// 将原有数据显示
		detail = subWorkplan.getWorkplanDetail();
		target = subWorkplan.getWorkplanTarget();
		workplanAddDetail.setText(detail);
		workplanTarget.setText(target);
		// 保存按钮点击事件
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save is refused only when both boxes are blank; one filled box is accepted, and
				// isFull then records the entry as incomplete.
				if (workplanAddDetail.getText().toString().trim().equals("") && workplanTarget.getText().toString().trim().equals("")) {
					showAlertDialog("您还没有输入计划明细！", "确定", "提示");
				} else {
					subWorkplan.setWorkplanDetail(workplanAddDetail.getText().toString().trim());
					subWorkplan.setWorkplanTarget(workplanTarget.getText().toString().trim());
					// For example, detail "a" with an empty target gives false; both non-blank
					// gives true.
					subWorkplan.setbIfProperty(isFull(subWorkplan));
					intent = new Intent();
					bundle = new Bundle();
					bundle.putSerializable("subWorkplan", subWorkplan);
					bundle.putInt("llId", llId);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		// 取消按钮点击事件
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exist();
			}
		});
	}

	@Override
	public void onBackPressed() {
		exist();
	}

	private void exist() {
		boolean bIfChanged = false;
		// For a new entry (llId -100), any non-blank text in either box counts as a change, since
		// there was nothing before.
		if (llId == -100) {// 判断是否是添加明细操作，若是：只要有一个输入框输入了值，就修改了数据
			if (!workplanAddDetail.getText().toString().trim().equals("")) {
				bIfChanged = true;
			} else if (!workplanTarget.getText().toString().trim().equals("")) {
				bIfChanged = true;
			}
		} else {// 编辑明细操作：原有内容不为空且被改变，就视为修改了数据
			// When editing, only a non-blank original that differs from the trimmed input counts.
			// A field that was blank and has now been filled in does not trigger the prompt:
			// original detail null plus typed "x" gives no change.
			if (StringHelper.isNotBlank(detail) && !detail.equals(workplanAddDetail.getText().toString().trim())) {
				bIfChanged = true;
			} else if (StringHelper.isNotBlank(target) && !target.equals(workplanTarget.getText().toString().trim())) {
				bIfChanged = true;
			}
		}
		if (bIfChanged) {
			new AlertDialog.Builder(activity).setTitle("提示").setMessage("离开后您填写的数据将会丢弃，您确定要离开吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					intent = new Intent();
					bundle = new Bundle();
					bundle.putSerializable("subWorkplan", subWorkplan);
					bundle.putInt("llId", llId);
					intent.putExtras(bundle);
					// Returns the object as it was received, because exist never writes the input
					// into subWorkplan.
					setResult(Activity.RESULT_CANCELED, intent);
					activity.finish();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		} else {
			intent = new Intent();
			bundle = new Bundle();
			bundle.putSerializable("subWorkplan", subWorkplan);
			bundle.putInt("llId", llId);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	}

	/**
	 * True only when both detail and target are non-blank; it is public static, so it needs no
	 * instance of this activity.
	 */
	public static boolean isFull(SubWorkplan subWorkplan) {// 判断该明细是否已经编辑完成
		return !StringHelper.isBlank(subWorkplan.getWorkplanDetail()) && !StringHelper.isBlank(subWorkplan.getWorkplanTarget());
	}
}
