/*
 * Runs the platform's main screen: a TabHost whose four tabs (recommend, download, account, about)
 * hold embedded activities and are switched from a custom bottom bar, plus a close button and an
 * enter-game button. onCreate builds the views, then updateAccountButton styles the bar and button
 * for the current login state and adds the tabs, and only after that initSession opens stats,
 * registers for RefreshManager events and tries auto-login from saved preferences. A successful
 * login comes back through onRefresh, which clears and rebuilds the tabs so the account tab points
 * at settings instead of the login page. Leaving by either button reports the session to the
 * game's login listener through a CwLogin and releases the download listener and stats store. The
 * static loggedInOnOpen records whether a session already existed when the screen opened, and
 * logout reads it.
 */
package com.cw.platform.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.cw.platform.base.BaseActivity2;
import com.cw.platform.c.StatsStore;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.DownloadManager;
import com.cw.platform.core.DownloadManager2;
import com.cw.platform.core.RefreshManager;
import com.cw.platform.core.RefreshManager.RefreshListener;
import com.cw.platform.core.RefreshManager.RefreshType;
import com.cw.platform.core.ScreenOffReceiver;
import com.cw.platform.core.UserSession;
import com.cw.platform.cache.ImageCache;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.SharedPrefs;
import com.cw.platform.util.StringUtils;
import com.cw.platform.model.Account;
import com.cw.platform.model.Account.AccountType;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwPlatform;

/**
 * 游戏视角自身的activity
 */
public class PlatformActivity extends BaseActivity2 implements View.OnClickListener, RefreshListener {

    private static final String TAG                  = PlatformActivity.class.getSimpleName();
    /**
     * 打开时是否已处于登录状态
     */
    public static        boolean loggedInOnOpen      = false;
    /**
     * Tags passed to createTabSpec and looked up by setCurrentTabByTag; tabs are added in this
     * order, so index 2 used by setCurrentTab is the account tab.
     */
    private static final String  TAB_RECOMMEND_TAG   = "tab_recommend";
    private static final String  TAB_DOWNLOAD_TAG    = "tab_download";
    private static final String  TAB_ACCOUNT_TAG     = "tab_account";
    private static final String  TAB_ABOUT_TAG       = "tab_about";

    /**
     * Set up with the LocalActivityManager in onCreate because every tab's content is an Intent
     * that starts an embedded activity.
     */
    TabHost tabHost;

    /**
     * Created in initSession before tryAutoLogin shows it; both login callbacks dismiss it.
     */
    private ProgressDialog   progressDialog;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private ScreenOffReceiver screenOffReceiver;

    // 界面组件
    // 下方tab
    private LinearLayout     recommendTab;
    private RelativeLayout   downloadTab;
    LinearLayout             accountTab;
    private LinearLayout     aboutTab;
    // tab的图标
    private ImageView        recommendIcon;
    private ImageView        downloadIcon;
    ImageView                accountIcon;
    private ImageView        aboutIcon;
    // tab 的文字
    private TextView         recommendLabel;
    private TextView         downloadLabel;
    TextView                 accountLabel;
    private TextView         aboutLabel;
    // 下载item右上角的badge
    private RelativeLayout   downloadBadge;
    /**
     * Holds the unfinished-download count written by updateDownloadBadge.
     */
    private TextView         downloadCountText;

    private ImageView closeButton;
    private Button    loginButton;
    /**
     * Rebuilt by prepareAccountIntent before each tab setup: account settings when logged in, the
     * login page otherwise.
     */
    private Intent    accountIntent;

