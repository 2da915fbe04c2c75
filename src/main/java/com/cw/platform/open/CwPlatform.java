/*
 * Single entry point the game calls into the SDK. initSDK stores the app credentials and chosen
 * server address in PathConfig, derives a hex MD5 sign, and chains initApp then checkVersion,
 * either reporting a CwErrorCode through the listener or running the update dialogs (promptUpdate,
 * then downloadUpdate, then install, or exitApp). The other public methods start SDK activities
 * through intents, log out and clear the cached session, submit role data, and store listeners
 * that only other code invokes. initSuc and the two progress widgets are shared state: initSuc is
 * reset at the start of each init and becomes true only when no update is needed or the user
 * postpones one. The progress widgets are assigned by downloadUpdate and written by the handler
 * built in initSDK.
 */
package com.cw.platform.open;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cw.platform.activity.LoginActivity;
import com.cw.platform.activity.PayCenterActivity;
import com.cw.platform.activity.PlatformActivity;
import com.cw.platform.activity.RegisterActivity;
import com.cw.platform.base.ActivityHelper;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.DownloadManager;
import com.cw.platform.core.UserSession;
import com.cw.platform.util.ApkInstaller;
import com.cw.platform.util.PathConfig;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.NetworkUtils;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.Logger;
import com.cw.platform.util.StringUtils;
import com.cw.platform.model.DownloadProgress;
import com.cw.platform.model.BaseResponse;

import java.io.File;
import java.security.MessageDigest;

/**
 * SDK单实例，用于SDK与游戏的交互
 * <p>
 * 注：CwPlatform.getInstance()获取单例。
 */
public class CwPlatform {

    /**
     * Created lazily by getInstance; because the constructor is private, that method is the only
     * way to obtain an instance.
     */
    private static CwPlatform instance;

    /**
     * Stays false from the start of each initSDK call until version checking ends with no update
     * or the user picks "later"; isInitSuc exposes it.
     */
    private boolean initSuc = false;

    /**
     * The listener fields are only stored and returned here; no method of this class calls them,
     * so other components read them through the getters.
     */
    private CwLoginListener loginListener;

    private CwCallbackListener cancelLogListener, logoutListener;

    private CwListener payListener;

    /**
     * These fields are null until downloadUpdate binds them from the update dialog layout; the
     * download handler then writes progress into them.
     */
    private ProgressBar progressBar;
    private TextView progressText;

    private CwPlatform() {
    }

    /**
     * CwPlatform必须通过getInstance获取
     */
    public static synchronized CwPlatform getInstance() {
        // The method is synchronized, so two threads making the first call at once cannot both
        // create an instance.
        if (instance == null) {
            instance = new CwPlatform();
        }
        return instance;
    }

