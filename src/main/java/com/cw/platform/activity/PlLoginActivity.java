/*
 * Runs a login screen that signs a user in with a typed account and password or through an
 * IAround, Weibo or QQ authorization. onCreate builds the view and restores the saved username
 * from SharedPrefs, plus the password when the remember flag is set. It then wires the clicks, and
 * if the launching intent carries a parcelable authorization it starts the matching third-party
 * login at once. Each third-party path first fetches the user's info, then calls an AccountApi
 * login with a server id, and on success notifies RefreshManager with tab_log_change. The activity
 * is also the RefreshManager listener, so a tab_log_err refresh clears the password field;
 * onDestroy clears that manager.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.RefreshManager;
import com.cw.platform.core.RefreshManager.RefreshListener;
import com.cw.platform.core.RefreshManager.RefreshType;
import com.cw.platform.core.ServerManager;
import com.cw.platform.core.UserSession;
import com.cw.platform.h.AuthCallback;
import com.cw.platform.h.IAroundAuth;
import com.cw.platform.h.QQAuth;
import com.cw.platform.h.QQUserInfo;
import com.cw.platform.h.WeiboAuth;
import com.cw.platform.h.WeiboUserInfo;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.SharedPrefs;
import com.cw.platform.util.StringUtils;
import com.cw.platform.view.PlLoginView;
import com.cw.platform.model.Account;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.model.ChannelInfo;
import com.cw.platform.model.IAround;
import com.cw.platform.model.QQ;
import com.cw.platform.model.Weibo;

/**
 * Serves as the click listener for every button in the view and as the RefreshManager listener
 * that reacts to login errors.
 */
public class PlLoginActivity extends BaseActivity implements View.OnClickListener, RefreshListener {

	private final static String TAG = PlLoginActivity.class.getSimpleName();

	/**
	 * Set only in restoreSavedLogin, where it decides whether the password is prefilled. Later
	 * checkbox changes are written straight to the "isSave" preference, which doLogin rereads.
	 */
	private boolean rememberPassword;// 是否保存密码
	private PlLoginView loginView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this must
		// stay ahead of the view setup below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		loginView = new PlLoginView(this);
		setContentView(loginView);

		// Runs before bindListeners, so setting the checkbox from preferences does not fire the
		// change listener and rewrite "isSave" or clear the password.
		restoreSavedLogin();

		bindListeners();

