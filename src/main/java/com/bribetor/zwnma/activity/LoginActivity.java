/*
 * Runs the login screen. On creation it picks a layout from the device type and the configured
 * platform code, then wires the account and password fields, their clear buttons, the option
 * checkboxes, the recent-accounts popup and the service links. It fills the form from the local
 * login-history database and may start authentication by itself when auto-login was stored. Every
 * login, whether from the button, the password field's editor action or auto-login, goes through
 * doUserAuth into UserAuthTask. That task calls the server on a background thread, records the
 * account in the history table, and copies the response into Cache static fields and the saved
 * parameter maps. It then routes to the initial-password screen, the software update screen or the
 * main screen, and those screens answer through onActivityResult.
 */
package com.bribetor.zwnma.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.Cache;
import com.bribetor.util.Configuration;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.util.NetworkHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.file.SoftwareUpdateActivity;
import com.bribetor.zwnma.activity.sys.CustomServiceActivity;
import com.bribetor.zwnma.activity.sys.FindPasswordActivity;
import com.bribetor.zwnma.activity.sys.UpdateInitPwdActivity;
import com.bribetor.zwnma.adapter.LoginInfoAdapter;
import com.bribetor.zwnma.client.SysClient;
import com.bribetor.zwnma.db.LoginInfoDBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity {
	/**
	 * onActivityResult compares the first three against the returned result code; UPDATE_PWD is
	 * only used as the request code when the initial-password screen is opened.
	 */
	public final static int UPDATE_CANNEL = 1000;
	public final static int UPDATE_SUCCESS = 1001;
	public final static int UPDATE_ERROR = 1002;
	public final static int UPDATE_PWD = 1003;
	/**
	 * Static flag that is set to true in onCreate and back to false in onDestroy, so it can be
	 * read without an instance.
	 */
	public static boolean bIfRunning = false;
	private LinearLayout formLL;
	private ListView listView;
	private LoginInfoAdapter adapter;
	private PopupWindow popupWindow;

	private LoginInfoDBHelper dbHelper;

	private EditText userEt;
	private EditText passwordEt;
	private LinearLayout usernameLL;
	private Button loginBtn;
	private CheckBox remberPwdCb;
	private CheckBox autoLoginCb;

    private Button nameDelButton;
    private Button pwdDelButton;
    private LinearLayout nameDelButtonll;
    private LinearLayout pwdDelButtonll;

	private Button nameMoreButton;
	private LinearLayout nameMoreButtonll;

	private String account;
	private String password;
	/**
	 * Read from the launching intent. When true, a stored auto-login row only fills the form and
	 * does not authenticate.
	 */
	private boolean ifSwitch =false;

	private ImageView logo;
	/**
	 * Computed in initPop as one third of the username row's left offset. It widens the popup and
	 * shifts it left; with a left offset of 90 it is 30, the popup is 30 pixels wider than the
	 * row, and the drop-down x offset is -20.
	 */
	private int linePadding;
	/**
	 * Set in initParam when IS_ENFORCE is 0. When true, cancelling the update quits the app
	 * instead of continuing to the main screen.
	 */
	private boolean isForceUpd;
	private String updVer;
	private String updMsg;
	private String updUrl;
	private String orgLogoUrl;
	private String orgBgUrl;
	private SysClient client = new SysClient();
	/**
	 * Rows from the login-history table, each with user_name, user_pwd, save_pwd and auto_login.
	 * initAccount, initPop, the adapter callbacks and the delete dialog all share this list, so an
	 * adapter position is an index into it.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	/**
	 * Starts true and is cleared whenever no automatic login is pending or one has failed. While
	 * it is true, doUserAuth does not show the network-settings prompt, and onCreate skips the
	 * custom UI and the delayed network check.
	 */
	private boolean bIfBackgroundLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because window features can no longer be requested
		// once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ifSwitch = getIntent().getBooleanExtra("ifSwitch", false);
		Cache.userProvince = Configuration.getPropertyByStr("platform.code");
        isPad(); //校验终端类型
        int res = Cache.ISPAD ? R.layout.layout_login_zw : R.layout.layout_login_phone_zw;
        // These platform codes override the pad or phone choice made just above and always use the
        // second login layout.
        if ( Cache.userProvince.equals("SX") ||
				Cache.userProvince.equals("SDYC") ||
				Cache.userProvince.equals("SXGQT") ) {
			res = R.layout.layout_login2;
		}
		setContentView(res);
		activity = this;
		bIfRunning = true;

		// Opens the login-history database file logininfo.db at version 1 through the application
		// context.
		dbHelper = new LoginInfoDBHelper(this.getApplicationContext(), "logininfo.db", null, 1);

		logo = (ImageView) findViewById(R.id.layout_logo_img);
		// For the GD platform the default logo background is replaced before any custom
		// organisation logo is loaded.
		if ( Cache.userProvince.equals("GD") ) {
			logo.setBackgroundResource(R.drawable.logo_login2);
		}

		// 初始化手机信息
		initMobileInfo();

		// 初始化布局
		initLayout();

		// 自定义配置
		if (!bIfBackgroundLogin) {
			// This runs after initLayout because initAccount, called at the end of initLayout,
			// decides bIfBackgroundLogin; only a screen left in manual mode loads the custom
			// images and checks the network.
			initCustomUI();
			// After two seconds, an offline device gets the network-settings prompt from
			// setNetConnection.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!NetworkHelper.isConnected(activity)) {
						setNetConnection();
					}
				}
			}, 2000);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses a progress dialog that may still be open so it does not outlive the activity's
		// window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		bIfRunning = false;
		// The exit timer is cancelled and the static isExit flag reset, since a static field keeps
		// its value after this activity is destroyed.
		tExit.cancel();
		isExit = false;
		super.onDestroy();
	}

	/**
	 * Reads the account and password fields of the activity rather than its execute argument, so
	 * those fields must be set before execute is called.
	 */
	private class UserAuthTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing the dialog and disabling the login button keeps a second authentication from
			// starting while this one runs.
			progressDialog = CustomProgressDialog.show(LoginActivity.this, "",
					"正在验证账户,请稍候...", true);
			loginBtn.setEnabled(false);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// A success code of 0 means authentication passed; any other code leaves the
				// server message in msg for the toast.
				resInfo = client.userAuth(account, password);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					// 登陆成功，保存本地的用户信息
					dbHelper.insertOrUpdate(
							account,
							remberPwdCb.isChecked() ? password : "",
							remberPwdCb.isChecked() ? "1" : "0",
							autoLoginCb.isChecked() ? "1" : "0", // 自动登陆
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
									.format(new Date()));

					// initParam has to run before the map below, because the map reads Cache.SID,
					// SESSION_ID, userAccount, ORG_ID and userPwd that it sets.
					initParam();

					Map<String, String> map = new HashMap<String, String>();
					map.put("sid", Cache.SID);
					map.put("sessionId", Cache.SESSION_ID);
					map.put("login_name", Cache.userAccount);
					map.put("ORG_ID", Cache.ORG_ID);
					// Keys for options left unchecked are removed before saving, so the saved init
					// params do not carry a password or auto-login flag for a later launch.
					if (remberPwdCb.isChecked()) {
						map.put("login_pwd", Cache.userPwd);
					} else {
						removeInitParams("login_pwd");
					}
					if (autoLoginCb.isChecked()) {
						map.put("login_auto", "1");
					} else {
						removeInitParams("login_auto");
					}
					savaInitParams(map);
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			// Both the failed-code branch and the exception branch end here with false.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					// After a successful login, a password equal to the configured default.pwd
					// forces the initial-password screen. Otherwise isUpdate decides between the
					// update screen and the main screen.
					initCustomConfig();
					if (password.equals(Configuration
							.getPropertyByStr("default.pwd"))) {
						intent = new Intent(LoginActivity.this,
								UpdateInitPwdActivity.class);
						intent.putExtra("account", account);
						startActivityForResult(intent, UPDATE_PWD);
					} else {
						if (isUpdate(updVer)) {
							doUpdate();
						} else {
							toMain();
						}
					}
				} else {
					// A failure switches the screen to manual mode, so later offline attempts show
					// the network prompt.
					bIfBackgroundLogin = false;
					showToast(msg, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				bIfBackgroundLogin = false;
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
			} finally {
				// This runs on every path, including after toMain, so the dialog is always
				// dismissed and the button enabled again.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				loginBtn.setEnabled(true);
			}
		}
	}

	// 初始默认值
	private void initAccount() {

		// 初始化用户账号配置
		if (this.getInitParams().get("login_name") != null
				&& this.getInitParams().get("login_pwd") != null
				&& !this.getInitParams().get("login_pwd").equals("")) {
			if (!this.dbHelper.ifRecordExist("login_name")) { // 判断数据库中是否已经存在账号
				// Any non-empty login_auto value counts as auto-login. The seeded row always has
				// save_pwd set to "1", because this branch is only reached with a non-empty saved
				// password.
				Boolean bIfAuto = this.getInitParams().get("login_auto") != null
						&& !this.getInitParams().get("login_auto").equals("");
				this.dbHelper
						.insertOrUpdate(
								String.valueOf(this.getInitParams().get("login_name")),
								String.valueOf(this.getInitParams().get("login_pwd")),
								"1",
								bIfAuto ? "1" : "0",
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
										.format(new Date()));
			}
		}

		// 获取最近登陆信息
		list = this.dbHelper.queryAllUserName();
		// With no history, the more button is hidden and nothing is left pending, so the screen is
		// in manual mode.
		if (list.size() < 1) {
			nameMoreButton.setVisibility(View.GONE);
			bIfBackgroundLogin = false;
		} else {
			nameMoreButton.setVisibility(View.VISIBLE);
			// Only the first row returned by queryAllUserName fills the form. Calling equals on
			// its save_pwd and auto_login values requires both to be non-null.
			Map<String, String> map = list.get(0);
			userEt.setText(map.get("user_name"));
			if (map.get("save_pwd").equals("1")) { // 是否保存密码
				remberPwdCb.setChecked(true);
				remberPwdCb
						.setButtonDrawable(R.drawable.login_select_selected);
				passwordEt.setText(map.get("user_pwd"));
				// The fields are set here because doUserAuth below is called directly, bypassing
				// the button handler that normally reads them.
				account = userEt.getText().toString().trim();
				password = passwordEt.getText().toString().trim();
			}

			// Auto-login implies remembering the password, so both boxes are checked. The
			// authentication runs in the background unless the activity was opened with ifSwitch.
			if (map.get("auto_login").equals("1")) { // 是否自动登录
				remberPwdCb.setChecked(true);
				autoLoginCb.setChecked(true);
				remberPwdCb
						.setButtonDrawable(R.drawable.login_select_selected);
				autoLoginCb
						.setButtonDrawable(R.drawable.login_select_selected);
				if(!ifSwitch ){
					doUserAuth();
				}else{
					bIfBackgroundLogin = false;
				}
				
			} else {
				bIfBackgroundLogin = false;
			}
		}
	}

	/**
	 * Rebuilt on every click of the more button. It re-reads the history so the popup reflects
	 * deletions and new logins, and it replaces the list the adapter callbacks index into.
	 */
	private void initPop() {
		// 获取最近登陆信息
		list = dbHelper.queryAllUserName();

		adapter = new LoginInfoAdapter(this, list, loginInfoInterface);
		listView.setAdapter(adapter);
		// Measured from the laid-out row, so the values are only meaningful once the layout has
		// been drawn; the button click guarantees that.
		linePadding = usernameLL.getLeft() / 3;
		popupWindow = new PopupWindow(listView, linePadding
				+ usernameLL.getWidth(), LayoutParams.WRAP_CONTENT, true);

        //让popWindown获取焦点,外面点击其它区域则可让popWindow消失
        popupWindow.setFocusable(true);
        // 点击POP外面时使其消失
        popupWindow.setOutsideTouchable(true); //默认为false
        //背景不可为空,否则setOutsideTouchable无效
        popupWindow.setBackgroundDrawable(new PaintDrawable());

		// Restores the down arrow however the popup closes, whether by an outside touch, a row
		// selection or a deletion.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				nameMoreButton
						.setBackgroundResource(R.drawable.login_more_down);
			}
		});
	}

	private void initLayout() {
		// 获取表单对象
		formLL = (LinearLayout) this.findViewById(R.id.layout_login_form_ll);
		// Created in code rather than from the layout, because the popup built in initPop uses it
		// as its whole content.
		listView = new ListView(this);
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setDividerHeight(1);

		// 输入用户信息
		usernameLL = (LinearLayout) this.findViewById(R.id.layout_login_ll);
		userEt = (EditText) this.findViewById(R.id.et_account);
		userEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The cached account is refreshed on every focus change. Its clear button shows
				// only while the field is focused and not blank.
				account = userEt.getText().toString().trim();
				if (hasFocus) {
					if (StringHelper.isNotBlank(account)) {
						nameDelButton.setVisibility(View.VISIBLE);
						nameDelButtonll.setVisibility(View.VISIBLE);
					} else {
						nameDelButton.setVisibility(View.GONE);
						nameDelButtonll.setVisibility(View.GONE);
					}
				} else {
					nameDelButton.setVisibility(View.GONE);
					nameDelButtonll.setVisibility(View.GONE);
				}
			}
		});
		// onTextChanged always runs before afterTextChanged for the same edit, so tmp holds the
		// new text when the visibility is decided below.
		userEt.addTextChangedListener(new TextWatcher() {
			CharSequence tmp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tmp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Focus is checked as well, so text set by code (history selection or initAccount)
				// does not show the clear button on an unfocused field.
				if (tmp.length() > 0 && userEt.isFocused()) {
					nameDelButton.setVisibility(View.VISIBLE);
					nameDelButtonll.setVisibility(View.VISIBLE);
				} else {
					nameDelButton.setVisibility(View.GONE);
					nameDelButtonll.setVisibility(View.GONE);
				}
			}
		});

		passwordEt = (EditText) this.findViewById(R.id.et_password);
		passwordEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same rule as for the account field: the cached password is refreshed on focus
				// changes and the clear button shows only when focused and not blank.
				password = passwordEt.getText().toString().trim();
				if (hasFocus) {
					if (StringHelper.isNotBlank(password)) {
						pwdDelButton.setVisibility(View.VISIBLE);
						pwdDelButtonll.setVisibility(View.VISIBLE);
					} else {
						pwdDelButton.setVisibility(View.GONE);
						pwdDelButtonll.setVisibility(View.GONE);
					}
				} else {
					pwdDelButton.setVisibility(View.GONE);
					pwdDelButtonll.setVisibility(View.GONE);
				}
			}
		});
		passwordEt.addTextChangedListener(new TextWatcher() {
			CharSequence tmp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tmp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (tmp.length() > 0 && passwordEt.isFocused()) {
					pwdDelButton.setVisibility(View.VISIBLE);
					pwdDelButtonll.setVisibility(View.VISIBLE);
				} else {
					pwdDelButton.setVisibility(View.GONE);
					pwdDelButtonll.setVisibility(View.GONE);
				}
			}
		});
		
		loginBtn = (Button) this.findViewById(R.id.btn_login);

		remberPwdCb = (CheckBox) this.findViewById(R.id.cb_rember_pwd);
		// The checkbox images are set by hand on every change. Unchecking remember also unchecks
		// auto-login, since auto-login needs a stored password.
		remberPwdCb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox b = (CheckBox) v;
				if (b.isChecked()) {
					remberPwdCb
							.setButtonDrawable(R.drawable.login_select_selected);
				} else {
					autoLoginCb.setChecked(false);
					remberPwdCb
							.setButtonDrawable(R.drawable.login_select_normal);
					autoLoginCb
							.setButtonDrawable(R.drawable.login_select_normal);
				}
			}
		});
		autoLoginCb = (CheckBox) this.findViewById(R.id.cb_login_auto);
		// Checking auto-login forces remember on, which keeps the same rule as the remember
		// handler from the other side.
		autoLoginCb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox b = (CheckBox) v;
				if (b.isChecked()) {
					autoLoginCb
							.setButtonDrawable(R.drawable.login_select_selected);
					remberPwdCb.setChecked(true);
					remberPwdCb
							.setButtonDrawable(R.drawable.login_select_selected);
				} else {
					autoLoginCb
							.setButtonDrawable(R.drawable.login_select_normal);
				}
			}
		});


        nameDelButton = (Button)this.findViewById(R.id.login_name_del);
        nameDelButtonll = (LinearLayout)this.findViewById(R.id.login_name_del_ll);
        // A tap anywhere in the surrounding layout is forwarded to the button's own click handler.
        nameDelButtonll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nameDelButton.performClick();
            }
        });
        nameDelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the account also clears the password and both options, because they
                // belong to the account being removed.
                userEt.setText("");
                nameDelButton.setVisibility(View.GONE);
                nameDelButtonll.setVisibility(View.GONE);

                passwordEt.setText("");
                remberPwdCb.setChecked(false);
                autoLoginCb.setChecked(false);
                remberPwdCb.setButtonDrawable(R.drawable.login_select_normal);
                autoLoginCb.setButtonDrawable(R.drawable.login_select_normal);
            }
        });

		nameMoreButton = (Button) this.findViewById(R.id.login_name_more);
        nameMoreButtonll = (LinearLayout)this.findViewById(R.id.login_name_more_ll);
        nameMoreButtonll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nameMoreButton.performClick();
            }
        });
		nameMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when there is no history. Otherwise it rebuilds the popup and
				// toggles it below the username row with a small upward shift of 2 pixels.
				if (list.size() > 0) {
					initPop();
					if (!popupWindow.isShowing()) {
						nameMoreButton
								.setBackgroundResource(R.drawable.login_more_up);
						popupWindow.showAsDropDown(usernameLL, -2 * linePadding
								/ 3, -2);
					} else {
						popupWindow.dismiss();
					}
				}
			}
		});
		
		pwdDelButton = (Button) this.findViewById(R.id.login_pwd_del);
        pwdDelButtonll = (LinearLayout)this.findViewById(R.id.login_pwd_del_ll);
        pwdDelButtonll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdDelButton.performClick();
            }
        });
        pwdDelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEt.setText("");
                pwdDelButton.setVisibility(View.GONE);
                pwdDelButtonll.setVisibility(View.GONE);
            }
        });

		// 注册输入密码时回车事件
		passwordEt.setOnEditorActionListener(pswOnEditorActionListener);

		// 给登陆按钮注册监听器
		loginBtn.setOnClickListener(btnLoginOnClick);
		
		// Link to the password-recovery screen, underlined through the paint flags and recoloured
		// for SXGQT.
		TextView fd = (TextView) findViewById(R.id.find_password);
		if (Cache.userProvince.equals("SXGQT")) {
			fd.setTextColor(getResources().getColor(R.color.loginsxgqtbottomtextcolor));
		}
	      //设置下划线
		fd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		fd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 找回密码
				startActivity(new Intent(LoginActivity.this,
						FindPasswordActivity.class));
			}
		});
		
		TextView cs = (TextView) findViewById(R.id.call_service);
		if (Cache.userProvince.equals("SXGQT")) {
			cs.setTextColor(getResources().getColor(R.color.loginsxgqtbottomtextcolor));
		}
	    //设置下划线
		cs.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Opens a two-item menu. The ids 1 and 2 given here are what onMenuClickListener switches
		// on.
		cs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<PopMenu> ls = new ArrayList<PopMenu>();
				ls.add(new PopMenu(1, "在线客服", R.drawable.icon_ecp_input));
				ls.add(new PopMenu(2, "400电话", R.drawable.icon_ecp_unit_person));
				final PopMenuWindow dw = new PopMenuWindow(arg0, ls,
						onMenuClickListener, "topRight", null);
				float pyl = AndroidHelper.getEqumentWidth(activity);
				int i = (int) pyl;
				// Screens wider than 600 get an x offset of 200 instead of 100; the y offset is
				// always the link's height plus 20.
				if ( AndroidHelper.getEqumentWidth(activity) > 600 ) {
					dw.showAtLocationOwn(arg0, Gravity.BOTTOM, 200,
						arg0.getHeight() + 20);
				} else {
					dw.showAtLocationOwn(arg0, Gravity.BOTTOM, 100,
							arg0.getHeight() + 20);
				}
			}
		});

		// 验证是否自动记住密码和自动登陆
		initAccount();
		// 设置复选框背景
		if (remberPwdCb.isChecked()) {
			// Re-applies the checked images after initAccount may have changed the checkbox
			// states.
			remberPwdCb.setButtonDrawable(R.drawable.login_select_selected);
		}
		if (autoLoginCb.isChecked()) {
			autoLoginCb.setButtonDrawable(R.drawable.login_select_selected);
		}
	}

	/**
	 * Id 1 opens the online customer-service screen and id 2 asks before dialling the service
	 * number.
	 */
	OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener() {

		@Override
		public void onClick(View v, Object o) {
			PopMenu m = (PopMenu) o;
			switch (m.getId()) {
			case 1:
				intent = new Intent();
				intent.setClass(LoginActivity.this, CustomServiceActivity.class);
				startActivity(intent);
				break;
			case 2:
				callService();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Callbacks from LoginInfoAdapter. Every position they receive indexes the current list.
	 */
	private LoginInfoInterface loginInfoInterface = new LoginInfoInterface() {

		@Override
		public void delLoginInfo(final int p) {
			new AlertDialog.Builder(LoginActivity.this)
							.setTitle("提示")
							.setMessage(
									"您确认要删除账号："
											+ list.get(p).get("user_name")
											+ "的记录吗?")
							.setPositiveButton("删除",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Deletes by user_name, and -1 means the delete
											// failed. On success the row also leaves the shared
											// list; when the last row goes, the popup closes and
											// the more button hides.
											long result = dbHelper
													.delete(list.get(p).get(
															"user_name"));
											if (result != -1) {
												list.remove(p);
												adapter.notifyDataSetChanged();
												if (list.size() < 1) {
													popupWindow.dismiss();
													nameMoreButton
															.setVisibility(View.GONE);
												}
											} else {
												showToast("删除记录失败!", 2000);
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
		}

		@Override
		public void checkLoginInfo(int pos) {
			// Copies the chosen row into the form. user_pwd is stored as an empty string when the
			// password was not remembered, so the password field ends up empty for such rows.
			Map<String, String> map = list.get(pos);
			userEt.setText(map.get("user_name"));
			passwordEt.setText(map.get("user_pwd"));
			if (map.get("save_pwd").equals("1")) {
				remberPwdCb.setChecked(true);
				remberPwdCb
						.setButtonDrawable(R.drawable.login_select_selected);
			} else {
				remberPwdCb.setChecked(false);
				remberPwdCb
						.setButtonDrawable(R.drawable.login_select_normal);
			}
			if (map.get("auto_login").equals("1")) {
				autoLoginCb.setChecked(true);
				autoLoginCb
						.setButtonDrawable(R.drawable.login_select_selected);
			} else {
				autoLoginCb.setChecked(false);
				autoLoginCb.setButtonDrawable(R.drawable.login_select_normal);
			}
			popupWindow.dismiss();
		}
	};

	/**
	 * Builds both image URLs by appending the type and orgId to the saved ORG_CUSTOM_IMAGE value;
	 * a base of X with ORG_ID 7 gives X&type=logo&orgId=7 and X&type=bg&orgId=7. Nothing happens
	 * unless both saved values are non-empty.
	 */
	private void initCustomUI() {
		// 读取配置
		if (this.getInitParams().get("ORG_CUSTOM_IMAGE") != null
				&& !this.getInitParams().get("ORG_CUSTOM_IMAGE").equals("")
				&& this.getInitParams().get("ORG_ID") != null
				&& !this.getInitParams().get("ORG_ID").equals("")) {
			orgLogoUrl = this.getInitParams().get("ORG_CUSTOM_IMAGE")
					+ "&type=logo&orgId="
					+ this.getInitParams().get("ORG_ID");
			orgBgUrl = this.getInitParams().get("ORG_CUSTOM_IMAGE")
					+ "&type=bg&orgId=" + this.getInitParams().get("ORG_ID");

			ViewGroup v = (ViewGroup) this.findViewById(R.id.layout_logo);
			// The background is applied to the grandparent of the logo container.
			final View root = (View) v.getParent().getParent();
			Drawable logoImage = AsyncImageLoader.getInstance()
					.loadLocalDrawable(orgLogoUrl, logo,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										View imageView, String imageUrl) {
									if (imageDrawable != null) {
										imageView
												.setBackgroundDrawable(imageDrawable);
									}
								}
							}, true);
			// Whichever is non-null applies: the drawable returned here or the one passed to the
			// callback.
			if (logoImage != null) {
				logo.setBackgroundDrawable(logoImage);
			}
			Drawable rootImage = AsyncImageLoader.getInstance()
					.loadLocalDrawable(orgBgUrl, root,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										View imageView, String imageUrl) {
									if (imageDrawable != null) {
										imageView
												.setBackgroundDrawable(imageDrawable);
									}
								}
							}, true);
			if (rootImage != null) {
				root.setBackgroundDrawable(rootImage);
			}
		}
	}

	/**
	 * Uses the values initParam just cached. With a custom image, both URLs go to the loader with
	 * no callback and loginBtn only as the view argument. Without one, the app's files directory
	 * is deleted.
	 */
	private void initCustomConfig() {
		// 读取配置
		if (!TextUtils.isEmpty(Cache.ORG_CUSTOM_IMAGE)) {
			orgLogoUrl = Cache.ORG_LOGO_URL;
			orgBgUrl = Cache.ORG_CUSTOM_IMAGE;

			AsyncImageLoader.getInstance().loadLocalDrawable(orgLogoUrl,
					loginBtn, null, true);
			AsyncImageLoader.getInstance().loadLocalDrawable(orgBgUrl,
					loginBtn, null, true);
		} else {
			FileHelper.deleteDir(getFilesDir());
		}
	}

	// 执行登录操作
	private OnEditorActionListener pswOnEditorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME_NULL is the action reported for the Enter key. It hides the keyboard, moves
			// focus to the login button and clicks it half a second later.
			if (actionId == EditorInfo.IME_NULL) {
				InputMethodManager im = (InputMethodManager) passwordEt
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(LoginActivity.this
						.getCurrentFocus().getWindowToken(), 2);
				loginBtn.requestFocus();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loginBtn.performClick();
					}
				}, 500);
			}
			// Returning false leaves the editor's default handling of the action in place.
			return false;
		}
	};

	// 执行登录操作
	private OnClickListener btnLoginOnClick = new OnClickListener() {
		public void onClick(View v) {
			// The account is checked trimmed but stored untrimmed. The password must only be
			// non-empty, so a password made of spaces passes to doUserAuth.
			account = userEt.getText().toString();
			password = passwordEt.getText().toString();
			if (account.trim().equals("")) {
				userEt.requestFocus();
				userEt.setError(Html
						.fromHtml("<font color=#808183>登录账号不能为空</font>"));
			} else if (password.equals("")) {
				passwordEt.requestFocus();
				passwordEt.setError(Html
						.fromHtml("<font color=#808183>登录密码不能为空</font>"));
			} else {
				doUserAuth();
			}
		}
	};

	/**
	 * Offline in manual mode shows the network prompt. Offline during a pending auto-login only
	 * switches to manual mode, so no prompt appears.
	 */
	private void doUserAuth() {
		if (!NetworkHelper.isConnected(this)) {
			if (!bIfBackgroundLogin) {
				setNetConnection();
			} else {
				bIfBackgroundLogin = false;
			}
		} else {
			new UserAuthTask().execute("");
		}
	}

	/**
	 * Opened with request code 1. The update screen's answer is handled in onActivityResult by
	 * result code.
	 */
	private void doUpdate() {
		intent = new Intent(this, SoftwareUpdateActivity.class);
		intent.putExtra("updVer", updVer);
		intent.putExtra("updMsg", updMsg);
		intent.putExtra("updUrl", updUrl);
		startActivityForResult(intent, 1);
	}

	/**
	 * finish removes the login screen so that back from the main screen does not return here.
	 */
	private void toMain() {
		intent = new Intent(this, MainFragment.class);
		startActivity(intent);
		finish();
	}

	// 拨打客服电话
	private void callService() {
		new android.app.AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您确定要拨打客服电话?").setCancelable(false)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Dashes in the tel_service string are removed before it becomes a tel:
						// URI. ACTION_CALL dials directly and needs the CALL_PHONE permission.
						String telNumber = getResources().getString(R.string.tel_service);
						Uri uri = Uri
								.parse("tel:"+telNumber.replace("-", ""));
						Intent it = new Intent(Intent.ACTION_CALL, uri);
						startActivity(it);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Fills the Cache statics from resInfo and persists most of them through the cache-parameter
	 * map. Any failure is rethrown as one generic exception, which UserAuthTask catches and turns
	 * into a failed login.
	 */
	private void initParam() throws Exception {
		try {
			this.updVer = resInfo.getString("NEW_VERSION");
			this.updMsg = resInfo.getString("UPDATE_MSG");
			this.updUrl = resInfo.getString("DOWNLOAD_ADDRESS");
			this.isForceUpd = resInfo.getByte("IS_ENFORCE") == 0;
			// 上传文件最大尺寸
			try {
				String size = resInfo.getString("mus");
				// mus is in megabytes, so "10" becomes 10485760 bytes. The product is computed in
				// int, so it stays exact only for sizes up to 2047. A missing or non-numeric value
				// leaves the previous limit unchanged.
				long limit = Integer.parseInt(size) * 1024 * 1024;
				Cache.UPLOAD_FILE_LIMIT_SIZE = String.valueOf(limit);
			} catch (Exception e) {
			}

			List<Map<String, String>> menuMap = resInfo.getList("MENUS");
			Cache.menusMap = menuMap;
			Cache.userAccount = account;
			Cache.loginNumber = resInfo.getString("LOGIN_NUMBER");
			Cache.userPwd = password;
			Cache.SID = resInfo.getString("SID");
			Cache.userName = resInfo.getString("user_name");
			Cache.userPhone = resInfo.getString("USER_PHONE");
			Cache.orgPhone = resInfo.getString("ORG_PHONE");
			Cache.ecpOrgOrUser = resInfo.getString("ORG_OR_USER");// 用户端
			Cache.full_org_name = resInfo.getString("FULL_ORG_NAME");
			Cache.GID = resInfo.getString("GID"); // 节点id
			Cache.GUID = resInfo.getString("GUID"); // 用户id
			Cache.PRIVILEGE = resInfo.getString("PRIVILEGE"); // 级别
			Cache.EHR_ADDRESS = resInfo.getString("EHR_ADDRESS"); //EHR访问地址
			Cache.ecpToken = resInfo.getString("TOKEN");

			Cache.OA_URL = resInfo.getString("OA_URL");
			Cache.UNREAD_URL = resInfo.getString("UNREAD_ADRESS");
			Cache.ATTACHMENT_DOWNLOAD_ADDRESS = resInfo.getString("ada");
			Cache.ATTACHMENT_UPLOAD_ADDRESS = resInfo.getString("aua");
			Cache.FILE_DELETE_URL = resInfo.getString("att_da");

			Cache.DOCUMENT_DOWNLOAD_ADDRESS = resInfo.getString("dda");
			Cache.DOCUMENT_UPLOAD_ADDRESS = resInfo.getString("dua");
			Cache.PHOTO_DOWNLOAD_ADDRESS = resInfo.getString("pda");
			Cache.PHOTO_UPLOAD_ADDRESS = resInfo.getString("pua");

			Cache.OFFICE_DOWNLOAD_URL = resInfo.getString("dcda");
			Cache.ORG_ID = resInfo.getString("ORG_ID");
			Cache.ORG_DISPLAY_NAME = resInfo.getString("ORG_FULL_NAME");
			Cache.ORG_DEFAULT_LOGO = resInfo.getString("DEFAULT_ORG_LOGO");
			Cache.ORG_LOGO_URL = resInfo.getString("ORG_LOGO_DOWNLAD");
			Cache.ORG_CUSTOM_IMAGE = resInfo.getString("ORG_CUSTOM_IMAGE");
			Cache.SESSION_ID = resInfo.getString("SESSION_ID");
			Cache.SMS_RIGHT = resInfo.getString("SMS_RIGHT");
			Cache.EXPERINCE_STATE = resInfo.getString("EXPERINCE_STATE");
			Cache.MCRM_DOWNLOAD_ADDRESS = resInfo.getString("MCRM_DOWNLOAD_ADDRESS");
			Cache.IS_HAVE_RELATIVEORG = resInfo.getString("IS_HAVE_RELATIVEORG");

			Cache.MENUS_TOP = resInfo.getList(Constants.MENUS_TOP);
			Cache.MENUS_RIGHT = resInfo.getList(Constants.MENUS_RIGHT);
			Cache.ADDRESS_PC_URL = resInfo.getString("ACTIVITY_PC_URL");
			Cache.ADDRESS_PC_NEW_URL = resInfo.getString("ADDRESS_PC_NEW_URL");
			Cache.CUST_SERVICE_ONLINE = resInfo.getString("CUSTOMER_SERVICE_URL");
			Cache.REAL_USER_PHONE = resInfo.getString("REAL_USER_PHONE");
			Cache.GID = resInfo.getString("GID");
			Cache.GUID = resInfo.getString("GUID");
			Cache.PRIVILEGE = resInfo.getString("PRIVILEGE");
			Cache.EHR_ADDRESS = resInfo.getString("EHR_ADDRESS");
			Cache.partyTypeId = resInfo.getString("PARTY_TYPE_ID");
			Cache.hasMeetingApply = resInfo.getString("MEET_RIGHT");

			// Starts from the current cache-parameter map, so keys not written here keep their
			// saved values when savaCacheParams stores it.
			Map<String, String> map = getCacheParams();
			map.put(Constants.MENUS_TOP, listToJson(Cache.MENUS_TOP));
			map.put(Constants.MENUS_RIGHT, listToJson(Cache.MENUS_RIGHT));
			map.put("login_name", Cache.userAccount);
			map.put("login_number", Cache.loginNumber);
			map.put("login_pwd", Cache.userPwd);
			map.put("sid", Cache.SID);
			map.put(Constants.USER_NAME, Cache.userName);

			map.put(Constants.FULL_ORG_NAME, Cache.full_org_name);
			map.put(Constants.OA_URL, Cache.OA_URL);
			map.put(Constants.UNREAD_URL, Cache.UNREAD_URL);
			map.put(Constants.ATTACHMENT_UPLOAD_ADDRESS,
					Cache.ATTACHMENT_UPLOAD_ADDRESS);
			map.put(Constants.FILE_DELETE_URL, Cache.FILE_DELETE_URL);
			map.put(Constants.DOCUMENT_UPLOAD_ADDRESS,
					Cache.DOCUMENT_UPLOAD_ADDRESS);
			map.put(Constants.PHOTO_DOWNLOAD_ADDRESS, Cache.PHOTO_DOWNLOAD_ADDRESS);
			map.put(Constants.PHOTO_UPLOAD_ADDRESS, Cache.PHOTO_UPLOAD_ADDRESS);
			map.put(Constants.OFFICE_DOWNLOAD_URL, Cache.OFFICE_DOWNLOAD_URL);
			map.put(Constants.ORG_ID, Cache.ORG_ID);
			map.put(Constants.ORG_DISPLAY_NAME, Cache.ORG_DISPLAY_NAME);
			map.put(Constants.ORG_DEFAULT_LOGO, Cache.ORG_DEFAULT_LOGO);
			map.put("sessionId", Cache.SESSION_ID);
			map.put(Constants.SMS_RIGHT, Cache.SMS_RIGHT);
			map.put(Constants.MCRM_DOWNLOAD_ADDRESS, Cache.MCRM_DOWNLOAD_ADDRESS);
			map.put(Constants.EHR_ADDRESS, Cache.EHR_ADDRESS);
			map.put(Constants.IS_HAVE_RELATIVEORG, Cache.IS_HAVE_RELATIVEORG);
			map.put(Constants.ADDRESS_PC_URL, Cache.ADDRESS_PC_URL);
			map.put(Constants.ADDRESS_PC_NEW_URL, Cache.ADDRESS_PC_NEW_URL);
			map.put("CUST_ONLINE", Cache.CUST_SERVICE_ONLINE);
			map.put(Constants.REAL_USER_PHONE, Cache.REAL_USER_PHONE);
			map.put("PARTY_TYPE_ID", Cache.partyTypeId);
			map.put(Constants.USER_PHONE, Cache.userPhone);
			map.put(Constants.ORG_PHONE, Cache.orgPhone);
			map.put(Constants.ECP_ORG_OR_USER, Cache.ecpOrgOrUser);
			map.put(Constants.ECP_TOKEN, Cache.ecpToken);
			map.put(Constants.ATTACHMENT_DOWNLOAD_ADDRESS, Cache.ATTACHMENT_DOWNLOAD_ADDRESS);
			map.put(Constants.DOCUMENT_DOWNLOAD_ADDRESS, Cache.DOCUMENT_DOWNLOAD_ADDRESS);
			map.put(Constants.ORG_LOGO_URL, Cache.ORG_LOGO_URL);
			map.put(Constants.ORG_CUSTOM_IMAGE, Cache.ORG_CUSTOM_IMAGE);
			map.put(Constants.EXPERINCE_STATE, Cache.EXPERINCE_STATE);
			savaCacheParams(map);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("缓存初始化参数出错!");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code only, whatever request started the screen.
		switch (resultCode) {
		// A cancelled update quits the app when the update is enforced; otherwise it shows a
		// progress dialog and goes to the main screen.
		case UPDATE_CANNEL:
			if (this.isForceUpd) {
				quit(false);
			} else {
				progressDialog = CustomProgressDialog.show(this, "", "正在登录,请稍候...",
						true);
				toMain();
			}
			break;
		case UPDATE_SUCCESS:
			this.finish();
			break;
		case UPDATE_ERROR:
			try {
				// A missing intent or message falls through to the catch or to the default
				// slow-network text; the activity finishes either way.
				String mess = data.getExtras().getString("message");
				if (StringHelper.isBlank(mess)) {
					mess = "当前网速慢，请稍后再试！";
				}
				showToast(mess, Toast.LENGTH_LONG);
			} catch (Exception e2) {

			}
			this.finish();
			break;
		// RESULT_OK asks the user to log in again and clears the password, since the old one no
		// longer works.
		case Activity.RESULT_OK:
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您已经成功修改了初始密码，请重新登录")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									passwordEt.setText("");
									dialog.dismiss();
								}
							}).show();
			break;
		// Backing out of a launched screen without setting a result ends here and quits the app.
		case Activity.RESULT_CANCELED:
			quit(false);
			break;
		}
	}
	
	/**
	 * Static flag for the press-back-twice exit. It is reset by the timer below and by onDestroy.
	 */
	private static Boolean isExit = false;

	Timer tExit = new Timer();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press sets the flag and a timer clears it after SPLASH_DELAY_MILLIS; a
		// second press inside that 2000 ms window quits. Repeated events from a held key are
		// ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (isExit == false) {
				isExit = true;
				showToast("再按一次后退键退出!", 0);
				tExit.schedule(new TimerTask() {
					public void run() {
						isExit = false;
					}
				}, SPLASH_DELAY_MILLIS);
			} else {
				quit(false);
			}
		}
		// Returns false for every key without calling the superclass.
		return false;
	}

	/**
	 * Length of the double-press window used by onKeyDown.
	 */
	private static final long SPLASH_DELAY_MILLIS = 2000;
}
