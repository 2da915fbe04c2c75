/*
 * Tests the platform screen that the extension's CwUserInfo function opens, under Robolectric and
 * against StandInServer: login in the account tab, automatic login from a saved account, password
 * reset, recommend-list paging with downloads, and registration inside the tab. setUp starts the
 * server, builds a bare game activity and creates an extension context that appends its status
 * events to events, then calls CwInit. Once init has installed a login listener, setUp wraps it so
 * each CwLogin is recorded in logins before being passed on. Tab pages are built by tab and cached
 * in pages by intent identity, so the same tag returns the same activity until the platform puts a
 * new intent under it.
 */
package com.cw.platform.activity;

import static com.cw.platform.SdkTestSupport.content;
import static com.cw.platform.SdkTestSupport.next;
import static com.cw.platform.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.cw.platform.SdkTestSupport;
import com.cw.platform.core.UserSession;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwLoginListener;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.SharedPrefs;
import com.cw.platform.view.ForgetPwdView;
import com.cw.platform.view.PlLoginView;
import com.cw.platform.view.RecommendView;
import com.cw.platform.view.RegisterView;
import com.cw.platform.view.ResetPwdView;
import com.obsatix.ane.context.CwFREExtension;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * 平台界面（CwUserInfo）：账号页登录与进入游戏、自动登录、推荐列表翻页与下载、页内注册
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    /**
     * Host activity given to the context; activities the SDK starts from it are read back through
     * its shadow.
     */
    private Activity game;
    private FREContext context;
    /**
     * One "code:level" line per status event; tests search it for login_result.
     */
    private final StringBuilder events = new StringBuilder();
    /**
     * Every CwLogin that reaches the game's listener, in order, so size checks count the callbacks
     * that fired.
     */
    private final List<CwLogin> logins = new ArrayList<CwLogin>();
    /**
     * Keyed by reference because Intent does not override equals; a freshly placed intent for the
     * same tag gets a new page, which is how tests see the account tab switch to
     * AccountSettingActivity.
     */
    private final Map<Intent, Activity> pages = new IdentityHashMap<Intent, Activity>();

    @Before
    public void setUp() {
        SdkTestSupport.startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        context = new CwFREExtension().createContext("ane");
        context.setActivity(game);
        context.setStatusEventListener(new FREContext.StatusEventListener() {
            @Override
            public void onStatusEvent(String code, String level) {
                events.append(code).append(':').append(level).append('\n');
            }
        });
        // Clears any listener left on the singleton by an earlier test, so the wait below passes
        // only after this init has set one.
        CwPlatform.getInstance().setLoginListener(null);
        context.getFunctions().get("CwInit").call(context, new FREObject[]{FREObject.newObject(StandInServer.APP_ID),
                FREObject.newObject(StandInServer.SIGN_KEY), FREObject.newObject(0), FREObject.newObject("1")});
        // CwInit returns before the listener exists, so the test polls for it.
        waitFor(() -> CwPlatform.getInstance().getLoginListener() != null);
        // Kept so the wrapper can forward each login, which keeps the extension's own handling
        // that the tests observe through events.
        final CwLoginListener ane = CwPlatform.getInstance().getLoginListener();
        CwPlatform.getInstance().setLoginListener(new CwLoginListener() {
            @Override
            public void callback(CwLogin login) {
                logins.add(login);
                ane.callback(login);
            }
        });
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private PlatformActivity openPlatform() {
        // CwUserInfo takes no arguments; the assertion checks that it started PlatformActivity,
        // which is then built with that same intent so the page sees its extras.
        context.getFunctions().get("CwUserInfo").call(context, new FREObject[0]);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PlatformActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlatformActivity.class, intent).setup().get();
    }

    /**
     * Robolectric 的 TabHost 只记下标签页而不启动（LocalActivityManager 在 sdk 35 下也启动不了）：
     * 按平台为该标签最后放入的 intent 启动子界面并设为当前界面，同一 intent 只启动一次
     */
    private Activity tab(PlatformActivity platform, String tag) {
        // The loop does not stop at the first match, so if the platform adds a tag again, its
        // newest intent is used.
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(
                Shadow.extract(platform.findViewById(ResourceIds.id.tab_host)), "tabSpecs");
        Intent intent = null;
        for (TabHost.TabSpec spec : specs) {
            if (tag.equals(spec.getTag())) {
                intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
            }
        }
        Activity page = pages.get(intent);
        if (page == null) {
            Class<?> cls = ReflectionHelpers.loadClass(getClass().getClassLoader(), intent.getComponent().getClassName());
            page = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            pages.put(intent, page);
        }
        // Marks the page as the platform's current child, the way a real TabHost would when
        // showing that tab.
        shadowOf(platform).setCurrentActivity(page);
        return page;
    }

    private static String enterText(PlatformActivity platform) {
        return ((Button) platform.findViewById(ResourceIds.id.enter_game_btn)).getText().toString();
    }

    /**
     * Writes the saved-account preferences (login type, save flag, username, password) that the
     * second test expects the platform to pick up when it opens.
     */
    private static void saveLogin(String username, String password) {
        SharedPrefs prefs = SharedPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        prefs.putString("login_type", "chuangwan");
        prefs.putBoolean("isSave", true);
        prefs.putString("username", username);
        prefs.putString("password", password);
    }

    @Test
    public void aLoginInTheAccountTabEntersTheGame() {
        SdkTestSupport.register(game, "player01", "secret1");
        // Clears the session that register left behind, so the platform opens on the login page.
        UserSession.clearCache();
        PlatformActivity platform = openPlatform();
        PlLoginView login = (PlLoginView) content(tab(platform, "tab_account"));
        // Before anyone logs in, the enter-game button has no text.
        assertEquals("", enterText(platform));
        login.getAccountEt().setText("player01");
        login.getPwdEt().setText("secret1");
        login.getLoginBtn().performClick();
        // A successful login places a new intent under tab_account, so tab builds a fresh page,
        // which must be AccountSettingActivity.
        waitFor(() -> tab(platform, "tab_account") instanceof AccountSettingActivity);
        assertEquals("进入游戏", enterText(platform));
        platform.findViewById(ResourceIds.id.enter_game_btn).performClick();
        // One click sends exactly one login, marked as a start, carrying the session's open id; it
        // also emits login_result and closes the platform.
        assertEquals(1, logins.size());
        assertTrue(logins.get(0).isStart());
        assertEquals(UserSession.getAccount().getOpenId(), logins.get(0).getOpenId());
        assertTrue(events.toString().contains("login_result"));
        assertTrue(platform.isFinishing());
    }

    @Test
    public void aSavedAccountLogsInByItselfAndAWrongPasswordIsCleared() {
        SdkTestSupport.register(game, "player01", "secret1");
        UserSession.clearCache();
        // First round: the saved password is wrong, so the automatic login must fail.
        saveLogin("player01", "wrong11");
        PlatformActivity platform = openPlatform();
        waitFor(() -> "账号或密码错误.".equals(ShadowToast.getTextOfLatestToast()));
        // The default "?" tells a missing key apart from the empty string the platform writes when
        // it clears a bad password.
        assertEquals("", SharedPrefs.getInstance(platform).getString("password", "?"));
        assertEquals("", ((PlLoginView) content(tab(platform, "tab_account"))).getPwdEt().getText().toString());
        platform.findViewById(ResourceIds.id.close_btn).performClick();
        assertTrue(platform.isFinishing());
        // Closing with the close button must not answer the game at all.
        assertTrue(logins.isEmpty());

        saveLogin("player01", "secret1");
        PlatformActivity again = openPlatform();
        waitFor(() -> tab(again, "tab_account") instanceof AccountSettingActivity);
        assertEquals("进入游戏", enterText(again));
        assertEquals("player01", UserSession.getAccount().getUsername());
        // Leaving with the back key after a successful automatic login sends one login with
        // isStart false and finishes the account page.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, logins.size());
        assertFalse(logins.get(0).isStart());
        assertTrue(tab(again, "tab_account").isFinishing());
    }

    @Test
    public void aForgottenPasswordIsResetInTheAccountTab() {
        // register returns the account that bindPhone needs, so the reset flow can check that
        // username and phone belong together.
        SdkTestSupport.bindPhone(game, SdkTestSupport.register(game, "player01", "secret1"), "13800000000");
        UserSession.clearCache();
        PlatformActivity platform = openPlatform();
        Activity loginPage = tab(platform, "tab_account");
        PlLoginView login = (PlLoginView) content(loginPage);
        login.getForgetPwdTv().performClick();
        // First pass: the back button only finishes the forget page and starts nothing.
        Activity back = next(loginPage, PlForgetPwdActivity.class);
        ((ForgetPwdView) content(back)).getBackBtn().performClick();
        assertTrue(back.isFinishing());
        assertNull(shadowOf(back).getNextStartedActivity());

        login.getForgetPwdTv().performClick();
        Activity forget = next(loginPage, PlForgetPwdActivity.class);
        ForgetPwdView view = (ForgetPwdView) content(forget);
        view.getUsernameEt().setText("player01");
        view.getPhoneEt().setText("13800000000");
        view.getGetCodeBtn().performClick();
        waitFor(() -> "验证码已发送.".equals(ShadowToast.getTextOfLatestToast()));
        // smsCode returns the code the server issued for that phone, since no message is actually
        // delivered.
        view.getCodeEt().setText(StandInServer.smsCode("13800000000"));
        view.getNextBtn().performClick();
        Activity reset = next(forget, PlResetPwdActivity.class);
        ResetPwdView resetView = (ResetPwdView) content(reset);
        resetView.getNewPwdEt().setText("secret9");
        resetView.getRenewPwdEt().setText("secret9");
        resetView.getFinishBtn().performClick();
        // dialogMessage returns "" while no dialog exists, so this wait can poll before the dialog
        // appears.
        waitFor(() -> dialogMessage().equals("重置密码成功."));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(reset::isFinishing);
        // The finished reset page starts a login page; logging in there with the new password
        // proves the reset.
        PlLoginView relogin = (PlLoginView) content(next(reset, PlLoginActivity.class));
        relogin.getAccountEt().setText("player01");
        relogin.getPwdEt().setText("secret9");
        relogin.getLoginBtn().performClick();
        waitFor(() -> tab(platform, "tab_account") instanceof AccountSettingActivity);
        assertEquals("进入游戏", enterText(platform));
    }

    @Test
    public void theRecommendTabPagesAndADownloadCountsOnTheBadge() {
        PlatformActivity platform = openPlatform();
        // The tab button is clicked first so the platform places the recommend intent before tab
        // looks it up.
        platform.findViewById(ResourceIds.id.tab_recommend).performClick();
        ListView list = ((RecommendView) content(tab(platform, "tab_recommend"))).getRecommendLv();
        final ListAdapter apps = list.getAdapter();
        // The first page holds 5 apps plus one footer row, so the "load more" button is at
        // position 5.
        waitFor(() -> apps.getCount() == 5 + 1);
        Button more = (Button) apps.getView(5, null, list);
        assertEquals("加载更多...", more.getText().toString());
        more.performClick();
        // Each load adds 5 apps: 10 apps plus the footer, and row 5 is now the sixth app.
        waitFor(() -> apps.getCount() == 10 + 1);
        assertEquals("推荐游戏6", text(apps.getView(5, null, list), 0, 0));
        more.performClick();
        // The third load brings only 2 apps (12 in total), after which the footer button is
        // hidden; the test relies on the adapter keeping the same button instance.
        waitFor(() -> apps.getCount() == 12 + 1);
        assertEquals(View.GONE, more.getVisibility());

        // Child 1 of the first app row is its download control.
        View download = ((ViewGroup) apps.getView(0, null, list)).getChildAt(1);
        download.performClick();
        // A download started while logged out is refused with a toast.
        waitFor(() -> "请登录后下载.".equals(ShadowToast.getTextOfLatestToast()));
        SdkTestSupport.register(game, "player01", "secret1");
        View badge = platform.findViewById(ResourceIds.id.download_badge);
        // Captured so the final assertSame proves the download started without a new dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        download.performClick();
        // The badge appears with a count of 1 for the running download.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) platform.findViewById(ResourceIds.id.download_badge_count)).getText().toString());
        platform.findViewById(ResourceIds.id.tab_download).performClick();
        ListView downloads = (ListView) ((ViewGroup) content(tab(platform, "tab_download"))).getChildAt(0);
        assertEquals("推荐游戏1", text(downloads.getAdapter().getView(0, null, downloads), 0));
        // The badge turns INVISIBLE once the download completes, and the row then shows 100%.
        waitFor(() -> badge.getVisibility() == View.INVISIBLE);
        assertEquals("已完成  100%", text(downloads.getAdapter().getView(0, null, downloads), 1));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Returns "" when no dialog exists, so callers can poll it safely.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Walks child indexes in order: text(v, 0, 0) reads child 0 of child 0 of v.
     */
    private static String text(View view, int... path) {
        for (int i : path) {
            view = ((ViewGroup) view).getChildAt(i);
        }
        return ((TextView) view).getText().toString();
    }

    @Test
    public void registerAndQuickRegisterInTheTabShowEnterGame() {
        PlatformActivity platform = openPlatform();
        Activity login = tab(platform, "tab_account");
        ((PlLoginView) content(login)).getRegisterBtn().performClick();
        // The register page is built from the intent that the login page started, not through tab.
        Activity register = Robolectric.buildActivity(PlRegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        RegisterView view = (RegisterView) content(register);
        view.getAccountEt().setText("player02");
        view.getPwdEt().setText("secret2");
        view.getRepwdEt().setText("secret2");
        view.getLoginBtn().performClick();
        waitFor(() -> "进入游戏".equals(enterText(platform)));
        assertEquals("player02", UserSession.getAccount().getUsername());

        // Captured so the wait below can detect the new page placed after quick registration.
        Activity accountPage = tab(platform, "tab_account");
        // The same RegisterView is still held; its register button starts quick registration.
        view.getRegisterBtn().performClick();
        waitFor(() -> dialogMessage().startsWith("你的账号为："));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first message line starts with the 6-character prefix "你的账号为：", so substring(6)
        // leaves only the generated username.
        String username = dialogMessage().split("\n")[0].substring(6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> username.equals(UserSession.getAccount().getUsername()));
        // The tab changes to a new page only after the quick account logs in, and that page must
        // be AccountSettingActivity.
        waitFor(() -> tab(platform, "tab_account") != accountPage);
        assertTrue(tab(platform, "tab_account") instanceof AccountSettingActivity);
        assertEquals("进入游戏", enterText(platform));
    }
}
