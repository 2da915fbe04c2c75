/*
 * Shows the signed-in account's settings screen (name, avatar, phone-binding state and a
 * login-type badge), all read from UserSession by refreshUserInfo in onCreate and again in
 * onResume while a session exists. Clicks lead to the password-change, phone-binding,
 * avatar-change or logout flows. Password change, phone binding and avatar change are closed to
 * third-party account types. The avatar flow runs gallery or camera, then a crop activity, each
 * result arriving in onActivityResult, then three chained AccountApi calls; the final image
 * reaches the view through the Handler. Logout clears the session, then notifies the platform
 * logout listener and RefreshManager.
 */
package com.cw.platform.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.callback.ImageLoadCallback;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.AvatarStore;
import com.cw.platform.core.RefreshManager;
import com.cw.platform.core.UserSession;
import com.cw.platform.cache.ImageCache;
import com.cw.platform.util.ApkInstaller;
import com.cw.platform.util.ImageUtils;
import com.cw.platform.util.Logger;
import com.cw.platform.util.PathConfig;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;
import com.cw.platform.view.AccountSettingView;
import com.cw.platform.model.Account;
import com.cw.platform.model.AvatarInfo;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = AccountSettingActivity.class
			.getSimpleName();
	/**
	 * Dialog id passed to showDialog; onCreateDialog builds the gallery/camera chooser for this
	 * id.
	 */
	private static final int DIALOG_PICK_AVATAR = 0x150;

	// layout
	private AccountSettingView accountView;

	private RelativeLayout changePwdLayout;
	private RelativeLayout bindPhoneLayout;
	private ImageView upAvatarIv;
	private TextView bindStateTv;
	private Button exitBtn;
	private ImageView avatarIv;
	private TextView nameTv;
	private ImageView loginTypeIv;
	/**
	 * Assigned in refreshUserInfo and used by loadAvatar, so loadAvatar depends on refreshUserInfo
	 * having run first; onCreate guarantees that order.
	 */
	private ImageCache imageLoader;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; MSG_AVATAR_UPDATED is
	 * a Handler message code, not a request code.
	 */
	private final int REQUEST_PICK_IMAGE = 0x151;
	private final int REQUEST_CAPTURE_IMAGE = 0x152;
	private final int MSG_AVATAR_UPDATED = 0x153;
	/**
	 * Passed to ImageUtils.startCrop so the cropped result comes back to onActivityResult under
	 * this code.
	 */
	private final int REQUEST_CROP_IMAGE = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this has to stay ahead of
		// the view setup below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		accountView = new AccountSettingView(this);
		setContentView(accountView);
		// The views must be fetched before listeners are attached and before refreshUserInfo
		// writes into them; reordering these three calls would dereference null fields.
		bindViews();
		bindListeners();
		refreshUserInfo();
	}

	private void bindViews() {
		changePwdLayout = accountView.getChangePwdLayout();
		bindPhoneLayout = accountView.getBindPhoneLayout();
		upAvatarIv = accountView.getUpAvatarIv();
		bindStateTv = accountView.getBindStateTv();
		exitBtn = accountView.getExitBtn();
		avatarIv = accountView.getAvatarIv();
		nameTv = accountView.getNameTv();
		loginTypeIv = accountView.getLoginTypeIv();
	}

	/**
	 * Redraws everything from the current session account. The default avatar is set first so an
	 * empty URL or a slow load still shows an image; an account type outside the listed cases
	 * leaves the name untouched.
	 */
	private void refreshUserInfo() {
		imageLoader = ImageCache.getInstance();
		avatarIv.setImageResource(ResourceIds.drawable.defaultAvatar); // 给1个默认的
		switch (UserSession.getAccount().getAccountType()) {
		case chuangwan:// 创玩账号
			nameTv.setText(getResources().getString(
					ResourceIds.string.accountNameFormat, UserSession.getAccount().getUsername()));
			// Only own-platform accounts tag the avatar view with the user id.
			avatarIv.setTag(Long.valueOf(UserSession.getAccount().getUserId()));
			loadAvatar();
			break;
		case iaround:
		case qq:
		case weibo:// 第三方账号
			nameTv.setText(getResources().getString(
					ResourceIds.string.thirdPartyNameFormat, UserSession.getAccount().getNickname()));

			// Only iaround, qq and weibo reach this branch, so exactly one of these logos is set.
			if (UserSession.getAccount().getAccountType().equals(Account.AccountType.iaround)) {
				loginTypeIv.setImageResource(ResourceIds.drawable.iaroundLogo);
			} else if (UserSession.getAccount().getAccountType().equals(Account.AccountType.weibo)) { // 微博
				loginTypeIv.setImageResource(ResourceIds.drawable.weiboLogo);
			} else if (UserSession.getAccount().getAccountType().equals(Account.AccountType.qq)) { // qq
				loginTypeIv.setImageResource(ResourceIds.drawable.qqLogo);
			}

            loginTypeIv.setVisibility(View.VISIBLE);

	        // Third-party accounts cannot change password or bind a phone: both rows are greyed
	        // and made unclickable, so onClick never receives them.
	        changePwdLayout.setBackgroundResource(ResourceIds.drawable.changePwdDisabledBg);
	        changePwdLayout.setClickable(false);
	        changePwdLayout.setEnabled(false);
	        bindPhoneLayout.setBackgroundResource(ResourceIds.drawable.bindPhoneDisabledBg);
	        bindPhoneLayout.setClickable(false);
	        bindPhoneLayout.setEnabled(false);

            loadAvatar();
			break;
		default:
			break;
		}

		// Text colours are opaque ARGB ints, one for the bound state and one for unbound.
		if (UserSession.getAccount().isPhoneBound()) { // 已经绑定
			bindStateTv.setTextColor(0xff2364a5);
			bindStateTv.setText("已绑定");
		} else {
			bindStateTv.setTextColor(0xff676767);
			bindStateTv.setText("未绑定");
		}
	}

    /**
     * Does nothing when the account has no avatar URL. ImageCache may hand back a cached bitmap at
     * once, which is rounded and shown here; otherwise the callback rounds and shows it when
     * loading finishes. Both paths use corner radius 10, as does uploadAvatar.
     */
    private void loadAvatar(){
        if (!StringUtils.isEmpty(UserSession.getAccount().getAvatarUrl())) {
            Bitmap avatarBmp = imageLoader.loadImage(avatarIv,
                    UserSession.getAccount().getAvatarUrl(), UserSession.getAccount().getStatus(), true,
                    new ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap imageBitmap,
                                      ImageView imageView, long id) {
                            // The callback may deliver no bitmap or no view; either leaves the
                            // current image in place.
                            if (imageView != null && imageBitmap != null) {
                                Bitmap roundBitmap = ImageUtils
                                        .toRoundCorner(imageBitmap, 10);
                                imageView.setImageBitmap(roundBitmap);
                            }
                        }
                    });

            if (avatarBmp != null) {
                avatarBmp = ImageUtils.toRoundCorner(avatarBmp, 10);
                avatarIv.setImageBitmap(avatarBmp);
            }
        }
    }

	private void bindListeners() {
		changePwdLayout.setOnClickListener(this);
		bindPhoneLayout.setOnClickListener(this);
		upAvatarIv.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
        avatarIv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从修改密码、绑定手机返回时显示最新的账号信息(退出登录后会话已清除,不再刷新)
		if (UserSession.isLoggedIn()) {
			refreshUserInfo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each clicked view is compared against the fields filled by bindViews.
		if (v.equals(changePwdLayout)) {
			openActivity(this, ChangePwdActivity.class);
		} else if (v.equals(bindPhoneLayout)) {
			openActivity(this, BindPhoneActivity.class);
		} else if (v.equals(upAvatarIv)) {
			// Only own-platform accounts may change the avatar; others get a toast.
			if (UserSession.getAccount().getAccountType().equals(
					Account.AccountType.chuangwan)) {
				showDialog(DIALOG_PICK_AVATAR);
			} else {
				showToast("亲,第三方账号不支持该功能.");
			}
		} else if (v.equals(exitBtn)) {
			// Only the positive button runs logout; the negative listener is empty, so that button
			// just closes the dialog.
			showAlertDialog(false, 0, "提示", "确定退出登录?", "是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							logout();

						}
					}, "否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
		}else if(v.equals(avatarIv)){
            loadAvatar();
        }
	}

	/**
	 * Ends the server session. On success the local session is cleared before the confirmation
	 * appears, so a later onResume skips refreshUserInfo; the logout listener and RefreshManager
	 * are told only when the user presses the dialog button. On failure the progress closes and
	 * the error code is shown.
	 */
	private void logout() {
		showProgress("正在退出.");

		AccountApi.logout(this, UserSession.getAccount().getUserId(),
				UserSession.getAccount().getSessionId(), new LoginCallback() {
					@Override
					public void onSuccess(BaseResponse response) {
						dismissProgress();
						UserSession.clearCache();
						// Building the dialog is posted to the UI thread with runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showAlertDialog(false, 0, "提示",
										"退出成功.", "确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 设置退出登录状态
												if (CwPlatform.getInstance()
														.getLogoutListener() != null

												) {
													// The logout listener is optional, hence the null
													// check before calling it.
													CwPlatform
															.getInstance()
															.getLogoutListener()
															.callback(CwErrorCode.CW_LOGOUT);

												}

												// Tells other screens that login state changed.
												RefreshManager.notifyRefresh(RefreshManager.RefreshType.tab_log_change);
											}

										}, "", null);
							}
						});
					}

					@Override
					public void onFailure(final int errorCode, String msg) {
						dismissProgress();
						showError(errorCode);
					}
				});
	}

	/**
	 * Called by the framework for ids passed to showDialog. Only DIALOG_PICK_AVATAR gets content;
	 * any other id yields an empty AlertDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case DIALOG_PICK_AVATAR:
			dialog = new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(ResourceIds.string.avatarDialogTitle))
					.setItems(
							new String[] {
									getResources()
											.getString(ResourceIds.string.pickFromGallery),
									getResources()
											.getString(ResourceIds.string.takePhoto) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// Both options need external storage; without it the dialog is
									// cancelled and a toast is shown instead.
									Boolean isSdcardExist = ApkInstaller
											.hasSdcard();
									Intent pickIntent;
									switch (which) {
									case 0:
										if (isSdcardExist) {
											pickIntent = new Intent();
											pickIntent.setType("image/*");
											pickIntent
													.setAction("android.intent.action.GET_CONTENT");
											Intent chooserIntent = Intent
													.createChooser(
															pickIntent,
															"Select Picture");
											startActivityForResult(
													chooserIntent,
													REQUEST_PICK_IMAGE);
										} else {
											dialog.cancel();
											Toast.makeText(
													AccountSettingActivity.this,
													getResources()
															.getString(
																	ResourceIds.string.noSdcard),
													Toast.LENGTH_SHORT).show();
										}
										break;
									case 1:
										if (isSdcardExist) {
											SimpleDateFormat dateFormat = new SimpleDateFormat(
													"yyyyMMddHHmmss");
											// The name is built from the current time down to
											// seconds plus .jpg and is kept in a field, because
											// the camera result must be found again on disk in
											// onActivityResult.
											photoFileName = dateFormat
													.format(new Date()) + ".jpg";
											Logger.debug(TAG, "拍照生成的文件名="
													+ photoFileName);
											Intent captureIntent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// With EXTRA_OUTPUT set, the camera writes the picture
											// to this file in getPhotoDir.
											captureIntent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															getPhotoDir(),
															photoFileName)));
											startActivityForResult(captureIntent,
													REQUEST_CAPTURE_IMAGE);
										} else {
											dialog.cancel();
											Toast.makeText(
													AccountSettingActivity.this,
													getResources()
															.getString(
																	ResourceIds.string.noSdcard),
													Toast.LENGTH_SHORT).show();
										}
										break;
									default:
										break;
									}
								}
							}).create();
			break;
		default:
			dialog = builder.create();
			break;
		}

		return dialog;
	}

	/**
	 * Set when a capture is launched and read when its result returns; it stays null until a
	 * capture has been started in this instance.
	 */
	private String photoFileName;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Branches on requestCode. Cancellation is inferred from missing data, or for the camera
		// from a result other than RESULT_OK.
		switch (requestCode) {
		case REQUEST_PICK_IMAGE: // 图库选择
			if (data != null) {
				Uri selectedContentUri = data.getData();
				ImageUtils.startCrop(selectedContentUri, REQUEST_CROP_IMAGE,
						this);
			} else {
				showToast("取消选择图片.");
			}
			break;
		case REQUEST_CAPTURE_IMAGE: // 拍照
			Logger.debug(TAG, "拍照保存地址="
					+ getPhotoDir() + "/"
					+ photoFileName);
			// Needs both RESULT_OK and a known file name before cropping; anything else counts as
			// a cancelled capture.
			if (resultCode == RESULT_OK && photoFileName != null) {
				File resultFile = new File(getPhotoDir(),
						photoFileName);

				Uri selectedContentUri = Uri.fromFile(resultFile);
				ImageUtils.startCrop(selectedContentUri, REQUEST_CROP_IMAGE,
						this);
			} else {
				showToast("取消拍照.");
			}

			break;
		case REQUEST_CROP_IMAGE: // 裁剪图片返回
			// The crop activity returns the cropped bitmap in the extras under key data; only a
			// non-null bitmap starts the upload.
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// get the cropped bitmap
					Bitmap bitmap = extras
							.getParcelable("data");
					if (bitmap != null) {
						uploadAvatar(bitmap);
					} else {
						Logger.debug(TAG, "裁剪图片返回数据为空");
					}
				}
			} else {
				Logger.debug(TAG, "裁剪图片返回没有数据");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs three AccountApi calls, each started from the previous one's success: queryAvatarInfo
	 * yields the AvatarInfo, uploadAvatar sends the JPEG bytes, and submitAvatarResult confirms
	 * the upload. A failure at any step stops the chain, closes the progress dialog and shows the
	 * error code.
	 */
	private void uploadAvatar(final Bitmap bitmap) {
		showProgress("上传头像中...");
		AccountApi.queryAvatarInfo(
				AccountSettingActivity.this,
				UserSession.getAccount().getUserId(),
				UserSession.getAccount().getSessionId(), new LoginCallback() {
					@Override
					public void onSuccess(BaseResponse response) {
						if (response instanceof AvatarInfo) {
							final AvatarInfo avatarInfo = (AvatarInfo) response;

							// 上传
                            byte[] data = ImageUtils.compressToBytes(bitmap,
                                    Bitmap.CompressFormat.JPEG);
							// The AvatarInfo from the first call is passed to both this upload and
							// the later submit.
							AccountApi.uploadAvatar(
									AccountSettingActivity.this,
									UserSession.getAccount().getUserId(),
									UserSession.getAccount().getSessionId(),
									avatarInfo,
                                    data,
									new LoginCallback() {
										@Override
										public void onSuccess(
												BaseResponse response) {
                                            Logger.debug(TAG,
                                                    "上传成功");
											// 提交图片上传结果回调,显示最新头像
											AccountApi
													.submitAvatarResult(AccountSettingActivity.this,
															UserSession
																	.getAccount()
																	.getUserId(),
															UserSession
																	.getAccount()
																	.getSessionId(),
															avatarInfo,
															new LoginCallback() {
																@Override
																public void onSuccess(
																		BaseResponse response) {
																	// After the submit succeeds, the rounded image is
																	// cached under the account's avatar URL and handed
																	// to the Handler for display.
																	dismissProgress();
																	Bitmap roundAvatar = ImageUtils
																			.toRoundCorner(bitmap,
                                                                                    10);
																	// 上传成功，缓存头像
																	AvatarStore avatarStore = new AvatarStore();
																	avatarStore.save(
																			roundAvatar,
																			UserSession
																					.getAccount()
																					.getAvatarUrl());

																	// The view update and toast go through the Handler,
																	// which was created with the activity and so runs on
																	// the main thread.
																	Message msg = handler
																			.obtainMessage();
																	msg.what = MSG_AVATAR_UPDATED;
																	msg.obj = roundAvatar;
																	handler.sendMessage(msg);
																}

																@Override
																public void onFailure(
																		int errorCode,
																		String msg) {
                                                                    System.err
                                                                            .println("errorCodesubmitAvatarRet="
                                                                                    + errorCode);
																	dismissProgress();
																	showError(errorCode);
																}
															});
										}

										@Override
										public void onFailure(
												int errorCode, String msg) {
                                            System.err
                                                    .println("errorCodeuploadAvatar="
                                                            + errorCode);
											dismissProgress();
											showError(errorCode);
										}
									});
						}
					}

					@Override
					public void onFailure(int errorCode,
							String msg) {
                        System.err
                                .println("errorCodequeryAvatarInfo="
                                        + errorCode);
						dismissProgress();
						showError(errorCode);
					}
				});
        // Runs right after the first request is started, without waiting for the chain, so the
        // cropped image is shown and saved locally at once.
        Bitmap roundAvatar = ImageUtils
                .toRoundCorner(bitmap,
                        10);
        avatarIv.setImageBitmap(roundAvatar);
        AvatarStore avatarStore = new AvatarStore();
        avatarStore.save(
                roundAvatar,
                "qqqqqq");
	}

	/**
	 * Handles MSG_AVATAR_UPDATED by showing the bitmap in msg.obj and a success toast; any other
	 * message is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AVATAR_UPDATED:
				Bitmap bmp = (Bitmap) msg.obj;
				avatarIv.setImageBitmap(bmp);
				showToast("头像修改成功");
				break;
			default:
				break;
			}
		}
	};

    /**
     * Returns the image directory from PathConfig, creating it when absent, or null when
     * ApkInstaller reports no SD card.
     */
    public static File getPhotoDir(){
        File photoDir;

        if (ApkInstaller.hasSdcard()) {
            photoDir = new File(PathConfig.imageDir);
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
        } else {
            Logger.debug(TAG, "没有加载SD卡");
            return null;
        }

        return photoDir;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Repeat count 0 makes a held key act once. Back logs out and
        // closes this screen.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getRepeatCount() == 0)) {
            PlatformActivity.logout(this);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


}
