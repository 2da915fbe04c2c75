/*
 * Tests third-party sign-in from the platform's login tab for the qq, weibo and iaround account
 * types against StandInServer. setUp initializes the SDK, opens PlatformActivity from the intent
 * the game started, and builds the login page on its own. A test gets a token redirect by posting
 * a login form to a service URL, clicks the provider icon, and feeds URLs to the sign-in page's
 * WebViewClient as if the web view had loaded them. It then builds the PlLoginActivity that page
 * starts, which completes the login. Success cases check the platform's account label, the
 * session's account type and the logo on a new account page; failure cases check a toast and that
 * no one is logged in.
 */
package com.cw.platform.activity;

import static com.cw.platform.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.cw.platform.SdkTestSupport;
import com.cw.platform.core.UserSession;
import com.cw.platform.model.Account;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.view.AccountSettingView;
import com.cw.platform.view.PayWebView;
import com.cw.platform.view.PlLoginView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

/**
 * 平台登录页的第三方登录（QQ、微博、遇见）
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * Login endpoints posted to by signInRedirect; the redirect each returns carries the token
     * that the sign-in page later receives.
     */
    private static final String QQ_LOGIN = "http://graph.qq.example/oauth2.0/login";
    private static final String WEIBO_LOGIN = "http://api.weibo.example/oauth2/login";
    private static final String IAROUND_LOGIN = "http://api.iaround.example/oauth/login";

    private Activity game;
    private PlatformActivity platform;
    private PlLoginActivity loginTab;

    @Before
    public void setUp() {
        SdkTestSupport.startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.initSdk(game, StandInServer.SIGN_KEY);
        CwPlatform.getInstance().enterCwPlatformView(game);
        // enterCwPlatformView starts the platform from the game, and next hands its intent to the
        // built activity.
        platform = Robolectric.buildActivity(PlatformActivity.class, next()).setup().get();
        // 标签页里的子界面在 Robolectric 中起不来：登录页按标签页给它的 Intent 单独建立
        loginTab = Robolectric.buildActivity(PlLoginActivity.class, new Intent(platform, PlLoginActivity.class))
                .setup().get();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private Intent next() {
        // Starts can follow asynchronous work, so peek polls without consuming and only then is
        // the intent taken.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    private PlLoginView loginTab() {
        return (PlLoginView) SdkTestSupport.content(loginTab);
    }

    /** 向替身登录服务提交登录表单，返回它转向的地址（带令牌） */
    private static String signInRedirect(String loginUrl, String user) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(loginUrl).openConnection();
        // Redirects are not followed, so the 302's Location header, which carries the token, can
        // be read directly.
        conn.setInstanceFollowRedirects(false);
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        // The form has a single user field; the failure test sends an empty name here.
        out.write(("user=" + user).getBytes("UTF-8"));
        out.close();
        assertEquals(302, conn.getResponseCode());
        return conn.getHeaderField("Location");
    }

    /** 点击图标，授权页转到给出的地址，再打开它带着授权结果转去的登录页 */
    private void signIn(ImageView icon, Class<? extends Activity> page, String... urls) {
        icon.performClick();
        Activity signInPage = Robolectric.buildActivity(page, next()).setup().get();
        WebView webView = ((PayWebView) SdkTestSupport.content(signInPage)).getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        for (String url : urls) {
            client.onPageStarted(webView, url, null);
        }
        // The sign-in page starts PlLoginActivity with the result, and building it runs the login.
        Robolectric.buildActivity(PlLoginActivity.class, next()).setup();
    }

    private void assertAccountTabShows(Account.AccountType type, int logo) {
        // The label changes once the login succeeds, so it is polled before the session is
        // checked.
        waitFor(() -> "账号管理".equals(platform.accountLabel.getText().toString()));
        assertEquals(type, UserSession.getAccount().getAccountType());
        Activity accountPage = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        AccountSettingView view = (AccountSettingView) SdkTestSupport.content(accountPage);
        // The logo is compared by the resource id its drawable was created from.
        assertEquals(logo, shadowOf(view.getLoginTypeIv().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void qqSignInLogsInFromTheLoginTab() throws Exception {
        String redirect = signInRedirect(QQ_LOGIN, "alice");
        signIn(loginTab().getQqIv(), QQActivity.class, redirect, "auth://tauth.qq.com/");
        assertAccountTabShows(Account.AccountType.qq, ResourceIds.drawable.qqLogo);
    }

    @Test
    public void weiboSignInLogsInFromTheLoginTab() throws Exception {
        signIn(loginTab().getWeiboIv(), WeiboActivity.class, signInRedirect(WEIBO_LOGIN, "bob"));
        assertAccountTabShows(Account.AccountType.weibo, ResourceIds.drawable.weiboLogo);
    }

    @Test
    public void iAroundSignInLogsInFromTheLoginTab() throws Exception {
        signIn(loginTab().getIaroundIv(), IAroundActivity.class, signInRedirect(IAROUND_LOGIN, "carol"));
        assertAccountTabShows(Account.AccountType.iaround, ResourceIds.drawable.iaroundLogo);
    }

    private void assertToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void aRefusedSignInOrATokenTheServiceDidNotIssueFails() throws Exception {
        // Each step feeds a result the services never issued, or an empty user name, and expects
        // its own error toast with no session.
        signIn(loginTab().getQqIv(), QQActivity.class,
                "http://graph.qq.example/oauth2.0/success#&openid=ABC&access_token=forged&key=k&expires_in=7776000",
                "auth://tauth.qq.com/");
        assertToast("授权已失效,请重新授权.");
        signIn(loginTab().getWeiboIv(), WeiboActivity.class,
                "http://api.weibo.example/oauth2/default.html#access_token=forged&expires_in=2592000&uid=1000000001");
        assertToast("invalid_access_token");
        signIn(loginTab().getIaroundIv(), IAroundActivity.class, signInRedirect(IAROUND_LOGIN, ""));
        assertToast("授权失败(原因:用户名不能为空).");
        signIn(loginTab().getIaroundIv(), IAroundActivity.class,
                "http://api.iaround.example/oauth/callback#access_token=forged&expires_in=86400&uid=1000000001");
        assertToast("invalid token");
        // After all four failures the label still shows the login text.
        assertEquals("账号登录", platform.accountLabel.getText().toString());
    }

    /** 点击图标，应给出“直接登录”“切换账号”的选择，并选直接登录 */
    private void loginDirectly(ImageView icon) {
        // Captured so the wait can tell the choice dialog apart from any earlier one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        icon.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择登录方式.", shadowOf(dialog).getMessage().toString());
        assertEquals("切换账号", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button direct = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("直接登录", direct.getText().toString());
        direct.performClick();
    }

    @Test
    public void aSavedTokenOffersDirectLogin() throws Exception {
        signIn(loginTab().getWeiboIv(), WeiboActivity.class, signInRedirect(WEIBO_LOGIN, "bob"));
        waitFor(() -> UserSession.isLoggedIn());
        // Only the session is cleared; the token saved by the weibo sign-in stays, so the icon now
        // offers a direct login.
        UserSession.clearCache();
        loginDirectly(loginTab().getWeiboIv());
        waitFor(() -> UserSession.isLoggedIn());
        assertEquals(Account.AccountType.weibo, UserSession.getAccount().getAccountType());

        // 遇见的令牌在服务端已过期：直接登录转去重新授权
        String redirect = signInRedirect(IAROUND_LOGIN, "carol");
        signIn(loginTab().getIaroundIv(), IAroundActivity.class, redirect);
        waitFor(() -> Account.AccountType.iaround.equals(UserSession.getAccount().getAccountType()));
        UserSession.clearCache();
        // The regex keeps only the access_token value: a redirect ending
        // "#access_token=t1&expires_in=86400" gives "t1".
        StandInServer.expireIAroundToken(redirect.replaceAll(".*access_token=([^&]*).*", "$1"));
        loginDirectly(loginTab().getIaroundIv());
        // With the token expired on the server, direct login sends the user back to the
        // authorization page instead of logging in.
        assertEquals(IAroundActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(UserSession.isLoggedIn());
    }
}