		// The extras are checked in a fixed order, iaround first, then weibo, then qq, so only the
		// first one present is handled.
		if (getIntent() != null) {// 得到授权信息
			IAround iAround = getIntent().getParcelableExtra("iaround");
			Weibo weibo = getIntent().getParcelableExtra("weibo");
			QQ qq = getIntent().getParcelableExtra("qq");
			if (iAround != null) {
				Logger.debug(TAG, "授权资料");
				if (!StringUtils.isEmpty(iAround.getAccessToken())) {
					// The stored string is what startIAroundAuth later reads back through the
					// IAround(String) constructor to offer reuse of this token.
					SharedPrefs.getInstance(this).putString("login_iaround", iAround.toString());
					loginWithIAround(iAround);
				} else {
					String errorMsg = getResources().getString(ResourceIds.string.authFailed);
					// The specific reason is shown only when both the error and its description
					// are non-empty; otherwise the generic auth-failed text is used.
					if (!StringUtils.isEmpty(iAround.getError()) && !StringUtils.isEmpty(iAround.getErrorDescription())) {
						String reason = iAround.getErrorDescription();
						errorMsg = getResources().getString(ResourceIds.string.authFailedReason, reason);
					}
					showToast(errorMsg);
				}
			} else if (weibo != null) {
				if (weibo != null && !StringUtils.isEmpty(weibo.getAccessToken())) {// 得到授权token
					// Kept so startWeiboAuth can rebuild this Weibo and offer a direct login while
					// the token is still valid. QQ authorizations are not stored this way.
					SharedPrefs.getInstance(this).putString("login_weibo", weibo.toString());
					loginWithWeibo(weibo);
				} else {
					showToast("新浪授权失败,请重新尝试.");
				}
			} else if (qq != null) {
				if (qq != null && !StringUtils.isEmpty(qq.getAccessToken())) {
					loginWithQQ(qq);
				} else {
					showToast("QQ授权失败,请重新尝试.");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with RefreshManager.setListener(this) in restoreSavedLogin.
		RefreshManager.clear();
		super.onDestroy();
	}

	private void restoreSavedLogin() {
		// On first run the key is absent, so remembering the password defaults to on.
		if (!SharedPrefs.getInstance(this).contains("isSave")) {
			SharedPrefs.getInstance(this).putBoolean("isSave", true);
		}
		rememberPassword = SharedPrefs.getInstance(this).getBoolean("isSave", new Boolean[]{false});
		loginView.getRememberPwdCb().setChecked(rememberPassword);
		String username = SharedPrefs.getInstance(this).getString("username", "");
		String pwd = SharedPrefs.getInstance(this).getString("password", "");
		loginView.getAccountEt().setText(username);
		// The username is always restored, but the password only when remembering is on.
		if (rememberPassword) {
			loginView.getPwdEt().setText(pwd);
		}
		RefreshManager.setListener(this);
	}

	private void bindListeners() {
		loginView.getLoginBtn().setOnClickListener(this);
		loginView.getForgetPwdTv().setOnClickListener(this);
		loginView.getRegisterBtn().setOnClickListener(this);
		loginView.getIaroundIv().setOnClickListener(this);
		loginView.getWeiboIv().setOnClickListener(this);
		loginView.getQqIv().setOnClickListener(this);
		loginView.getRememberPwdCb().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking wipes the stored password immediately rather than waiting for the
				// next login.
				SharedPrefs.getInstance(PlLoginActivity.this).putBoolean("isSave", isChecked);
				if (!isChecked) {
					SharedPrefs.getInstance(PlLoginActivity.this).putString("password", "");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Runs for every click, before the handler for the clicked view.
		hideKeyboard();
		if (v.equals(loginView.getLoginBtn())) {
			doLogin();
		} else if (v.equals(loginView.getRegisterBtn())) {
			openActivity(this, PlRegisterActivity.class);
		} else if (v.equals(loginView.getForgetPwdTv())) {
			openActivity(this, PlForgetPwdActivity.class);
		} else if (v.equals(loginView.getIaroundIv())) {// 遇见
			startIAroundAuth(true);
		} else if (v.equals(loginView.getWeiboIv())) {// 新浪
			startWeiboAuth(true);
		} else if (v.equals(loginView.getQqIv())) {// QQ
			openActivity(this, QQActivity.class);
		}
	}

	private void doLogin() {
		final String username = loginView.getAccountEt().getText().toString();
		final String pwd = loginView.getPwdEt().getText().toString();
		// validateCredentials shows its own toast on failure, so nothing more is needed here when
		// it returns false.
		if (validateCredentials(username, pwd)) {
			showProgress("正在登录...");
			// Saved before the request, so the typed username persists even if the login fails.
			SharedPrefs.getInstance(PlLoginActivity.this).putString("username", username);
			// Sent to AccountApi.login as the string "0".
			final int serverId = 0;
			AccountApi.login(this, username, pwd, String.valueOf(serverId), 1, new LoginCallback() {

				@Override
				public void onSuccess(BaseResponse account) {
					dismissProgress();
					SharedPrefs.getInstance(PlLoginActivity.this).putString("username", username);
					// Reads the preference rather than the field, so a checkbox change made after
					// the screen opened still decides whether the password is stored.
					if (SharedPrefs.getInstance(PlLoginActivity.this).getBoolean("isSave", new Boolean[]{false})) {
						SharedPrefs.getInstance(PlLoginActivity.this).putString("password", pwd);
					}
					// The callback's argument is only type-checked. The typed username is written
					// onto the session's current account, which is stored back before listeners
					// are notified.
					if (account instanceof Account) {
						// 当前登录用户
						Account user = UserSession.getAccount();
						user.setUsername(username);
						UserSession.setAccount(user);
						Logger.debug(TAG, "登录数据=" + user.toString());
						RefreshManager.notifyRefresh(RefreshType.tab_log_change);
					}
				}

				@Override
				public void onFailure(int resultCode, String error) {
					// Any failure drops the session cache. A wrong password additionally clears
					// the stored password and the field, and the field update is posted to the UI
					// thread.
					UserSession.clearCache();
					dismissProgress();
					if (ErrorCodes.PASSWORD_ERROR == resultCode) {
						SharedPrefs.getInstance(PlLoginActivity.this).putString("password", "");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loginView.getPwdEt().setText("");
							}
						});
					}
					showError(resultCode);
				}
			});
		}
	}

