/*
 * Shows one mission's details loaded through MissionClient and, depending on the type and
 * missionState extras, offers progress submission with location and attachments, splitting,
 * acceptance or cancellation. onCreate checks three extras and starts GainMissionViewAsync, whose
 * onPostExecute fills the views and then runs updateProgressUI, controlSeekBar and initPopMenuBtn
 * in that order, each relying on state the earlier steps set. The bottom pop-up menus route
 * through leftListener and rightListener to child screens or to async tasks that all write the
 * shared resInfo field and, unless opened from home, set a result for the caller before finishing.
 * Attachments travel from a context menu on attachAllLLProgress to FileUploadActivity, come back
 * through onActivityResult into loadAttach, and leave through confirmDelete and removeAttach.
 */
package com.bribetor.zwnma.activity.mission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.NmaApplication;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.client.FileClient;
import com.bribetor.zwnma.client.MissionClient;
import com.bribetor.zwnma.domain.FileInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 任务查看
 */
public class MissionViewActivity extends BaseActivity {
	private ScrollView scrollView;
	private Button topBtnBack;
	private TextView topNameTextView;
	private TextView titleTextView;
	private TextView contentTextView;
	private TextView priorityTextView;
	private TextView startTimeTextView;
	private TextView endTimeTextView;
	private TextView createrTextView;
	private TextView checkerTextView;
	private TextView executerTextView;
	private TextView sharerTextView;
	private TableRow modifyUseRow;
	private TextView modifyTextView;
	private TextView submitTypeTextView;
	private LinearLayout attachAllLL, attachFileLL ;
	private LinearLayout locateLL;
	private ImageButton locateImageButton;
	private TextView locateTextView;
	private TextView processTextView;
	private SeekBar processSeekBar;
	private EditText processEditText;
	private LinearLayout bottomLL;
	private LinearLayout bottomLeftLL;
	private ImageView bottomLeftImageView1;
	private Button bottomLeftButton;
	private ImageView bottomLeftImageView;
	private LinearLayout bottomRightLL;
	private ImageView bottomRightImageView1;
	private Button bottomRightButton;
	private ImageView bottomRightImageView;
	private TextView finishTimeTextView;
	private TextView finishTimeTitleTextView;
	private TableLayout rollbackTableLayout;
	private TextView rollbackerTextView;
	private TextView rollbackReasonTextView;
	private View lineView;
	private LinearLayout attachAllLLProgress;
	/**
	 * Mission id from the intent; every server call and every child screen receives it.
	 */
	private String id;
	/**
	 * Type code from the intent; with missionState it decides which views and menu entries appear,
	 * and a split result replaces it.
	 */
	private String type;
	/**
	 * PHONE_TYPE of the loaded mission; the codes it contains decide which upload sources the
	 * context menu offers.
	 */
	private String phoneTypeStr;
	/**
	 * SUBMIT_TYPE of the loaded mission; containing "00B" is what turns on progress submission.
	 */
	private String submitTypeStr;
	/**
	 * Trimmed description, re-read from processEditText each time a right-menu entry is picked;
	 * submitProgress sends it.
	 */
	private String progerssDes;
	/**
	 * Set only in the catch blocks of the cancel, submit and check tasks; failure toasts show it
	 * before the server's message.
	 */
	private String msg;
	/**
	 * Value returned by FileUploadActivity; handed back on the next upload, sent with the
	 * progress, and cleared after a partial submit or when fileList empties.
	 */
	private String objectId;
	private AlertDialog dialog;
	private AlertDialog.Builder builder;
	/**
	 * Starts as the intent extra and is overwritten by MISSION_STATE once the mission loads.
	 */
	private String missionState;
	private MissionClient client = new MissionClient();	
	/**
	 * Holds both the files listed by the server and files uploaded on this screen.
	 */
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	/**
	 * Percentage already saved on the server; -1 until controlSeekBar reads PERCENTAGE, after
	 * which the bar is never allowed below it.
	 */
	private int curProgress = -1;
	/**
	 * IF_SPLIT of the loaded mission; "00A" adds the split entry to the right menu.
	 */
	private String ifSplit;
	/**
	 * When this does not end with "true", submitting 100% asks for confirmation first.
	 */
	private String subMissionFinished;
	/**
	 * Entries of the left and right pop-up menus, filled once by initPopMenuBtn; their ids are the
	 * case labels of the two listeners.
	 */
	private List ls1 = new ArrayList();
	private List ls2 = new ArrayList();
	/**
	 * "00D" or "00E", assigned by rightListener just before CheckingPassAsync reads it.
	 */
	private String checkResult = "";
	/**
	 * When true, no exit path sets a result for the caller.
	 */
	private boolean bIfFromHome;
	private int changedPercent = 0;// 0代表不修改任务进度
	/**
	 * Set after a partial progress submit, so leaving by back returns RESULT_OK with type 00A
	 * instead of RESULT_CANCELED.
	 */
	private boolean subChanged = false;
	/**
	 * True only when SUBMIT_TYPE contains "00B"; gates the editable bar and the submit and upload
	 * menu entries.
	 */
	private boolean bCanSubmitProgress = false;
	/**
	 * Taken from the application in init rather than created here.
	 */
	private LocationClient mLocationClient;
	//附件条目在屏幕上的位置
	private int[] location;
	/**
	 * Request code for MissionAddActivity; a RESULT_OK reply forwards the child's type and state
	 * to the caller and closes this screen.
	 */
	public static final int REQUEST_SPLIT = 130;
	/**
	 * Request code for FileUploadActivity; each RESULT_OK reply adds one attachment row.
	 */
	private final int REQUEST_CODE_FILE = 235423;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mission_view);
		activity = this;
		init();
		// init has already run, so every view field exists before the load task touches it.
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		missionState = getIntent().getStringExtra("missionState");
		bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
		// All three extras are required; any blank one ends the screen with a toast instead of
		// loading.
		if (!StringHelper.isBlank(id) && !StringHelper.isBlank(type) && !StringHelper.isBlank(missionState)) {
			new GainMissionViewAsync().execute("");
		} else {
			showToast("参数传递错误!", 2000);
			finish();
		}
	}
	/**
	 * 定位服务的配置参数
	 */
	private void initLocationClientOption() {
		// getPosition applies these options after start() and before requestLocation, so every
		// locate request uses them.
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
	private void init() {
		// top bar
		initTopBar("任务详情");
		scrollView = (ScrollView) findViewById(R.id.mission_view_sv);
		topBtnBack = (Button) findViewById(R.id.top_btn_back);
		topNameTextView = (TextView) findViewById(R.id.mission_view_top_name);
		titleTextView = (TextView) findViewById(R.id.mission_view_title);
		contentTextView = (TextView) findViewById(R.id.mission_view_content);
		priorityTextView = (TextView) findViewById(R.id.mission_view_priority);
		startTimeTextView = (TextView) findViewById(R.id.mission_view_start_time);
		endTimeTextView = (TextView) findViewById(R.id.mission_view_end_time);
		finishTimeTitleTextView = (TextView) findViewById(R.id.mission_view_complete_time_title);
		finishTimeTextView = (TextView) findViewById(R.id.mission_view_complete_time);
		createrTextView = (TextView) findViewById(R.id.mission_view_create_user);
		checkerTextView = (TextView) findViewById(R.id.mission_view_acceptor);
		executerTextView= (TextView) findViewById(R.id.mission_view_executor);
		sharerTextView = (TextView) findViewById(R.id.mission_view_sharing);
		modifyUseRow = (TableRow) findViewById(R.id.mission_view_modifyuserrow);
		// Hidden until initPopMenuBtn shows it for a cancelled or modified mission.
		modifyUseRow.setVisibility(View.GONE);
		modifyTextView = (TextView) findViewById(R.id.mission_view_modify);
		lineView=findViewById(R.id.mission_view_line);
		submitTypeTextView = (TextView) findViewById(R.id.mission_view_submit_type);
        rollbackTableLayout = (TableLayout) findViewById(R.id.mission_view_rollback_tl);
		rollbackerTextView = (TextView) findViewById(R.id.mission_view_rollback_user);
		rollbackReasonTextView = (TextView) findViewById(R.id.mission_view_rollback_reason);
		attachAllLLProgress = (LinearLayout) findViewById(R.id.mission_view_file_names);
		// Registered so a long click, including the one rightListener fires for menu id 6, opens
		// the upload source menu from onCreateContextMenu.
		registerForContextMenu(attachAllLLProgress);
		attachAllLL = (LinearLayout) findViewById(R.id.mission_view_attach_ll);
		// Shown only when the loaded mission lists files.
		attachAllLL.setVisibility(View.GONE);
		attachFileLL = (LinearLayout) findViewById(R.id.mission_view_file);
		// Borrowed from the application; when it is null, getPosition shows a toast instead of
		// locating.
		mLocationClient = ((NmaApplication) getApplication()).mLocationClient;
		locateLL = (LinearLayout) findViewById(R.id.mission_view_locate_ll);
		locateImageButton = (ImageButton) findViewById(R.id.mission_view_locate_btn);
		locateImageButton.setOnClickListener(new  Button.OnClickListener() {
            public void onClick (View v) {
            	// With the GPS provider off, a dialog from gps_activity offers two paths: one
            	// button locates anyway, the other opens the system location settings with request
            	// code 888, and onActivityResult locates on return.
            	if (GPSIfOpened()) {
            		  getPosition();
            	}else{
          		     LayoutInflater	layoutInflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
       	    	     View view = layoutInflater.inflate(R.layout.gps_activity, null);  
       	    	     
       	    	     Button btnOk = (Button) view.findViewById(R.id.gps_manager_attendance_search_search);
       	    	  	 btnOk.setOnClickListener(new View.OnClickListener() {
       					@Override
       					public void onClick(View v) {
       						getPosition();
       					    dialog.dismiss();
       					}
       		  	    });
       	    	    	
       	    			Button btnOk1 = (Button) view.findViewById(R.id.gps_manager_attendance_search_cancel);
       	    			btnOk1.setOnClickListener(new View.OnClickListener() {
       						@Override
       						public void onClick(View v) {
       							Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
       							startActivityForResult(myIntent, 888);
       							dialog.dismiss();
       						}
       					});
       					// dialog and builder are fields so the two button handlers above can
       					// dismiss this exact instance.
       					builder = new AlertDialog.Builder(activity);
       					dialog = builder.create();
       					dialog.setView(view, 0, 0, 0, 0);
       					dialog.show();
				    }
		      }
		});
		// This view is also stored as the application's mTv; both exit paths clear that reference
		// before finishing.
		locateTextView = (TextView) findViewById(R.id.mission_view_locate_show);
		((NmaApplication) getApplication()).mTv = locateTextView;
		locateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the location text acts exactly like tapping the locate button.
				locateImageButton.performClick();
			}
		});
		processTextView = (TextView) findViewById(R.id.mission_view_progress_txt);
		processSeekBar = (SeekBar) findViewById(R.id.mission_view_progress_seekbar);
		processEditText = (EditText) findViewById(R.id.mission_view_progress_declare);
		bottomLL = (LinearLayout) findViewById(R.id.mission_view_bottom_ll);
		bottomLeftLL = (LinearLayout) findViewById(R.id.mission_view_bottom_ll_left);
		bottomLeftImageView1 = (ImageView) findViewById(R.id.mission_view_bottom_view_img1);
		// Hidden here, yet initPopMenuBtn still forwards its clicks to the left button.
		bottomLeftImageView1.setVisibility(View.GONE);
		bottomLeftButton = (Button) findViewById(R.id.mission_view_bottom_view_btn);


		bottomLeftImageView = (ImageView) findViewById(R.id.mission_view_bottom_view_img);
		bottomRightLL = (LinearLayout) findViewById(R.id.mission_view_bottom_ll_right);
		bottomRightImageView1 = (ImageView) findViewById(R.id.mission_view_bottom_oper_img1);
		bottomRightImageView1.setVisibility(View.GONE);
		bottomRightButton = (Button) findViewById(R.id.mission_view_bottom_oper_btn);


		bottomRightImageView = (ImageView) findViewById(R.id.mission_view_bottom_oper_img);
		topBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same exit steps as onBackPressed: a result only when not opened from home,
				// RESULT_OK with type 00A if progress was saved, and the application's view and
				// location string cleared.
				if (!bIfFromHome) {
					if (subChanged) {
						intent = new Intent();
						intent.putExtra("type", "00A");
						intent.putExtra("missionState", missionState);
						setResult(Activity.RESULT_OK, intent);
					} else {
						setResult(Activity.RESULT_CANCELED);
					}
				}
				((NmaApplication) getApplication()).mTv = null;
				((NmaApplication) getApplication()).locationStr = "";
				finish();
			}
		});
	}
	
	private void getPosition() {
	    if(mLocationClient != null){
	       // Order is start, apply options, then request; the text shows a waiting message
	       // meanwhile.
	       mLocationClient.start();
	       initLocationClientOption();
	       mLocationClient.requestLocation();
	       locateTextView.setText("正在定位,请稍候...");
	    }else{
	    	 showToast("定位发起失败!", 2000);
	    }
	}
	
	
	@Override
	public void onBackPressed() {
		// Mirrors the top back button handler in init; changes to one belong in both.
		if (!bIfFromHome ) {
			if (subChanged) {
				intent = new Intent();
				intent.putExtra("type", "00A");
				intent.putExtra("missionState", missionState);
				setResult(Activity.RESULT_OK, intent);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
		}
		((NmaApplication) getApplication()).mTv = null;
		((NmaApplication) getApplication()).locationStr = "";
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 888 comes from the location settings button; locating is retried whatever result code
		// the settings screen returns.
		if(requestCode == 888){
			getPosition();
		}
		// -1 is Activity.RESULT_OK; other replies are ignored apart from the 888 case above.
		if (resultCode == -1) {
			// After a successful split, the child's type and missionState replace this screen's,
			// go to the caller, and this screen closes.
			if (requestCode == REQUEST_SPLIT) {
				if (!bIfFromHome) {
					intent = new Intent();
					type = data.getStringExtra("type");
					missionState = data.getStringExtra("missionState");
					intent.putExtra("type", type);
					intent.putExtra("missionState", missionState);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			} else if (requestCode == REQUEST_CODE_FILE) {
				// The reply's objectId replaces the current one for the next upload and submit;
				// the file enters fileList before loadAttach, so it stays listed even if building
				// its row fails.
				attachAllLLProgress.setVisibility(View.VISIBLE);
				objectId = data.getStringExtra("objectId");
				FileInfo file = (FileInfo) data
						.getSerializableExtra("fileInfo");
				fileList.add(file);
				loadAttach(file);
			}
		}
	}
	//附件加载
	/**
	 * Each entry is preceded by a separator except the first. removeAttach finds an entry by its
	 * child index.
	 */
	private void loadAttach(FileInfo file) {
		try {
			// When rows already exist a separator goes in first, keeping the row, separator, row
			// order that removeAttach counts on.
			if (attachAllLLProgress.getChildCount() > 0) {//分割线
				View separatorView = new View(this);
				separatorView.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
				LP_FW_1_H.setMargins(0, 10, 0, 10);
				attachAllLLProgress.addView(separatorView, LP_FW_1_H);
			}

			LinearLayout view = (LinearLayout) LayoutInflater.from(activity)
					.inflate(R.layout.list_item_file_edit, null);
			ImageView fileIconImageView = (ImageView) view
					.findViewById(R.id.iv_icon);
			// The icon comes from the extension including its dot, e.g. "a.pdf" gives ".pdf"; a
			// name without a dot makes substring throw, and the catch below leaves the row out.
			fileIconImageView.setBackgroundResource(AndroidHelper.getTypePic(file.getFileName().substring(file.getFileName().lastIndexOf("."))));
			TextView fileNameTv = (TextView) view.findViewById(R.id.tv_title);
			ImageView fileDeleteBtn = (ImageView) view.findViewById(R.id.iv_delete);
			String displayName = file.getFileName() + " <font color='green'>("
					+ file.getFileSize() + ")</span>";
			fileNameTv.setText(Html.fromHtml(displayName));
			// The FileInfo rides on the delete button's tag, so confirmDelete reads it back
			// without any lookup.
			fileDeleteBtn.setTag(file);
			fileDeleteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(v);
				}
			});
			attachAllLLProgress.addView(view, LP_FW);
			//界面滚动到附件条目的位置
			attachAllLLProgress.setVisibility(View.VISIBLE);
			// Scrolls the page to the screen position of the new row.
			location = new int[2];
			view.getLocationOnScreen(location);
			scrollView.scrollTo(location[0], location[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void confirmDelete(final View v) {
		final FileInfo file = (FileInfo) v.getTag();
		// On confirm, deletes on the server through FileClient and removes the row only when
		// success is 0; otherwise the server's message or the exception text is shown and the row
		// stays.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setIcon(R.drawable.icon_attachment)
				.setMessage(
						"您确定要删除该文件(" + file.getFileName().toString() + ")吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								try {
									FileClient fileClient = new FileClient();
									resInfo = fileClient.deleteFile(
											file.getFileId(), "1");
									if (resInfo != null
											&& resInfo.getSuccess() == 0) {
										removeAttach(file, v);
										showToast("删除附件成功!", Toast.LENGTH_SHORT);
									} else {
										showToast(resInfo.getMsg(),
												Toast.LENGTH_SHORT);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showToast("删除附件失败!" + e.getMessage(),
											Toast.LENGTH_SHORT);
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	private void removeAttach(FileInfo file, View view) {
		try {
			if (attachAllLLProgress.getChildCount() > 1) {// 有分割线，移除最上面的条目
				// p is the entry's child index. Example with three files: file 0, separator 1,
				// file 2, separator 3, file 4. Removing file 2 drops separator 1 above it;
				// removing file 0 has no separator above, so the one below at index 1 goes
				// instead.
				int p = attachAllLLProgress.indexOfChild((View) view.getParent());
				// 第一条移除分割线
				if (p > 0)
					attachAllLLProgress.removeView(attachAllLLProgress.getChildAt(p - 1));
				else
					attachAllLLProgress.removeView(attachAllLLProgress.getChildAt(1));
			}
			// List.remove matches by equals; once the list is empty, objectId is cleared and the
			// list hidden.
			if (fileList != null && fileList.size() > 0) {
				fileList.remove(file);
			}
			if (fileList != null && fileList.size() == 0) {
				objectId = "";
				attachAllLLProgress.setVisibility(View.GONE);
			}
			// The row goes last; removing the separator first by reference leaves this removal
			// unaffected.
			attachAllLLProgress.removeView((View) view.getParent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateProgressUI() {
		// Read-only case: types 00B, 00C, 00D, or 00G with state 00C show the bar disabled.
		if (type.equals("00B") || type.equals("00C") || type.equals("00D")
				|| (type.equals("00G") && missionState.equals("00C"))) {
			processTextView.setVisibility(View.VISIBLE);
			processSeekBar.setVisibility(View.VISIBLE);
			processSeekBar.setEnabled(false);
		} else if (bCanSubmitProgress
				&& (type.equals("00A") || (type.equals("00G")) && missionState.equals("00B"))) {
			// Editable case: bCanSubmitProgress plus either type 00A or type 00G with state 00B,
			// since && binds tighter than ||; only here do the description box and locate row
			// appear.
			processTextView.setVisibility(View.VISIBLE);
			processSeekBar.setVisibility(View.VISIBLE);
			processSeekBar.setEnabled(true);
			processEditText.setVisibility(View.VISIBLE);
			locateLL.setVisibility(View.VISIBLE);
		}
		// Every case sets the text, reading resInfo, so this must run while it still holds the
		// view response; null or empty PERCENTAGE shows 0%, and "35" shows 35%.
		processTextView.setText("当前进度：");
		processTextView
				.append(resInfo.getString("PERCENTAGE") == null
						|| resInfo.getString("PERCENTAGE").equals("") ? "0%"
						: resInfo.getString("PERCENTAGE") + "%");
	}
	private void controlSeekBar() {
		// Same PERCENTAGE rule as updateProgressUI, so null or empty becomes 0; a non-numeric
		// value throws and the load task reports failure.
		curProgress = Integer.parseInt(resInfo.getString("PERCENTAGE") == null
				|| resInfo.getString("PERCENTAGE").equals("") ? "0" : resInfo
				.getString("PERCENTAGE"));
		processSeekBar.setProgress(curProgress);

		// The listener is attached only when updateProgressUI enabled the bar, so this must run
		// after it.
		if (processSeekBar.isEnabled()) {
			processSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser) {
					// Trace with curProgress 40: dragging to 30 snaps back to 40, and that
					// setProgress re-enters here with 40, takes the else branch and makes
					// changedPercent 40, which rightListener rejects as unchanged; dragging to 70
					// makes changedPercent 70.
					if (progress < curProgress) {
						seekBar.setProgress(curProgress);
						processTextView.setText("当前进度：" + curProgress + "%");
					} else {
						changedPercent = progress;
						processTextView.setText("当前进度：" + changedPercent + "%");
					}
				}
			});
		}
	}
	private void initPopMenuBtn() {
		boolean bIfInitLeftPopMenu = false;
		boolean bIfInitRightPopMenu = false;
		// First branch shows both menus; the left always holds the progress list (1) and comment
		// list (2), and right entries carry the ids rightListener switches on.
		if (type.equals("00A") || type.equals("00C")
				|| (type.equals("00G") && missionState.equals("00B"))) {
			bIfInitLeftPopMenu = true;
			bIfInitRightPopMenu = true;
			bottomLL.setVisibility(View.VISIBLE);
			bottomLeftLL.setVisibility(View.VISIBLE);
			bottomRightLL.setVisibility(View.VISIBLE);
			ls1.add(new PopMenu(1, "进度提交列表",R.drawable.icon_ecp_input));
			ls1.add(new PopMenu(2, "任务评论列表",R.drawable.icon_ecp_unit_person));
			if (type.equals("00A")) {//提交
				if (bCanSubmitProgress) {
					// Submit (1) and upload (6) appear only when bCanSubmitProgress is true.
					ls2.add(new PopMenu(1, "提  交  进  度",R.drawable.icon_ecp_unit_person));
					ls2.add(new PopMenu(6, "上  传  附  件",R.drawable.icon_ecp_unit_person));
				}
				if (ifSplit.equals("00A")) {
					ls2.add(new PopMenu(2, "分  解  任  务",R.drawable.icon_ecp_unit_person));
				}
			} else if (type.equals("00C")) {//验收
				ls2.add(new PopMenu(3, "验  收  通  过",R.drawable.icon_ecp_unit_person));
				ls2.add(new PopMenu(4, "验  收  不  通  过",R.drawable.icon_ecp_unit_person));
			} else if (type.equals("00G") && missionState.equals("00B")) {//子任务
				if (bCanSubmitProgress) {
					ls2.add(new PopMenu(1, "提  交  进  度",R.drawable.icon_ecp_unit_person));
					ls2.add(new PopMenu(6, "上  传  附  件",R.drawable.icon_ecp_unit_person));
				}
				if (ifSplit.equals("00A")) {
					ls2.add(new PopMenu(2, "分  解  任  务",R.drawable.icon_ecp_unit_person));
				}

				ls2.add(new PopMenu(5, "撤  销  任  务",R.drawable.icon_ecp_unit_person));
			}
		} else if (type.equals("00B") || type.equals("00D")
				|| (type.equals("00G") && missionState.equals("00C"))) {
			// Second branch shows only the left menu and hides the right half.
			bIfInitLeftPopMenu = true;
			bIfInitRightPopMenu = false;
			bottomLL.setVisibility(View.VISIBLE);
			bottomLeftLL.setVisibility(View.VISIBLE);
			bottomRightLL.setVisibility(View.GONE);
			ls1.add(new PopMenu(1, "进度提交列表",R.drawable.icon_ecp_input));
			ls1.add(new PopMenu(2, "任务评论列表",R.drawable.icon_ecp_unit_person));
		} else {
			// Remaining cases hide the bottom bar and show the modify-user row for state 00F or
			// type 00H; anything else keeps the layout as is and gets no listeners.
			if (missionState.equals("00F")) {//已撤销
				bottomLL.setVisibility(View.GONE);
				modifyUseRow.setVisibility(View.VISIBLE);
				topNameTextView.setVisibility(View.GONE);
			} else if (type.equals("00H")) {//已修改
				bottomLL.setVisibility(View.GONE);
				modifyUseRow.setVisibility(View.VISIBLE);
				topNameTextView.setVisibility(View.GONE);
			}
		}
		// Copied into a final for the click handler: with both menus the left popup sits at the
		// left edge, otherwise it is centred.
		final boolean bIfRightPopMenu = bIfInitRightPopMenu;
		if (bIfInitLeftPopMenu) {
			bottomLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopMenuWindow dw = new PopMenuWindow(v,
							ls1, leftListener, "bottom", leftInterface);
					dw.showAtLocationOwn(v, bIfRightPopMenu ? Gravity.BOTTOM
							| Gravity.LEFT : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5,
							v.getHeight() + 32);
					bottomLeftButton.setTextColor(getResources().getColor(
							R.color.bottom_pressed_color));
					bottomLeftImageView
							.setBackgroundResource(R.drawable.bg_top_down);
				}
			});
			bottomLeftImageView1
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both images forward to the button, so the popup opens from any of
							// the three.
							bottomLeftButton.performClick();
						}
					});
			bottomLeftImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bottomLeftButton.performClick();
				}
			});
		}
		if (bIfInitRightPopMenu) {
			bottomRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopMenuWindow dw = new PopMenuWindow(v,
							ls2, rightListener, "bottom", rightInterface);
					dw.showAtLocationOwn(v, Gravity.BOTTOM | Gravity.RIGHT, 5,
							v.getHeight() + 32);
					bottomRightButton.setTextColor(getResources().getColor(
							R.color.bottom_pressed_color));
					bottomRightImageView
							.setBackgroundResource(R.drawable.bg_top_down);
				}
			});
			bottomRightImageView1
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							bottomRightButton.performClick();
						}
					});
			bottomRightImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bottomRightButton.performClick();
				}
			});
		}
	}
	private OnPopMenuClickListener leftListener = new OnPopMenuClickListener() {
		@Override
		public void onClick(View v, Object obj) {
			PopMenu popMenu = (PopMenu) obj;
			// Both entries open list screens for this mission id and expect no result.
			switch (popMenu.getId()) {
			case 1:
				intent = new Intent(activity, MissionInEvidenceActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				break;
			case 2:
				Intent intent = new Intent(activity, MissionCommentListActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				break;
			}
		}
	};
	private OnPopMenuClickListener rightListener = new OnPopMenuClickListener() {
		@Override
		public void onClick(View v, Object obj) {
			// Read before the switch, so every right-menu pick refreshes progerssDes, not only
			// submission.
			progerssDes = processEditText.getText().toString().trim();
			PopMenu popMenu = (PopMenu) obj;
			switch (popMenu.getId()) {
			case 1:
				// Submission needs a moved bar and a description: changedPercent 0 means
				// untouched, and equal to curProgress means it snapped back.
				if (changedPercent == 0 || changedPercent == curProgress) {
					showToast("请更改进度后提交!", 2000);
				} 
				else if (StringHelper.isBlank(progerssDes)) {
					showToast("请添加进度描述后提交!", 2000);
				}
				else{
				// Reaching 100% while SUB_MISSION_FINISHED does not end with "true" asks first, as
				// the dialog states every sub-mission will also reach 100%.
				if (changedPercent == 100 && !subMissionFinished.endsWith("true")) {
						new AlertDialog.Builder(activity)
							.setTitle("提示")
							.setMessage("该任务进度提交到100%时,它的所有的子任务进度都会达到100%,你确认要继续吗?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											new SubmitPregressAsync().execute("");
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								       dialog.dismiss();
								}
							}).show();
					} else {
						new SubmitPregressAsync().execute("");
					}
				  }			
				break;
			case 2:
				// Opened for a result; onActivityResult closes this screen after a successful
				// split.
				Intent intent = new Intent(activity,MissionAddActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", type);
				intent.putExtra("missionState", missionState);
				startActivityForResult(intent, REQUEST_SPLIT);
				break;
			case 3:
				// Must be assigned before execute, because doInBackground reads the field.
				checkResult = "00D";
				new CheckingPassAsync().execute();
				break;
			case 4:
				checkResult = "00E";
				new CheckingPassAsync().execute();
				break;
			case 5:
				// Cancelling requires a reason of at most 256 characters, typed into an EditText
				// built here.
				final EditText editText = new EditText(activity);
				LinearLayout.LayoutParams LF = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);  
				LF.topMargin = 50;
				LF.bottomMargin = 50;
				editText.setLayoutParams(LF);
				editText.setHeight(150);
				editText.setSingleLine(false);
				editText.setHint("请输入撤销理由!");
				editText.setGravity(Gravity.TOP);
				InputFilter[] filters = {new InputFilter.LengthFilter(256)};
				editText.setFilters(filters);
				new AlertDialog.Builder(activity)
				.setTitle("撤销确认")
				.setView(editText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// A blank reason keeps the dialog open: with Dialog's private
								// mShowing set to false, the dismiss that follows the button click
								// acts as if the dialog were already gone.
								if("".equals(editText.getText().toString().trim())){
									try {
										showToast("请输入撤销理由!", 2000);
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        //将mShowing变量设为false，表示对话框已关闭
                                        field.set(dialog, false);
                                        } catch (Exception e) {
                                              e.printStackTrace();
                                             }
								}else{
									new CancleMissionAsync().execute(editText.getText().toString().trim());
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Cancel sets mShowing back to true so its own dismiss closes the
                            // dialog, even after a blank attempt left it false.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            //将mShowing变量恢复为true，使对话框可以正常关闭
                            field.set(dialog, true);
                            } catch (Exception e) {
                                  e.printStackTrace();
                                 }
					              }
				}).show();
				break;
			case 6:
				// Uploading goes through the context menu registered on attachAllLLProgress in
				// init.
				attachAllLLProgress.performLongClick();
				break;
			}
		}
	};
	/**
	 * Undoes the pressed colour and down arrow set by the left button's click; PopMenuWindow
	 * receives it and decides when to call it.
	 */
	private ImageChangeInterface leftInterface = new ImageChangeInterface() {
		@Override
		public void changeImage() {
			bottomLeftButton.setTextColor(getResources().getColor(R.color.bottom_normal_color));
			bottomLeftImageView.setBackgroundResource(R.drawable.bg_top_up);
		}
	};
	/**
	 * Right-side twin of leftInterface, given to the right popup.
	 */
	private ImageChangeInterface rightInterface = new ImageChangeInterface() {
		@Override
		public void changeImage() {
			bottomRightButton.setTextColor(getResources().getColor(R.color.bottom_normal_color));
			bottomRightImageView.setBackgroundResource(R.drawable.bg_top_up);
		}
	};
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each upload source appears only if its code is in PHONE_TYPE: 00B photo (1), 00A album
		// (2), 00C local file (3); cancel (4) is always added, and phoneTypeStr exists only after
		// the load finishes.
		if (phoneTypeStr.indexOf("00B") > -1) {
			menu.add(0, 1, 1, "手机拍照");
		}
		if (phoneTypeStr.indexOf("00A") > -1) {
			menu.add(0, 2, 1, "本机相册");
		}
		if (phoneTypeStr.indexOf("00C") > -1) {
			menu.add(0, 3, 2, "选择本地文件");
		}
		menu.add(0, 4, 3, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
		case 2:
		case 3:
			// Items 1 to 3 pass their id as operType along with the current objectId and
			// uploadType 1; the reply comes back under REQUEST_CODE_FILE.
			intent = new Intent(activity, FileUploadActivity.class);
			intent.putExtra("operType", item.getItemId());
			intent.putExtra("objectId", objectId);
			intent.putExtra("uploadType", 1);
			setResult(987654);
			startActivityForResult(intent, REQUEST_CODE_FILE);
			break;
		case 4:
			// 取消
			break;
		}
		return super.onContextItemSelected(item);
	}
	//view业务数据加载
	private class GainMissionViewAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取数据,请稍候...", true);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				// Only type 00H sends its type as the last argument; every other type sends an
				// empty string.
				String	modifyTypeStr = type.equals("00H") ? type : "";
				resInfo = client.getMissionView(id, "", "", modifyTypeStr);
				// Success code 0 is the only success; any exception leaves result false.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					titleTextView.setText((resInfo.getString("MISSION_TITLE") == null ? ""
							: resInfo.getString("MISSION_TITLE")));
					contentTextView
							.setText(StringHelper.ToDBC(resInfo.getString("MISSION_CONTENT") == null ? ""
									: resInfo.getString("MISSION_CONTENT")));
					priorityTextView.setText((resInfo.getString("PRIORITY") == null ? ""
							: resInfo.getString("PRIORITY")));
					startTimeTextView.setText((resInfo.getString("START_TIME") == null ? ""
							: resInfo.getString("START_TIME")));
					endTimeTextView.setText((resInfo.getString("END_TIME") == null ? ""
							: resInfo.getString("END_TIME")));
					finishTimeTextView.setText((resInfo.getString("COMPLETE_TIME") == null ? ""
							: resInfo.getString("COMPLETE_TIME")));
					// The server's state replaces the intent's, and every later branch and menu
					// decision uses this value.
					missionState = (resInfo.getString("MISSION_STATE"));
					submitTypeStr = resInfo.getString("SUBMIT_TYPE");
					phoneTypeStr = resInfo.getString("PHONE_TYPE");
					ifSplit = resInfo.getString("IF_SPLIT");
					subMissionFinished = resInfo.getString("SUB_MISSION_FINISHED");
					createrTextView.setText(resInfo.getString("CREATE_USER_NAME"));
					checkerTextView.setText(resInfo.getString("CHECK_USER_NAME"));
					executerTextView.setText(resInfo.getString("EXECUTE_USER_NAME"));
					sharerTextView.setText(resInfo.getString("SHARE_USER_NAME"));
					
					finishTimeTextView.setText((resInfo.getString("COMPLETE_TIME") == null ? ""
							: resInfo.getString("COMPLETE_TIME")));
					
					if ((missionState.equals("00F"))) {
						finishTimeTitleTextView.setText("撤销时间:");
						rollbackTableLayout.setVisibility(View.VISIBLE);
						rollbackerTextView.setText(resInfo.getString("CANCEL_USER_NAME"));
						rollbackReasonTextView
								.setText(resInfo.getString("CANCEL_CAUSE") == null ? ""
										: resInfo.getString("CANCEL_CAUSE"));
					}
					if (type.equals("00H")) {
						rollbackTableLayout.setVisibility(View.GONE);
						finishTimeTitleTextView.setText("修改时间:");
						modifyTextView.setText(resInfo.getString("MODIFY_USER_NAME"));
					}
					// A null SUBMIT_TYPE throws here, and the outer catch shows the failure toast.
					if (submitTypeStr.indexOf("00A") > -1) {
						submitTypeTextView.setText("PC提交");
					}
					// With 00A also present, the phone label starts on a new line after the PC
					// label.
					if (submitTypeStr.indexOf("00B") > -1) {
						bCanSubmitProgress = true;
						submitTypeTextView.append(((submitTypeStr.indexOf("00A") > -1) ? "\n手机提交:"
								: "手机提交:"));
					}
					// Server files join fileList, the same list that uploads append to and
					// removeAttach takes from.
					List<Map<String, String>> ls = resInfo.getList("MISSION_FILE_LIST");
					if (ls != null && ls.size() > 0) {
						attachAllLL.setVisibility(View.VISIBLE);
						int j = ls.size();
						for (int i = 0; i < j; i++) {
							FileInfo fi = new FileInfo();
							fi.setFileId(ls.get(i).get("MISSION_FILE_ID"));
							fi.setFileName(ls.get(i).get("MISSION_FILE_TITLE"));
							fi.setFileSize(ls.get(i).get("MISSION_FILE_SIZE"));
							fi.setFileType(ls.get(i).get("MISSION_FILE_TYPE"));
							fileList.add(fi);
						}
					}
					if (fileList != null && fileList.size() > 0) {
						setFileRowView(attachFileLL, activity, fileList, 1);
						attachFileLL.setVisibility(View.VISIBLE);
					}
					// Order matters: updateProgressUI enables the bar, controlSeekBar attaches its
					// listener only to an enabled bar, and initPopMenuBtn needs bCanSubmitProgress
					// and ifSplit set above.
					updateProgressUI();
					controlSeekBar();
					initPopMenuBtn();
				} else {
					// Failure text priority is msg, then the server's message, then a default.
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else if (resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(resInfo.getMsg(), 2000);
					} else {
						showToast("数据获取失败!", 2000);
					}
				}
			} catch (Exception e) {
				showToast("数据获取失败!", 2000);
			} finally {
				// Runs on every path, including exceptions, so the progress dialog never stays
				// open.
				if (progressDialog != null)
					progressDialog.dismiss();
			}

		}
	}
	private class CancleMissionAsync extends
			AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在撤销任务,请稍候...",
					false);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				String operType = "";
				// The reason typed in the dialog arrives as params[0]; operType is always empty.
				resInfo = client.cancleMission(id, params[0], operType);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "任务撤销失败!";
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast("任务撤销成功!", 2000);
					// Success reports type 00F to the caller unless opened from home, then closes.
					if (!bIfFromHome) {
						intent = new Intent();
						intent.putExtra("type", "00F");
						intent.putExtra("missionState", missionState);
						setResult(Activity.RESULT_OK, intent);
					}
					finish();
				} else {
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else if (resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(resInfo.getMsg(), 2000);
					} else {
						showToast("任务撤销失败!", 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("任务撤销失败!", 2000);
			} finally {
				if (progressDialog != null)
					progressDialog.dismiss();
			}

		}
	}
	// 提交进度
	public class SubmitPregressAsync extends
			AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"进度提交中,请稍候...", false);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			// Cleared first so a thrown call cannot be read as the previous task's response.
			resInfo = null;
			try {
				// Location is sent only when the application's locationStr is non-blank: locateStr
				// is then the shown text and withRadius is locationStr; otherwise both are empty.
				String locateStr = StringHelper.isBlank(((NmaApplication) getApplication()).locationStr)?"" 
						: (locateTextView.getText().toString());
				String withRadius = StringHelper.isBlank(((NmaApplication) getApplication()).locationStr)?"" 
						: (((NmaApplication) getApplication()).locationStr);
				resInfo = client.submitProgress(id, changedPercent,
						progerssDes,locateStr,withRadius,objectId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "进度提交失败!";
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast("进度提交成功!", 2000);
					subChanged = true;
					// At 100% the caller gets type 00A unless opened from home, refreshUnread runs
					// with -1, a refresh broadcast goes out, and the screen closes.
					if (changedPercent == 100) {
						if (!bIfFromHome) {
							intent = new Intent();
							intent.putExtra("type", "00A");
							intent.putExtra("missionState", missionState);
							setResult(Activity.RESULT_OK, intent);
						}
						refreshUnread("menu_office_task", -1);
						sendBroadcast(new Intent(
								"com.bribetor.nma.action.NOTIFY_REFRESH"));
						finish();
					} else {
						// Below 100% the screen stays for another submit: the saved value becomes
						// the new floor, and description, location, objectId and attachment rows
						// are reset.
						curProgress = changedPercent;
						processSeekBar.setProgress(changedPercent);
						processEditText.setText("");
						locateTextView.setText("请点击进行定位");
						((NmaApplication) getApplication()).locationStr = ""; 
						objectId = "";
						attachAllLLProgress.removeAllViews();
						attachAllLLProgress.setVisibility(View.GONE);
						changedPercent = 0;  //提交完把当前值设为0
					}
				} else {
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else if (resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(resInfo.getMsg(), 2000);
					} else {
						showToast("进度提交失败!", 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("进度提交失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
	public class CheckingPassAsync extends
			AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"数据处理中,请稍候...", false);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				resInfo = client.checkingPass(id, checkResult);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "任务验收失败!";
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast("任务验收成功!", 2000);
					// Success reports type 00C to the caller unless opened from home, then closes.
					if (!bIfFromHome) {
						intent = new Intent();
						intent.putExtra("type", "00C");
						intent.putExtra("missionState", missionState);
						setResult(Activity.RESULT_OK, intent);
					}
					finish();
				} else {
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else if (resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(resInfo.getMsg(), 2000);
					} else {
						showToast("任务验收失败!", 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("任务验收失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}
	}
	
	/** 判断GPS是否开启
	 * @return true 表示开启
	*/
	private boolean GPSIfOpened(){
		LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts; network location being on still returns false here.
		boolean isOpen = alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		return isOpen;
	}
}