    // 初始化界面组件
    private void initViews() {
        // Each id must exist in platform_main; onCreate calls this before updateAccountButton,
        // which dereferences these views.
        recommendTab = (LinearLayout) findViewById(ResourceIds.id.tab_recommend);
        downloadTab = (RelativeLayout) findViewById(ResourceIds.id.tab_download);
        accountTab = (LinearLayout) findViewById(ResourceIds.id.tab_account);
        aboutTab = (LinearLayout) findViewById(ResourceIds.id.tab_about);

        recommendIcon = (ImageView) findViewById(ResourceIds.id.tab_recommend_icon);
        downloadIcon = (ImageView) findViewById(ResourceIds.id.tab_download_icon);
        accountIcon = (ImageView) findViewById(ResourceIds.id.tab_account_icon);
        aboutIcon = (ImageView) findViewById(ResourceIds.id.tab_about_icon);

        recommendLabel = (TextView) findViewById(ResourceIds.id.tab_recommend_text);
        downloadLabel = (TextView) findViewById(ResourceIds.id.tab_download_text);
        accountLabel = (TextView) findViewById(ResourceIds.id.tab_account_text);
        aboutLabel = (TextView) findViewById(ResourceIds.id.tab_about_text);

        // 下载tab上的角标
        downloadBadge = (RelativeLayout) findViewById(ResourceIds.id.download_badge);
        downloadCountText = (TextView) findViewById(ResourceIds.id.download_badge_count);

        closeButton = (ImageView) findViewById(ResourceIds.id.close_btn);
        loginButton = (Button) findViewById(ResourceIds.id.enter_game_btn);

        // All four bar items and both buttons share onClick, which tells them apart by comparing
        // the view against these fields.
        recommendTab.setOnClickListener(this);
        downloadTab.setOnClickListener(this);
        accountTab.setOnClickListener(this);
        aboutTab.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        // updateAccountButton later removes this listener while logged out and sets it again once
        // logged in.
        loginButton.setOnClickListener(this);
    }

    /**
     * loggedInOnOpen is static, so it is reset here before tryAutoLogin can set it for this
     * screen. The RefreshManager listener is registered before tryAutoLogin so the tab_log_change
     * sent on a successful login reaches onRefresh.
     */
    private void initSession() {
        loggedInOnOpen = false;
        // 初始化数据
        StatsStore.getInstance(this).open();
        // 更新下载状态
        DownloadManager2.getInstance(this).updateState();
        // 注册为刷新监听
        RefreshManager.setListener(this);
        // 通过下载管理器获取当前没有下载完成的任务数量，决定角标的数值和显示状态
        updateDownloadBadge();
        // 自动登陆有关
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the auto-login request is pending.
        progressDialog.setMessage("自动登录中...");
        progressDialog.setCancelable(false);
        tryAutoLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏，隐藏状态栏
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        // Dialog id 0 is the init-failure dialog whose only button finishes the activity; the rest
        // of onCreate still runs, and tryAutoLogin returns early in this state.
        if (!CwPlatform.getInstance().isInitSuc()) {
            showDialog(0);
        }
        setContentView(ResourceIds.layout.platform_main);
        tabHost = (TabHost) findViewById(ResourceIds.id.tab_host);
        tabHost.setup(this.getLocalActivityManager());

        initViews();
        // Runs before initSession; it ends in setupTabs, so the tabs exist once this returns.
        updateAccountButton();
        initSession();
        registerScreenOffReceiver();
    }


    /**
     * Called from setupTabs, so the account tab reflects the login state at the moment tabs are
     * added.
     */
    private void prepareAccountIntent() {
        if (UserSession.isLoggedIn()) {
            accountIntent = new Intent(this, AccountSettingActivity.class);
        } else {
            accountIntent = new Intent(this, PlLoginActivity.class);
        }
    }

    /**
     * 初始化TabWidget
     */
    private void setupTabs() {
        prepareAccountIntent();
        /** 新建Tabs并添加到TabHost中 */
        if (tabHost == null) {
            System.err.println("tabHost is null");
        }
        tabHost.setCurrentTab(0);
        tabHost.addTab(createTabSpec(TAB_RECOMMEND_TAG, ResourceIds.string.tab_label, ResourceIds.drawable.tab_icon, new Intent(this, RecommendActivity.class)));
        tabHost.addTab(createTabSpec(TAB_DOWNLOAD_TAG, ResourceIds.string.tab_label, ResourceIds.drawable.tab_icon, new Intent(this, DownloadActivity.class)));
        tabHost.addTab(createTabSpec(TAB_ACCOUNT_TAG, ResourceIds.string.tab_label, ResourceIds.drawable.tab_icon, accountIntent));
        tabHost.addTab(createTabSpec(TAB_ABOUT_TAG, ResourceIds.string.tab_label, ResourceIds.drawable.tab_icon, new Intent(this, AboutActivity.class)));
        // After all four tabs are added, index 2 (the account tab) becomes current.
        tabHost.setCurrentTab(2);
    }

    /**
     * Every tab gets the same label and icon resource; which tab looks selected is shown on the
     * separate bar views styled in selectTab.
     */
    private TabSpec createTabSpec(String tag, int resLabel, int resIcon, Intent content) {
        TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
        return tabSpec;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops RefreshManager from calling back into this activity after it
        // is destroyed.
        RefreshManager.setListener(null);
        unregisterReceiver(screenOffReceiver);
        // Closes the store opened in initSession.
        StatsStore.getInstance(this).close();
        // 清除图片的内存缓存
        ImageCache.getInstance().clearCache();
    }

