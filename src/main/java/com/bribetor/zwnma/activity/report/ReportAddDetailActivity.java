/*
 * Lets the user edit the detail and target text of the SubReport passed in through the intent,
 * then hands it back with the llId it arrived with. onCreate checks both extras before calling
 * init, which fills the edit boxes and wires the buttons. Save writes the trimmed text into that
 * same SubReport, marks it complete or not through isFull, and returns RESULT_OK. Cancel and back
 * both go through exist, which asks for confirmation when the text has changed and returns
 * RESULT_CANCELED; that path leaves the SubReport untouched.
 */
package com.bribetor.zwnma.activity.report;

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
import com.bribetor.zwnma.domain.SubReport;

/**
 * 功    能：添加汇报明细
 */
public class ReportAddDetailActivity extends BaseActivity{

	private EditText reportAddDetail;		//声明汇报明细编辑框
	private EditText reportTarget;		//声明具体目标编辑框
	private Button btnSave;							//声明确定按钮
	private Button btnCancel;						//声明取消按钮
	/**
	 * A tag the caller passes in and gets back unchanged; -1 is treated as missing, and -100
	 * switches exist to its blank-entry change check.
	 */
	private int llId;										//声明序列
	/**
	 * The detail and target text as they were on entry, kept so exist can compare against them.
	 */
	private String detail;								//定义关联汇报明细
	private String target;									//关联具体目标
	private SubReport subReport;					//声明关联汇报
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// 取消显示标题栏
		setContentView(R.layout.report_add_report_detail);
		activity = this;

		subReport = (SubReport) getIntent().getSerializableExtra("subReport");  // 获取关联汇报
		llId = getIntent().getIntExtra("llId", -1);	// 关联序列
		
		// Both extras are required: init dereferences subReport and every result carries llId
		// back, so if either is missing the screen closes at once.
		if(subReport!= null && llId != -1){
			init();		// 初始化
		}else{
			showToast("参数传递错误!", 2000);
			finish();
		}
	}
	
	/**
	 * 功    能：初始化
	 */
	private void init(){
		reportAddDetail = (EditText)findViewById(R.id.report_add_detail);
		reportTarget = (EditText)findViewById(R.id.report_target);
		btnSave = (Button)findViewById(R.id.report_add_detail_btn_ok);
		btnCancel = (Button)findViewById(R.id.report_add_detail_btn_cancel);
		//设置汇报或计划明细初值
		detail = subReport.getReportDetail();
		target = subReport.getReportTarget();
		reportAddDetail.setText(detail);
		reportTarget.setText(target);
		//给btnSave添加onClick监听器
		btnSave.setOnClickListener(
			new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Saving is refused only when both boxes are blank. With one box filled it
					// still goes through; for example, detail "A" with target "" is saved with
					// bIfProperty false.
					if(reportAddDetail.getText().toString().trim().equals("") && reportTarget.getText().toString().trim().equals("")){
						showAlertDialog("你还没有输入汇报明细！", "确定", "提示");
					}else{
						subReport.setReportDetail(reportAddDetail.getText().toString().trim());
						subReport.setReportTarget(reportTarget.getText().toString().trim());
						// isFull reads the values set just above, so it must run after the two
						// setters.
						subReport.setbIfProperty(isFull(subReport));
						intent = new Intent();
						bundle = new Bundle();
						bundle.putSerializable("subReport",subReport);      // 关联汇报
						bundle.putInt("llId", llId);	// 关联序列
						intent.putExtras(bundle);
						//设置回传值
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
		);
		//给btnCancel添加onClick监听器
		btnCancel.setOnClickListener(
			new OnClickListener(){
				@Override
				public void onClick(View v) {
					exist();
				}
			}
		);
	}

	@Override
	public void onBackPressed() {
		exist();
	}

	// 功    能：退出
	private void exist() {
		boolean bIfChanged = false;
		// With llId -100, any non-blank text counts as a change. Otherwise a change counts only
		// when the original value was non-blank and now differs, so typing into a box that started
		// blank leaves bIfChanged false.
		if(llId==-100){// 判断是否修改过
			if(!reportAddDetail.getText().toString().trim().equals("")){
				bIfChanged = true;
			}else if(!reportTarget.getText().toString().trim().equals("")){
				bIfChanged = true;
			}
		}else{
			if(StringHelper.isNotBlank(detail) && !detail.equals(reportAddDetail.getText().toString().trim())){
				bIfChanged = true;
			}else if(StringHelper.isNotBlank(target) && !target.equals(reportTarget.getText().toString().trim())){
				bIfChanged = true;
			}
		}
		if(bIfChanged){
			new AlertDialog.Builder(activity) .setTitle("提示")
					.setMessage("离开后您填写的数据将会丢弃，您确定要离开吗?")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
							// Confirming returns the SubReport and llId as received, but marked
							// RESULT_CANCELED.
							intent = new Intent();
							bundle = new Bundle();
							bundle.putSerializable("subReport", subReport);  //关联汇报
							bundle.putInt("llId", llId); // 关联序列
							intent.putExtras(bundle);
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
			bundle.putSerializable("subReport", subReport);  //关联汇报
			bundle.putInt("llId", llId); // 关联序列
			intent.putExtras(bundle);
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	}

	/**
	 * 功    能：汇报或计划项是否填写完整
	 * 参    数：subReport      汇报或计划实体
	 * 返    回：完整返回true;不完整返回false
	 */
	public static boolean isFull(SubReport subReport){
		// True only when both fields hold non-blank text; the save handler stores this result in
		// bIfProperty.
		return !StringHelper.isBlank(subReport.getReportDetail()) &&
				!StringHelper.isBlank(subReport.getReportTarget());
	}
	
}