    /**
     * 初始化游戏平台。注：游戏在应用启动时需要调用此方法，并在callback回调中提示用户。
     * <p>
     * 通过接口来检查版本是否需要升级。
     * <p>
     * callback返回值：
     * 1、CwErrorCode.CW_SUCCESS。
     * 2、其他值提示为初始化失败。
     *
     * @param ctx         Activity上下文
     * @param appId       游戏的appId
     * @param signkey     游戏秘钥
     * @param debugModel  调试模式，0：测试模式，1：正式模式，2：开发模式，3：内网模式
     * @param packetid    包序号
     * @param listener    回调
     */
    public void initSDK(final Context ctx, String appId, String signkey, int debugModel, String packetid, final CwCallbackListener listener) {
        // Reset first so that a repeated init reports not-initialised until the new version check
        // completes.
        initSuc = false;
        PathConfig.appId = appId;
        PathConfig.signKey = signkey;
        PathConfig.packetId = packetid;
        // debugModel selects the server base URL: 0 test, 1 release, 2 development, 3 internal
        // network; any other value falls back to the same address as 1.
        switch (debugModel) {
            case 0:
                PathConfig.serverUrl = "http://test.sdk.platform.example/Sdk-Interface/sdk";
                break;
            case 1:
                PathConfig.serverUrl = "http://sdk.platform.example/sdk";
                break;
            case 2:
                PathConfig.serverUrl = "http://dev.sdk.platform.example/Sdk-Interface/sdk";
                break;
            case 3:
                PathConfig.serverUrl = "http://192.168.1.75:8080/Sdk-Interface/sdk?";
                break;
            default:
                PathConfig.serverUrl = "http://sdk.platform.example/sdk";
                break;
        }
        // The sign sent to both initApp and checkVersion is the lowercase hex MD5 of appId, a "|"
        // separator and signKey, computed once here.
        StringBuilder signSb = new StringBuilder();
        signSb.append(PathConfig.appId).append("|").append(PathConfig.signKey);
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            String signString = null;
            md5.update(signSb.toString().getBytes("UTF-8"));
            byte[] b = md5.digest();
            StringBuffer sb = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so negatives are shifted into 0..255: byte -1 becomes 255
                // and prints "ff", while 10 gets a leading zero and prints "0a". The 16 digest
                // bytes therefore always yield 32 characters.
                int i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(i));
            }
            signString = sb.toString();

            // Final copy so the nested checkVersion callback can capture the sign.
            final String sign = signString;

            // checkVersion is issued only from initApp's success callback; a failure at either
            // stage is mapped to a CwErrorCode and passed to listener.
            AccountApi.initApp(ctx, signString, new LoginCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    AccountApi.checkVersion(ctx, sign, new LoginCallback() {

                        @Override
                        public void onSuccess(BaseResponse response) {
                            // Prepares a Looper on the thread running this callback. The Handler
                            // below is created without an explicit looper, so it binds to this
                            // one, and Looper.loop at the end dispatches its messages on this
                            // thread.
                            Looper.prepare();

                            // Resource ids must be resolved before the dialogs below reference
                            // ResourceIds.drawable, layout or id values.
                            ResourceIds.init(ctx);

                            // Receives DownloadManager progress and finish messages once
                            // downloadUpdate registers it, and updates the progressBar and
                            // progressText fields that downloadUpdate assigns.
                            final Handler mHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    switch (msg.what) {
                                        case DownloadManager.MSG_PROGRESS:
                                            // 下载进度更新
                                            DownloadProgress progress = (DownloadProgress) msg.obj;
                                            // The bar first takes the raw current size; when a
                                            // total is known, it is rescaled below against the new
                                            // max.
                                            progressBar
                                                    .setProgress((int) progress
                                                            .getCurrentSize());
                                            // A total of zero or less would make the fraction
                                            // meaningless, so in that case the bar and label are
                                            // reset to 0 instead.
                                            if (progress.getTotalSize() > 0) {
                                                progressBar
                                                        .setMax((int) progress
                                                                .getTotalSize());
                                                // The label keeps one decimal place. For example,
                                                // 3456 of 10000 bytes gives fraction 0.3456;
                                                // round(345.6) is 346, and 346 / 10f gives "34.6%".
                                                float fraction = ((float) progress
                                                        .getCurrentSize() / progress
                                                        .getTotalSize());
                                                progressBar
                                                        .setProgress((int) (progressBar
                                                                .getMax() * fraction));
                                                progressText
                                                        .setText(String.valueOf(Math
                                                                .round((fraction * 1000)) / 10f)
                                                                + "%");
                                            } else {
                                                progressBar.setProgress(0);
                                                progressText.setText("0.0%");
                                            }
                                            break;
                                        case DownloadManager.MSG_FINISHED:
                                            // 下载完成
                                            DownloadProgress finished = (DownloadProgress) msg.obj;
                                            // Completion fills the bar completely, whatever size
                                            // the last progress message reported.
                                            progressBar.setProgress(progressBar.getMax());
                                            progressText.setText("100.0%");
                                            String fileName = DownloadManager
                                                    .getFileName(finished);
                                            // The finished file is looked up in
                                            // PathConfig.downloadDir under the name
                                            // DownloadManager derives for it. Installation starts
                                            // only if the file still exists; otherwise the case is
                                            // just logged.
                                            File downloadFile = new File(
                                                    PathConfig.downloadDir
                                                            + System.getProperty("file.separator")
                                                            + fileName);
                                            if (downloadFile.exists()) {
                                                ApkInstaller
                                                        .install(ctx,
                                                                downloadFile.getPath());
                                            } else {
                                                Logger.debug("install", "安装文件已不存在.");
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };

                            // 0未升级、1强制升级、2建议升级
                            switch (UserSession.getUpdateInfo().getUpdateType()) {
                                // Update type 0 means no update: init is marked successful and
                                // CW_SUCCESS is reported at once.
                                case 0:
                                    initSuc = true;
                                    listener.callback(CwErrorCode.CW_SUCCESS);
                                    break;
                                // Forced update: the dialog cannot be dismissed and offers only
                                // quitting or updating; on this path initSuc stays false and
                                // listener is never called.
                                case 1:
                                    // 强制升级
                                    new AlertDialog.Builder(ctx)
                                            .setIcon(ResourceIds.drawable.icon)
                                            .setTitle("提示")
                                            .setMessage(UserSession.getUpdateInfo().getUpdateMessage())
                                            .setCancelable(false)
                                            .setPositiveButton(
                                                    "退出游戏",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            exitApp(ctx);
                                                        }
                                                    })
                                            .setNegativeButton(
                                                    "立即更新",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            promptUpdate(ctx,
                                                                    mHandler);
                                                        }
                                                    }).create().show();

                                    break;
                                // Suggested update: "later" marks init successful and reports
                                // CW_SUCCESS. "Update now" enters the same download flow as a
                                // forced update and does not report to listener.
                                case 2:
                                    // 建议升级
                                    new AlertDialog.Builder(ctx)
                                            .setIcon(ResourceIds.drawable.icon)
                                            .setTitle("提示")
                                            .setMessage(UserSession.getUpdateInfo().getUpdateMessage())
                                            .setCancelable(false)
                                            .setPositiveButton(
                                                    "稍后更新",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            initSuc = true;
                                                            listener.callback(CwErrorCode.CW_SUCCESS);
                                                        }
                                                    })
                                            .setNegativeButton(
                                                    "立即更新",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            promptUpdate(ctx,
                                                                    mHandler);
                                                        }
                                                    }).create().show();
                                    break;
                                // Any other update type neither sets initSuc nor calls listener.
                                default:
                                    break;
                            }

                            // The thread stays in this message loop so the handler and the dialog
                            // button callbacks created above keep being dispatched.
                            Looper.loop();// 进入loop中的大循环
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            Looper.prepare();

                            // ERROR_AUTH maps to CW_OAUTH_FAIL, and busy or unavailable map to
                            // CW_SERVER_BUSY; every other code, server and network errors
                            // included, maps to CW_NETWORK_ERROR.
                            if (ErrorCodes.ERROR_AUTH == errorCode) {
                                listener.callback(CwErrorCode.CW_OAUTH_FAIL);
                            } else if (ErrorCodes.ERROR_BUSY == errorCode
                                    || ErrorCodes.ERROR_UNAVAILABLE == errorCode) {
                                listener.callback(CwErrorCode.CW_SERVER_BUSY);
                            } else if (ErrorCodes.ERROR_SERVER == errorCode || ErrorCodes.ERROR_NETWORK == errorCode) {
                                listener.callback(CwErrorCode.CW_NETWORK_ERROR);
                            } else {
                                listener.callback(CwErrorCode.CW_NETWORK_ERROR);
                            }

                            Looper.loop();
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    Looper.prepare();

                    // Same mapping as the version-check failure, applied when initApp itself
                    // fails.
                    if (ErrorCodes.ERROR_AUTH == errorCode) {
                        listener.callback(CwErrorCode.CW_OAUTH_FAIL);
                    } else if (ErrorCodes.ERROR_BUSY == errorCode
                            || ErrorCodes.ERROR_UNAVAILABLE == errorCode) {
                        listener.callback(CwErrorCode.CW_SERVER_BUSY);
                    } else if (ErrorCodes.ERROR_SERVER == errorCode || ErrorCodes.ERROR_NETWORK == errorCode) {
                        listener.callback(CwErrorCode.CW_NETWORK_ERROR);
                    } else {
                        listener.callback(CwErrorCode.CW_NETWORK_ERROR);
                    }

                    Looper.loop();
                }
            });

        } catch (Exception e) {
            // The catch only prints the stack trace; listener is not called from here, so the game
            // gets no result code for an exception in this block.
            e.printStackTrace();
        }
    }

    /**
     * 打开登陆界面。
     *
     * @param ctx Activity上下文
     */
    public void cwLoginView(Context ctx) {
        // FLAG_ACTIVITY_NEW_TASK allows the login screen to be started from a non-Activity
        // context.
        Intent startIntent = new Intent();
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent.setClass(ctx, LoginActivity.class);
        ctx.startActivity(startIntent);
    }

    /**
     * 进入注册页面。
     * <p>已废弃，不建议开发者使用该接口。</p>
     *
     * @param ctx Activity上下文
     */
    @Deprecated
    public void cwRegisterView(Context ctx) {
        // Unlike the other launchers, this one sets no NEW_TASK flag, so ctx needs to be an
        // Activity context.
        Intent startIntent = new Intent();
        startIntent.setClass(ctx, RegisterActivity.class);
        ctx.startActivity(startIntent);
    }

    /**
     * 登出。注：游戏退出登陆时调用此方法。
     *
     * @param ctx Activity上下文
     */
    public void cwLogout(Context ctx) {
        // The server logout is sent only when an account is cached, and its result is ignored. The
        // local session and SDK activities are cleared right away, without waiting for the server.
        if (UserSession.getAccount() != null) {
            AccountApi.logout(ctx, UserSession.getAccount().getUserId(), UserSession.getAccount().getSessionId(), new LoginCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                }

                @Override
                public void onFailure(int errorCode, String msg) {

                }
            });
        }
        UserSession.clearCache();
        ActivityHelper.finishAllActivities();
    }

    /**
     * 进入平台页面。
     *
     * @param ctx Activity上下文
     */
    public void enterCwPlatformView(Context ctx) {
        // Opens the platform screen in a new task, the same way cwLoginView does.
        Intent startIntent = new Intent();
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent.setClass(ctx, PlatformActivity.class);
        ctx.startActivity(startIntent);
    }

    /**
     * 进入支付中心。
     *
     * @param ctx        上下文，Context
     * @param serverId   区服id
     * @param customInfo 透传信息
     * @param charge     充值金额，整数
     */
    public void enterPayCenterView(Context ctx, int serverId, String customInfo, int charge) {
        // 创建intent对象，参数ctx为上下文环境，参数PayCenterActivity.class是将要开启的新Activity类。
        Intent intent = new Intent();
        // Passes serverId, customInfo and charge under the keys server_id, custom_info and charge;
        // charge travels as an int extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(ctx, PayCenterActivity.class);
        intent.putExtra("server_id", serverId);
        intent.putExtra("custom_info", customInfo);
        intent.putExtra("charge", charge);
        ctx.startActivity(intent);
    }

    /**
     * 获取登陆监听器
     *
     * @return loginListener
     */
    public CwLoginListener getLoginListener() {
        return loginListener;
    }

    /**
     * 设置登陆监听器
     *
     * @param listener 登陆监听器
     */
    public void setLoginListener(CwLoginListener listener) {
        this.loginListener = listener;
    }

    /**
     * 获取取消登录监听器
     *
     * @return cancelLogListener
     */
    public CwCallbackListener getCancelLogListener() {
        return cancelLogListener;
    }

    /**
     * 设置取消登录监听器
     *
     * @param cancelLogListener 监听器
     */
    public void setCancelLogListener(CwCallbackListener cancelLogListener) {
        this.cancelLogListener = cancelLogListener;
    }

    /**
     * 获取登出监听器
     *
     * @return logoutListener
     */
    public CwCallbackListener getLogoutListener() {
        return logoutListener;
    }

    /**
     * 设置登出监听器
     *
     * @param logoutListener 监听器
     */
    public void setLogoutListener(CwCallbackListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    /**
     * True only after an init path that ends in CW_SUCCESS; false during init and after a failed
     * or forced-update outcome.
     */
    public boolean isInitSuc() {
        return initSuc;
    }

    /**
     * Registers the handler on the DownloadManager singleton before starting, so its progress
     * messages reach the handler built in initSDK. The download uses the fixed id 1 and the update
     * URL held in UserSession.
     */
    private void downloadUpdate(final Context ctx, Handler mHandler) {
        DownloadManager.getInstance().setHandler(mHandler);
        DownloadProgress downLoad = new DownloadProgress();
        downLoad.setId(1L);
        downLoad.setUrl(UserSession.getUpdateInfo().getDownloadUrl());
        downLoad.setState(DownloadProgress.State.wait);
        DownloadManager.getInstance().start(downLoad, ctx);
        // The progress fields are rebound from this dialog's layout on each call, replacing views
        // from any earlier download dialog.
        View dialogView = LinearLayout.inflate(ctx,
                ResourceIds.layout.updateDialog, null);
        progressBar = (ProgressBar) dialogView
                .findViewById(ResourceIds.id.progressBar);
        progressText = (TextView) dialogView
                .findViewById(ResourceIds.id.progressText);
        // The dialog cannot be dismissed; its only button cancels the download.
        AlertDialog mDialog = new AlertDialog.Builder(ctx)
                .setTitle("更新中")
                .setView(dialogView)
                .setIcon(ResourceIds.drawable.icon)
                .setCancelable(false)
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                // Cancel calls DownloadManager.cancel with null and then quits the
                                // app, so this dialog offers no way back into the game.
                                DownloadManager.getInstance()
                                        .cancel(null);
                                exitApp(ctx);
                            }
                        }).create();
        mDialog.show();
    }

    private void promptUpdate(final Context ctx, final Handler mHandler) {
        // An empty download URL cannot be fetched, so the user sees a toast, and the following
        // dialog's only button exits the game.
        if (!StringUtils.isEmpty(UserSession.getUpdateInfo().getDownloadUrl())) {
            // Network type 1 downloads immediately; any other type first asks the user, because
            // the download may use paid mobile data.
            if (1 == NetworkUtils.getNetworkType(ctx)) {
                // WIFI网络
                downloadUpdate(ctx, mHandler);
            } else {
                // The positive button is labelled cancel and quits the app; the negative button is
                // labelled confirm and starts the download.
                new AlertDialog.Builder(ctx)
                        .setIcon(ResourceIds.drawable.icon)
                        .setTitle("提示")
                        .setMessage(
                                "当前不是WIFI网络，更新游戏将产生流量费用（具体资费情况请咨询当地运营商），确认继续下载吗？")
                        .setCancelable(false)
                        .setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        exitApp(ctx);
                                    }
                                })
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        downloadUpdate(ctx, mHandler);
                                    }
                                }).create().show();
            }
        } else {
            Toast.makeText(ctx, "下载地址出错.", Toast.LENGTH_SHORT).show();
            new AlertDialog.Builder(ctx).setIcon(ResourceIds.drawable.icon).setTitle("提示")
                    .setMessage("点击确定后将会退出游戏.").setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitApp(ctx);
                        }
                    }).create().show();
        }
    }

    private void exitApp(Context ctx) {
        // Above API level ECLAIR_MR1, the user is sent to the home screen and the process ends
        // with System.exit(0); on older levels ActivityManager is asked to restart the package
        // instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            System.exit(0);
        } else {
            ActivityManager am = (ActivityManager) ctx
                    .getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(ctx.getPackageName());
        }
    }

    /**
     * Like the other listeners, this one is only stored and returned; this class never invokes it.
     */
    public CwListener getPayListener() {
        return payListener;
    }

    public void setPayListener(CwListener payListener) {
        this.payListener = payListener;
    }

    /**
     * 方法调用后，会提交角色数据到SDK服务器。
     *
     * @param ctx      上下文，Context
     * @param dataType 数据类型
     * @param serverid 区服id
     * @param rolename 角色名称
     * @param extend   扩展信息
     */
    public void collectGameData(final Context ctx, int dataType, String serverid,
                                String rolename, String extend) {
        // The cached account is read without a null check, so this method should be called only
        // after login has stored an account in UserSession. The outcome goes only to the debug
        // log, and the caller receives no result.
        AccountApi.collectGameData(ctx, UserSession.getAccount().getUserId(), UserSession.getAccount().getSessionId(), dataType,
                serverid, rolename, extend, new LoginCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        Logger.debug("platform", "collect game data suc.");
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        Logger.debug("platform", "collect game data err."
                                + ErrorCodes.getMessage(errorCode));
                    }
                });
    }
}