    /**
     * tab下方导航栏选中与未选中的状态
     */
    final void resetTabStyles() {
        // Puts every bar item back to its unselected look; callers then highlight one item. The
        // account icon depends on login state, so it switches between the account and login
        // images.
        recommendTab.setBackgroundResource(ResourceIds.drawable.tab_bg_normal);
        downloadTab.setBackgroundResource(ResourceIds.drawable.tab_bg_normal);
        accountTab.setBackgroundResource(ResourceIds.drawable.tab_bg_normal);
        aboutTab.setBackgroundResource(ResourceIds.drawable.tab_bg_normal);

        recommendIcon.setImageResource(ResourceIds.drawable.recommend_normal);
        downloadIcon.setImageResource(ResourceIds.drawable.download_normal);
        if (UserSession.isLoggedIn()) {
            accountIcon.setImageResource(ResourceIds.drawable.account_normal);
        } else {
            accountIcon.setImageResource(ResourceIds.drawable.login_normal);
        }
        aboutIcon.setImageResource(ResourceIds.drawable.about_normal);

        recommendLabel.setTextColor(0xff2364a5);
        downloadLabel.setTextColor(0xff2364a5);
        accountLabel.setTextColor(0xff2364a5);
        aboutLabel.setTextColor(0xff2364a5);
    }

    /**
     * 界面导航栏tab切换
     */
    private void selectTab(int tab) {
        // Indexes match the order tabs are added (0 recommend to 3 about); any other value leaves
        // every item unselected and the current tab unchanged.
        resetTabStyles();
        switch (tab) {
            case 0:
                tabHost.setCurrentTabByTag(TAB_RECOMMEND_TAG);
                recommendTab.setBackgroundResource(ResourceIds.drawable.tab_bg_selected);
                recommendIcon.setImageResource(ResourceIds.drawable.recommend_selected);
                recommendLabel.setTextColor(0xffffffff);
                break;
            case 1:
                tabHost.setCurrentTabByTag(TAB_DOWNLOAD_TAG);
                downloadTab.setBackgroundResource(ResourceIds.drawable.tab_bg_selected);
                downloadIcon.setImageResource(ResourceIds.drawable.download_selected);
                downloadLabel.setTextColor(0xffffffff);
                break;
            case 2:
                tabHost.setCurrentTabByTag(TAB_ACCOUNT_TAG);
                if (UserSession.isLoggedIn()) {
                    accountIcon.setImageResource(ResourceIds.drawable.account_selected);
                } else {
                    accountIcon.setImageResource(ResourceIds.drawable.login_selected);
                }
                accountTab.setBackgroundResource(ResourceIds.drawable.tab_bg_selected);
                accountLabel.setTextColor(0xffffffff);
                break;
            case 3:
                tabHost.setCurrentTabByTag(TAB_ABOUT_TAG);
                aboutTab.setBackgroundResource(ResourceIds.drawable.tab_bg_selected);
                aboutIcon.setImageResource(ResourceIds.drawable.about_selected);
                aboutLabel.setTextColor(0xffffffff);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(recommendTab)) {
            selectTab(0);
        } else if (v.equals(downloadTab)) {
            selectTab(1);
        } else if (v.equals(accountTab)) {
            selectTab(2);
        } else if (v.equals(aboutTab)) {
            selectTab(3);
        } else if (v.equals(closeButton)) {
            // logout may tell the game the session ended before this screen closes.
            logout(this);
            finish();
        } else if (v.equals(loginButton)) {
            // With no login listener set, the click does nothing and the screen stays open.
            if (CwPlatform.getInstance().getLoginListener() != null) {
                CwLogin cwLogin = new CwLogin();
                cwLogin.setOpenId(UserSession.getAccount().getOpenId());
                cwLogin.setIp(UserSession.getAccount().getIp());
                cwLogin.setPort(UserSession.getAccount().getPort());
                cwLogin.setTimestamp(UserSession.getAccount().getTimestamp());
                cwLogin.setSign(UserSession.getAccount().getSign());
                // Marks entering the game; logout sends the same fields with start set to false.
                cwLogin.setStart(true);

                CwPlatform.getInstance().getLoginListener().callback(cwLogin);
                // Same cleanup as logout, done on the calling thread here rather than in a
                // background thread.
                DownloadManager.getInstance().setListener(null);
                // 更新下载状态
                DownloadManager2.getInstance(this).updateState();
                StatsStore.getInstance(this).close();
                finish();
            }
        }
    }

