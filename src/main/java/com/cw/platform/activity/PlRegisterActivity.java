/*
 * Registration screen with two paths. Manual registration validates the typed account and
 * password, then calls AccountApi.register. Quick registration gets generated credentials from
 * AccountApi.quickRegister, keeps them in the username and password fields, shows them in a
 * dialog, and then logs in through loginAfterRegister. On success both paths write the username to
 * SharedPrefs (and the password when "isSave" is set), rename the UserSession account and notify
 * RefreshManager with tab_log_change. The two fields are saved and restored across recreation, and
 * the back button and back key return to PlLoginActivity.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.RefreshManager;
import com.cw.platform.core.RefreshManager.RefreshType;
import com.cw.platform.core.UserSession;
import com.cw.platform.util.SharedPrefs;
import com.cw.platform.util.StringUtils;
import com.cw.platform.view.RegisterView;
import com.cw.platform.model.Account;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.model.ChannelInfo;
import com.cw.platform.model.QuickRegisterResponse;

/**
 * 注册界面
 */
public class PlRegisterActivity extends BaseActivity implements View.OnClickListener {

	/** 状态保存key: 用户名 */
	public static final String KEY_SAVE_USERNAME = "save_username";
	/** 状态保存key: 密码 */
	public static final String KEY_SAVE_PWD = "save_pwd";

	/**
	 * Built in onCreate; onClick compares the clicked view against its buttons to pick the action.
	 */
	private RegisterView registerView;