	/**
	 * 遇见登录
	 */
	private void loginWithIAround(final IAround iAround) {
		if (!StringUtils.isEmpty(iAround.getAccessToken())) {// 得到授权token
			// Clears the session account before the user-info request, so nothing from an earlier
			// login remains.
			UserSession.setAccount(null);
			showProgress("获取个人信息...");
			IAroundAuth.requestUserInfo(this, iAround, new AuthCallback() {
				@Override
				public void onSuccess(Object userInfo) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showProgress("正在登录...");
						}
					});
					int serverId;
					// Uses the channel's selected server when there is one, else the channel's
					// default server id. For example, a selected server with id 5 is saved as
					// "appserver_id" = "5" and sent as "5".
					ChannelInfo channelInfo = UserSession.getChannelInfo();
					if (channelInfo != null && channelInfo.getSelectedServer() != null) {
						serverId = channelInfo.getSelectedServer().getId();
					} else {
						serverId = UserSession.getChannelInfo().getDefaultServerId();
					}
					SharedPrefs.getInstance(PlLoginActivity.this).putString("appserver_id", String.valueOf(serverId));
					AccountApi.iAroundLogin(PlLoginActivity.this, iAround.getUid(), iAround.getAccessToken(), String.valueOf(serverId), 1, new LoginCallback() {

						@Override
						public void onSuccess(BaseResponse account) {
							dismissProgress();
							if (account instanceof Account) {
								// 通知模块登录模块发生了变化
								RefreshManager.notifyRefresh(RefreshType.tab_log_change);
							}
						}

						@Override
						public void onFailure(int resultCode, String error) {
							Logger.debug(TAG, "遇见登录失败");
							dismissProgress();
							showError(resultCode);
						}
					});
				}