    /**
     * Static so it can be called with any Context. The game is told the session ended only when
     * the session did not already exist on open, a login listener is set and the session id is
     * non-empty; the cleanup thread runs in every case.
     */
    public static void logout(final Context context) {
        // 注销游戏
        if (((!loggedInOnOpen && CwPlatform.getInstance().getLoginListener() != null) && !StringUtils
                .isEmpty(UserSession.getAccount().getSessionId()))) {
            CwLogin cwLogin = new CwLogin();
            cwLogin.setOpenId(UserSession.getAccount().getOpenId());
            cwLogin.setIp(UserSession.getAccount().getIp());
            cwLogin.setPort(UserSession.getAccount().getPort());
            cwLogin.setTimestamp(UserSession.getAccount().getTimestamp());
            cwLogin.setSign(UserSession.getAccount().getSign());
            cwLogin.setStart(false);
            CwPlatform.getInstance().getLoginListener().callback(cwLogin);
        }

        // The cleanup runs on a new thread so the caller can finish right away.
        new Thread() {
            @Override
            public void run() {
                super.run();
                DownloadManager.getInstance().setListener(null);
                // 更新下载状态
                DownloadManager2.getInstance(context).updateState();
                StatsStore.getInstance(context).close();
            }
        }.start();
    }


    /**
     * 修正下方导航栏，“登录”按钮及“我的账户”文字标签的显示方法
     */
    public void updateAccountButton() {
        // Both branches reset the bar and select the account tab; they differ in the button's look
        // and listener and the account label text.
        if (UserSession.isLoggedIn()) {
            loginButton.setBackgroundResource(ResourceIds.drawable.enter_game_bg);
            loginButton.setText("进入游戏");
            loginButton.setTextColor(0xffbd9001);
            loginButton.setShadowLayer(1f, 0, 1f, 0xffffffff);
            loginButton.setOnClickListener(this);

            resetTabStyles();
            // tab 选择到 我的账号
            tabHost.setCurrentTabByTag(TAB_ACCOUNT_TAG);
            accountTab.setBackgroundResource(ResourceIds.drawable.tab_bg_selected);
            accountLabel.setTextColor(0xffffffff);
            accountIcon.setImageResource(ResourceIds.drawable.account_selected);

            accountLabel.setText("账号管理");

        } else {
            // 按钮不可见
            loginButton.setBackgroundResource(ResourceIds.drawable.enter_game_bg_hidden);
            loginButton.setText("");
            // With its listener removed, the hidden button no longer reacts to clicks.
            loginButton.setOnClickListener(null);

            resetTabStyles();
            // tab 选择到 我的账号
            tabHost.setCurrentTabByTag(TAB_ACCOUNT_TAG);
            accountTab.setBackgroundResource(ResourceIds.drawable.tab_bg_selected);
            accountLabel.setTextColor(0xffffffff);
            accountIcon.setImageResource(ResourceIds.drawable.login_selected);

            accountLabel.setText("账号登录");
        }

        // setupTabs adds four tabs on each call, which is why the tab_log_change path in onRefresh
        // clears the tabs before calling this.
        setupTabs();
    }


