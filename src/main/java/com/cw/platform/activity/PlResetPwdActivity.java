/*
 * Reset-password screen opened with username, phone and validation-code intent extras, and
 * finished if any of them is empty. The user enters a new password twice, and submitNewPassword
 * validates it and sends all values through AccountApi.resetPassword. On success it clears the
 * stored "phone_pwd_code", blanks the remembered password when the saved username matches, and
 * shows a dialog that leads to PlLoginActivity. The back button and back key return to
 * PlForgetPwdActivity.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.util.SharedPrefs;
import com.cw.platform.util.StringUtils;
import com.cw.platform.view.ResetPwdView;
import com.cw.platform.model.BaseResponse;

/**
 * 重置密码界面
 */
public class PlResetPwdActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extras the caller must put on the intent; all three are sent unchanged with the reset
	 * request.
	 */
	public static final String KEY_INTENT_USERNAME = "intent_username";
	public static final String KEY_INTENT_PHONE = "intent_phone";
	public static final String KEY_INTENT_VALIDATE_CODE = "intent_validatecode";
	private String phone;
	private String username;
	private ResetPwdView resetView;
	private String validateCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 窗口初始化设置
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		resetView = new ResetPwdView(this);
		setContentView(resetView);
		resetView.getBackBtn().setOnClickListener(this);
		resetView.getFinishBtn().setOnClickListener(this);

		// Read after the listeners are bound, so a finished activity still has its view set up.
		readIntentExtras();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		username = intent.getStringExtra(KEY_INTENT_USERNAME);
		phone = intent.getStringExtra(KEY_INTENT_PHONE);
		validateCode = intent.getStringExtra(KEY_INTENT_VALIDATE_CODE);
		// An empty or absent extra ends the screen, because the reset request needs all three.
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(phone)
				|| StringUtils.isEmpty(validateCode)) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		// Returns to the forgot-password step, not the login screen.
		if (v.equals(resetView.getBackBtn())) { // 左上角按钮，回到忘记密码页面
			jumpTo(PlResetPwdActivity.this, PlForgetPwdActivity.class);

		} else if (v.equals(resetView.getFinishBtn())) { // 完成
			submitNewPassword();

		}
	}

	/**
	 * 提交新密码
	 */
	private void submitNewPassword() {
		// Checks run in order: empty, shorter than 6, empty confirmation, and finally the
		// mismatch, which falls to the last else.
		String newpassword = resetView.getNewPwdEt().getText().toString();
		String renewpassword = resetView.getRenewPwdEt().getText().toString();
		if (StringUtils.isEmpty(newpassword)) {
			showToast("新密码不能为空");
		} else if (newpassword.length() < 6) {
			showToast("新密码不能小于6位.");
		} else if (StringUtils.isEmpty(renewpassword)) {
			showToast("请重新输入密码");
		} else if (newpassword.equals(renewpassword)) {
			// Same 255 limit as registration; returning here means no progress dialog and no
			// request.
			char[] pwds = newpassword.toCharArray();
			for (char c : pwds) {
				if (c > 255) {
					showToast("密码格式错误.");
					return;
				}
			}
			showProgress(null);
			AccountApi.resetPassword(PlResetPwdActivity.this, username, phone,
					validateCode, newpassword, new LoginCallback() {
						@Override
						public void onSuccess(BaseResponse response) {
							dismissProgress();
							// Prefs updates and the dialog run on the UI thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// 清除验证码信息
									SharedPrefs.getInstance(PlResetPwdActivity.this)
											.putString("phone_pwd_code",
													"");
									// 如果账号同名,清除密码
									String savedUsername = SharedPrefs.getInstance(
											PlResetPwdActivity.this).getString(
											"username", "");
									// A case-insensitive match clears the remembered password;
									// saved "Player01" against "player01" clears it. The ""
									// default never matches a non-empty username.
									if (savedUsername.equalsIgnoreCase(username)) {
										SharedPrefs.getInstance(
												PlResetPwdActivity.this).putString(
												"password", "");
									}
									showAlertDialog(
											false,
											0,
											"提示",
											"重置密码成功.",
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The success dialog's only button leads to login.
													jumpTo(PlResetPwdActivity.this,
															PlLoginActivity.class);
												}
											}, "", null);
								}

							});
						}

						@Override
						public void onFailure(int reason, String msg) {
							dismissProgress();
							showError(reason);
						}
					});
		} else {
			showToast("输入密码不一致");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back press event navigates, and other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			jumpTo(PlResetPwdActivity.this, PlForgetPwdActivity.class);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard on touches outside the input fields.
		hideKeyboard();
		return super.onTouchEvent(event);
	}

}