	/**
	 * Set only by quick registration or by restoring saved state; loginAfterRegister logs in with
	 * these fields, not with the edit-text contents.
	 */
	private String username;// 注册的用户名
	private String password;// 注册的密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 窗口初始化设置
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window calls come before setContentView, because Android requires window features
		// to be requested before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Restores quick-register credentials so a recreated activity can still log in with them.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString(KEY_SAVE_USERNAME);
			password = savedInstanceState.getString(KEY_SAVE_PWD);
		}

		registerView = new RegisterView(this);
		setContentView(registerView);
		bindClickListeners();
	}

	private void bindClickListeners() {
		registerView.getBackBtn().setOnClickListener(this);
		registerView.getRegisterBtn().setOnClickListener(this);
		registerView.getLoginBtn().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		// Views are matched against the buttons the view hands out, so this works only for the
		// three listeners bound in bindClickListeners.
		if (v.equals(registerView.getBackBtn())) { // 返回按钮
			jumpTo(PlRegisterActivity.this, PlLoginActivity.class);
		} else if (v.equals(registerView.getRegisterBtn())) {// 快速注册
			doQuickRegister();
		} else if (v.equals(registerView.getLoginBtn())) {// 注册并登录
			doRegister();
		}
	}

	// 使用输入的账号和密码注册
	private void doRegister() {
		// This local shadows the field, so manual registration leaves the saved-state username and
		// password untouched.
		final String username = registerView.getAccountEt().getText().toString();
		final String pwd = registerView.getPwdEt().getText().toString();
		final String repwd = registerView.getRepwdEt().getText().toString();
		// On failure validateInput has already shown a toast, so nothing more happens here.
		if (validateInput(username, pwd, repwd)) {
			showProgress("正在注册...");
			AccountApi.register(PlRegisterActivity.this, username, pwd,
					new LoginCallback() {
						@Override
						public void onSuccess(BaseResponse response) {
							dismissProgress();
							// Only an Account response updates prefs and the session; any other
							// success type just dismisses the progress dialog.
							if (response instanceof Account) {
								// 绑定手机提示标记
								SharedPrefs.getInstance(PlRegisterActivity.this).putBoolean(
										"tip_bind_phone", false);
								SharedPrefs.getInstance(PlRegisterActivity.this).putString(
										"username", username);
								boolean isSave = SharedPrefs.getInstance(
										PlRegisterActivity.this).getBoolean(
										"isSave", false);
								// The typed password is persisted only when the remember-password
								// preference is true.
								if (isSave) { // 如果记住密码
									SharedPrefs.getInstance(PlRegisterActivity.this)
											.putString("password", pwd);
								}
								// 保存用户信息对象中
								Account account = UserSession.getAccount();
								account.setUsername(username);
								UserSession.setAccount(account);

								// 通知更新用户信息
								RefreshManager
										.notifyRefresh(RefreshType.tab_log_change);
							}

						}

						@Override
						public void onFailure(int reason, String msg) {
							dismissProgress();
							showError(reason);
						}
					});
		}
	}

	private void doQuickRegister() {
		// A null message is passed, unlike the manual path's "正在注册...".
		showProgress(null);
		AccountApi.quickRegister(PlRegisterActivity.this,
				new LoginCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						dismissProgress();
						if (response instanceof QuickRegisterResponse) {
							QuickRegisterResponse result = (QuickRegisterResponse) response;
							username = result.getUsername();
							password = result.getPassword();

							// Posts the dialog to the UI thread, so it is shown the same way
							// whichever thread delivers the callback.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									String alertMsg = "你的账号为：" + username + "\n你的密码为："
											+ password + "\n\n请保存好您的账号和密码";
									showAlertDialog(false, 0, "提示", alertMsg, "完成并登录",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Logs in before the dialog is dismissed, using the
													// generated credentials already stored in the
													// fields.
													loginAfterRegister();
													dialog.dismiss();
												}
											}, "", null);
								}
							});
						}
					}

					@Override
					public void onFailure(int reason, String msg) {
						dismissProgress();

						showError(reason);

					}
				});
	}

	private void loginAfterRegister() {
		showProgress("正在登录...");
		// The stored password is blanked first; it is written back only after a successful login
		// with "isSave" on.
		SharedPrefs.getInstance(PlRegisterActivity.this).putString(
				"username", username);
		SharedPrefs.getInstance(PlRegisterActivity.this).putString(
				"password", "");
		// 获取应用信息
		ChannelInfo appInfo = UserSession.getChannelInfo();
		// Picks the selected server's id when one exists, otherwise the channel's default; for
		// example, a selected server with id 3 is stored and sent as "3".
		int appServerId = 0;
		if (appInfo != null && appInfo.getSelectedServer() != null) {
			appServerId = appInfo.getSelectedServer().getId();
		} else {
			appServerId = UserSession.getChannelInfo().getDefaultServerId();
		}
		SharedPrefs.getInstance(PlRegisterActivity.this).putString(
				"appserver_id", String.valueOf(appServerId));
		// Clears the session account before the login request is made.
		UserSession.setAccount(null);
		AccountApi.login(PlRegisterActivity.this, username, password,
				String.valueOf(appServerId), 1, new LoginCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						dismissProgress();
						// 保存用户名等信息
						SharedPrefs.getInstance(PlRegisterActivity.this).putString(
								"username", username);
						boolean isSave = SharedPrefs.getInstance(
								PlRegisterActivity.this).getBoolean(
								"isSave", false);
						if (isSave) { // 如果记住密码
							SharedPrefs.getInstance(PlRegisterActivity.this).putString(
									"password", password);
						}
						// The username is saved for any success response, but the session account
						// is renamed only for an Account.
						if (response instanceof Account) {
							// 保存用户信息对象中
							Account account = UserSession.getAccount();
							account.setUsername(username);
							UserSession.setAccount(account);

							// 通知更新用户信息
							RefreshManager.notifyRefresh(RefreshType.tab_log_change);
						}
					}

					@Override
					public void onFailure(int reason, String msg) {
						dismissProgress();
						showError(reason);
					}
				});
	}

	/**
	 * Checks run in a fixed order and the first failure sets the message; for example, account
	 * "abc" with an empty password reports "账号不能小于6位.", not the password error.
	 */
	private boolean validateInput(String account, String pwd, String repwd) {
		boolean flag = true;
		String tipStr = "";
		if (StringUtils.isEmpty(account)) {
			tipStr = "账号不能为空.";
			flag = false;
		} else if (account.length() < 6) {
			tipStr = "账号不能小于6位.";
			flag = false;
		} else if (StringUtils.isEmpty(pwd)) {
			tipStr = "密码不能为空.";
			flag = false;
		} else if (pwd.length() < 6) {
			tipStr = "密码不能小于6位.";
			flag = false;
		} else if (StringUtils.isEmpty(repwd)) {
			tipStr = "请重复输入密码.";
			flag = false;
		} else if (!pwd.equals(repwd)) {
			tipStr = "重复密码不一致.";
			flag = false;
		}
		if (flag) {
			// Runs only after the earlier checks pass; any char above 255 is rejected, so a
			// password such as "abc中def" fails because '中' is far above 255.
			char[] pwds = pwd.toCharArray();
			for (char c : pwds) {
				if (c > 255) {
					tipStr = "密码格式错误.";
					flag = false;
					break;
				}
			}
		}
		if (!flag) {
			showToast(tipStr);
		}
		return flag;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null values are stored when no quick registration has happened, and onCreate then
		// restores them as null.
		outState.putString(KEY_SAVE_USERNAME, username);
		outState.putString(KEY_SAVE_PWD, password);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A repeat count of 0 makes a held back key trigger only one jump to the login screen.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			jumpTo(PlRegisterActivity.this, PlLoginActivity.class);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by child views hide the soft keyboard before normal handling.
		hideKeyboard();
		return super.onTouchEvent(event);
	}

}