    /**
     * 更新右上角消息提示数字和消息提示的显示问题
     */
    final void updateDownloadBadge() {
        // For example a count of 3 shows the badge with "3"; 0 or less hides it with INVISIBLE,
        // which keeps its layout space.
        int count = DownloadManager2.getInstance(this).getUnfinishedCount();
        Logger.debug(TAG, "未完成下载数=" + count);
        if (count > 0) {
            downloadBadge.setVisibility(View.VISIBLE);
            downloadCountText.setText(String.valueOf(count));
        } else {
            downloadBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 尝试自动登陆
     */
    private void tryAutoLogin() {
        // Auto-login is sent only when init succeeded, no session id exists, the saved login type
        // maps to chuangwan, isSave is true, and both saved username and password are non-empty;
        // any other case returns without a request.
        if (!CwPlatform.getInstance().isInitSuc()) {
            Logger.debug(TAG, "初始化失败，不再自动登录");
            return;
        }
        if (!StringUtils.isEmpty(UserSession.getAccount().getSessionId())) {
            Logger.debug(TAG, "已经登录，不再自动登录");
            // A session that exists on open is recorded here so logout does not report it as
            // ended.
            loggedInOnOpen = true;
            return;
        }

        // A missing key yields the non-empty default "none", so it goes on to fromName rather than
        // the empty branch.
        String loginTypeStr = SharedPrefs.getInstance(this).getString("login_type", "none");
        if (StringUtils.isEmpty(loginTypeStr)) {
            Logger.debug(TAG, "上次登录" + loginTypeStr + "，不再自动登录");
        } else {
            if (AccountType.chuangwan.equals(AccountType.fromName(loginTypeStr))) {
                boolean isSave = SharedPrefs.getInstance(this).getBoolean("isSave", new Boolean[]{false});
                if (isSave) { // 保存了密码
                    final String pwd = SharedPrefs.getInstance(this).getString("password", "");
                    final String username = SharedPrefs.getInstance(this).getString("username", "");
                    // Falls back to server id "0" when none is saved.
                    String serverId = SharedPrefs.getInstance(this).getString("appserver_id", "0");
                    if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(pwd)) {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }

                        // 发起自动登陆
                        AccountApi.login(this, username, pwd, serverId, 0,
                                new LoginCallback() {

                                    @Override
                                    public void onSuccess(BaseResponse response) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        // Stores the username into the session account, then
                                        // tab_log_change makes onRefresh rebuild the tabs for the
                                        // logged-in state.
                                        Account wePlayLogin = UserSession.getAccount();
                                        wePlayLogin.setUsername(username);
                                        UserSession.setAccount(wePlayLogin);
                                        RefreshManager
                                                .notifyRefresh(RefreshType.tab_log_change);
                                    }

                                    @Override
                                    public void onFailure(final int errorCode, final String msg) {
                                        // The failure result is handled on the UI thread because
                                        // it touches dialogs, toasts and tabs.
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // 自动登陆失败了
                                                if (progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                // A password error clears the saved password so the
                                                // next open skips auto-login, switches to the
                                                // account tab (index 2) and tells the login page
                                                // through tab_log_err.
                                                if (errorCode == ErrorCodes.PASSWORD_ERROR) {
                                                    SharedPrefs.getInstance(
                                                            PlatformActivity.this).putString(
                                                            "password", "");
                                                    Toast.makeText(PlatformActivity.this,
                                                            "账号或密码错误.", Toast.LENGTH_LONG)
                                                            .show();
                                                    tabHost.setCurrentTab(2);
                                                    selectTab(2);
                                                    RefreshManager
                                                            .notifyLoginPage(RefreshType.tab_log_err);
                                                } else {
                                                    // Any other code becomes the dialog id, and
                                                    // onCreateDialog's default case shows
                                                    // ErrorCodes.getMessage for it.
                                                    showDialog(errorCode);
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh(final RefreshType refreshType) {
        // Posted to the UI thread because refreshes can be sent from any thread, such as the login
        // callback.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (refreshType) {
                    case tab_recommend:
                        // tab 选择到 推荐
                        resetTabStyles();
                        tabHost.setCurrentTabByTag(TAB_RECOMMEND_TAG);
                        recommendTab.setBackgroundResource(ResourceIds.drawable.tab_bg_selected);
                        recommendIcon.setImageResource(ResourceIds.drawable.recommend_selected);
                        recommendLabel.setTextColor(0xffffffff);
                        break;
                    // Clears the old tabs first because updateAccountButton adds all four again
                    // with the new account intent, then tells the account page to show its bind
                    // tip.
                    case tab_log_change:
                        tabHost.setCurrentTab(0);
                        tabHost.clearAllTabs();
                        updateAccountButton();
                        RefreshManager.notifyAccountPage(RefreshType.tip_bind);
                        break;
                    // Refresh types not listed here are ignored.
                    case tab_down_count:
                        updateDownloadBadge();
                        break;
                }
            }
        });

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id doubles as an error code: 0 is the init failure, which cannot be cancelled and
        // finishes the activity; every other id shows that code's message with a button that only
        // closes the dialog.
        switch (id) {
            case 0:
                return new AlertDialog.Builder(PlatformActivity.this)
                        .setIcon(ResourceIds.drawable.dialog_icon).setTitle("提示")
                        .setMessage("初始化失败,请稍后尝试.").setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();

            default:
                return new AlertDialog.Builder(PlatformActivity.this)
                        .setIcon(ResourceIds.drawable.dialog_icon).setTitle("提示")
                        .setMessage(ErrorCodes.getMessage(id)).setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes to the activity of the current tab, whose return value decides whether
        // the event is consumed.
        return getCurrentActivity().onKeyDown(keyCode, event);
    }

    private void registerScreenOffReceiver() {
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, intentFilter);
    }
}