				@Override
				public void onFailure(int resultCode, String error) {
					Logger.debug(TAG, "获取个人信息失败" + resultCode);
					UserSession.clearCache();
					dismissProgress();
					// An expired token restarts authorization with checkExpires false, which skips
					// the reuse dialog. Other failures show the returned message when non-empty,
					// else the message for the result code.
					if (IAroundAuth.TOKEN_EXPIRED == resultCode) {// 重新授权
						startIAroundAuth(false);
					} else {
						if (!StringUtils.isEmpty(error)) {
							showToast(error);
						} else {
							showError(resultCode);
						}
					}
				}
			});
		}
	}

	private void startIAroundAuth(boolean checkExpires) {
		Logger.debug(TAG, "进入遇见授权");
		if (checkExpires) {
			final String token = SharedPrefs.getInstance(this).getString("login_iaround", "");
			if (StringUtils.isEmpty(token)) {
				openActivity(this, IAroundActivity.class);
				return;
			} else {
				final IAround iAround = new IAround(token);
				// The stored timestamp plus the expiry is compared with the current time in
				// milliseconds. Against 12 h = 43,200,000 ms, a token ending 50,000,000 ms from
				// now gets the choice dialog, while one ending 40,000,000 ms from now goes
				// straight to IAroundActivity.
				long remainingMs = iAround.getTimestamp() + iAround.getExpires() - System.currentTimeMillis();
				if (remainingMs > 12 * 60 * 60 * 1000) {
					// 剩余有效期超过12小时时,让用户选择直接登录或切换账号
					showAlertDialog(true, 0, "提示", "选择登录方式.", "直接登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loginWithIAround(iAround);
						}
					}, "切换账号", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openActivity(PlLoginActivity.this, IAroundActivity.class);
						}
					});

				} else {
					openActivity(this, IAroundActivity.class);
				}
			}
		} else {
			// Used after a token-expired failure, forcing a fresh authorization.
			openActivity(this, IAroundActivity.class);
		}
	}

	/**
	 * 微博登录
	 */
	private void loginWithWeibo(final Weibo weibo) {
		if (StringUtils.isEmpty(weibo.getAccessToken())) {
			showToast("授权失败,请重新登录.");
		} else {// 已授权
			UserSession.setAccount(null);
			showProgress("获取微博个人信息...");
			WeiboAuth.requestUserInfo(this, weibo, new AuthCallback() {
				@Override
				public void onSuccess(Object userInfo) {
					if (userInfo instanceof WeiboUserInfo) {
						WeiboUserInfo sinaUser = (WeiboUserInfo) userInfo;
						// A non-positive id counts as a failed lookup. The toast then shows the
						// user info's own error text if it has one, else a generic message.
						if (sinaUser.getId() > 0) {// 新浪用户有效时登录
							showProgress("正在登录...");
							// Unlike the IAround path, the server id comes from ServerManager
							// rather than the channel info.
							int serverId = ServerManager.getInstance().getServerId(PlLoginActivity.this);
							// 登录
							AccountApi.thirdPartyLogin(PlLoginActivity.this, weibo.getUid(), weibo.getAccessToken(), serverId, 1, new LoginCallback() {
								@Override
								public void onSuccess(BaseResponse account) {
									dismissProgress();
									onLoginSucceeded();
								}

								@Override
								public void onFailure(int resultCode, String error) {
									dismissProgress();
									showError(resultCode);
								}
							});
						} else {
							if (!StringUtils.isEmpty(sinaUser.getError())) {
								dismissProgress();
								showToast(sinaUser.getError());
							} else {
								dismissProgress();
								showToast("登录失败.");
							}
						}
					}
				}

				@Override
				public void onFailure(int resultCode, String error) {
					Logger.debug(TAG, "获取个人信息失败" + resultCode);
					dismissProgress();
					showError(resultCode);
				}
			});
		}
	}

	private void startWeiboAuth(boolean checkExpires) {
		Logger.debug(TAG, "进入新浪授权");
		if (checkExpires) {
			final String weiboStr = SharedPrefs.getInstance(this).getString("login_weibo", "");
			if (StringUtils.isEmpty(weiboStr)) {
				openActivity(this, WeiboActivity.class);
				return;
			} else {
				final Weibo weibo = new Weibo(weiboStr);
				long remainingMs = weibo.getTimestamp() + weibo.getExpiresIn() - System.currentTimeMillis();
				// Any token with more than 1 ms left offers the dialog; there is no 12-hour margin
				// as in the IAround path.
				if (remainingMs > 1) {
					// 授权未过期时,让用户选择直接登录或切换账号
					showAlertDialog(true, 0, "提示", "选择登录方式.", "直接登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loginWithWeibo(weibo);
						}
					}, "切换账号", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openActivity(PlLoginActivity.this, WeiboActivity.class);
						}
					});
				} else {
					openActivity(this, WeiboActivity.class);
				}
			}
		}
	}

	private void loginWithQQ(final QQ qq) {
		if (StringUtils.isEmpty(qq.getAccessToken())) {
			showToast("授权失败,请重新登录.");
		} else {// 已授权
			UserSession.setAccount(null);
			showProgress("获取QQ个人信息...");
			QQAuth.requestUserInfo(this, qq, new AuthCallback() {
				@Override
				public void onSuccess(Object userInfo) {
					showProgress("正在登录...");
					if (userInfo instanceof QQUserInfo) {
						// The QQ login identifies the user by openId, where the Weibo path uses
						// uid.
						int serverId = ServerManager.getInstance().getServerId(PlLoginActivity.this);
						// 登录
						AccountApi.thirdPartyLogin(PlLoginActivity.this, qq.getOpenId(), qq.getAccessToken(), serverId, 1, new LoginCallback() {
							@Override
							public void onSuccess(BaseResponse account) {
								dismissProgress();
								onLoginSucceeded();
							}

							@Override
							public void onFailure(int resultCode, String error) {
								dismissProgress();
								showError(resultCode);
							}
						});
					}
				}

				@Override
				public void onFailure(int resultCode, String error) {
					Logger.debug(TAG, "获取QQ个人信息失败" + resultCode);
					UserSession.clearCache();
					dismissProgress();
					showError(resultCode);
				}
			});
		}
	}

	private void onLoginSucceeded() {
		// 通知模块登录模块发生了变化
		RefreshManager.notifyRefresh(RefreshType.tab_log_change);
	}

	/**
	 * The checks run in order and the first failure's message wins: a 6-character minimum for the
	 * account, then the same minimum for the password. For example, username "abc" yields the
	 * account-length message, and the password checks are skipped.
	 */
	private boolean validateCredentials(String username, String pwd) {
		String error = "";
		boolean isOk = true;
		if (StringUtils.isEmpty(username)) {
			error = "账号不能为空.";
			isOk = false;
		} else if (username.length() < 6) {
			error = "账号不能小于6位.";
			isOk = false;
		} else if (StringUtils.isEmpty(pwd)) {
			error = "密码不能为空.";
			isOk = false;
		} else if (pwd.length() < 6) {
			error = "密码不能小于6位.";
			isOk = false;
		}
		// Passwords that pass the length rules are also rejected if any char is above 255. For
		// example, "密码123456" fails on its first char.
		if (isOk) {
			char[] pwds = pwd.toCharArray();
			for (char c : pwds) {
				if (c > 255) {
					error = "密码格式错误.";
					isOk = false;
					break;
				}
			}
		}
		if (!isOk) {
			showToast(error);
		}
		return isOk;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) logs out through PlatformActivity and
		// finishes. Returning true consumes the event, and repeats from a held key fall through to
		// the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			PlatformActivity.logout(this);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onRefresh(RefreshType type) {
		// Every other refresh type is ignored. A login error clears the password field, with the
		// update posted to the UI thread.
		if (RefreshType.tab_log_err != type) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginView.getPwdEt().setText("");
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity hides the keyboard, and the default handler's result
		// is still returned.
		hideKeyboard();
		return super.onTouchEvent(event);
	}
}
