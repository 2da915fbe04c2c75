/*
 * Drives the SDK's login, registration, password-reset, cancel and logout flows through the FRE
 * extension under Robolectric, against StandInServer. Before each test the server is started, a
 * plain game Activity is created, an FRE context is bound to it, and CwInit is called; setup then
 * waits for an init_result status event. Tests open screens with CwLogin or CwPlatform, fill in
 * the fields of each screen's view and click its buttons. They follow started activities with
 * next, read status events from a shared buffer, and check toasts and dialogs through Robolectric
 * shadows.
 */
package com.cw.platform.activity;

import static com.cw.platform.SdkTestSupport.answer;
import static com.cw.platform.SdkTestSupport.content;
import static com.cw.platform.SdkTestSupport.next;
import static com.cw.platform.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.cw.platform.SdkTestSupport;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.UserSession;
import com.cw.platform.model.Account;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.view.ForgetPwdView;
import com.cw.platform.view.PlLoginView;
import com.cw.platform.view.RegisterView;
import com.cw.platform.view.ResetPwdView;
import com.obsatix.ane.context.CwFREExtension;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * 登录、注册、找回密码（CwInit 后由 CwLogin 打开登录界面）、取消登录和 cwLogout
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String PHONE = "13800000000";

    private Activity game;
    private FREContext context;
    /**
     * Every status event is appended as one code:level line. Tests poll it through waitFor while
     * callbacks append to it, so it uses StringBuffer, whose methods are synchronized.
     */
    private final StringBuffer events = new StringBuffer();

    @Before
    public void setUp() {
        SdkTestSupport.startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        context = new CwFREExtension().createContext("ane");
        context.setActivity(game);
        // The listener is set before CwInit, so the init_result event that setUp waits for cannot
        // be missed.
        context.setStatusEventListener((code, level) -> events.append(code).append(':').append(level).append('\n'));
        call("CwInit", FREObject.newObject(StandInServer.APP_ID), FREObject.newObject(StandInServer.SIGN_KEY),
                FREObject.newObject(0), FREObject.newObject("1"));
        // Later calls such as CwLogin need a finished init, so setup blocks here until the init
        // event arrives.
        waitFor(() -> events.indexOf("init_result") >= 0);
    }

    @After
    public void tearDown() {
        // Stops the server so the next test starts with a fresh one.
        StandInServer.stop();
    }

    private void call(String function, FREObject... args) {
        // Looks up the named FRE function and calls it with this context, so tests call the SDK
        // the same way the AIR side would.
        context.getFunctions().get(function).call(context, args);
    }

    private LoginActivity cwLogin() {
        call("CwLogin");
        // CwLogin only starts an activity, so next is used to build the LoginActivity that the
        // game started.
        return next(game, LoginActivity.class);
    }

    private static PlLoginView login(LoginActivity screen, String username, String password) {
        PlLoginView view = (PlLoginView) content(screen);
        view.getAccountEt().setText(username);
        view.getPwdEt().setText(password);
        // The username and password are set before the click, so the view validates exactly these
        // values.
        view.getLoginBtn().performClick();
        return view;
    }

    private String loginResult() {
        waitFor(() -> events.indexOf("login_result") >= 0);
        // Returns everything from the first login_result onward. The level text after the colon
        // holds the XML reply, and the tests match that reply against a pattern.
        return events.substring(events.indexOf("login_result"));
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static AlertDialog waitForDialog(String messageStart) {
        AlertDialog[] dialog = {null};
        // The single-slot array lets the lambda hand the dialog out. ProgressDialog is skipped
        // because it is an AlertDialog too, and a progress dialog may still be the newest one.
        waitFor(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && !(dialog[0] instanceof ProgressDialog));
        // Only the start of the message is checked, because some messages carry generated text
        // after a fixed prefix.
        assertTrue(shadowOf(dialog[0]).getMessage().toString().startsWith(messageStart));
        return dialog[0];
    }

    /** 已注册、未登录的账号 player01 / secret1 */
    private Account player() {
        Account a = SdkTestSupport.register(game, "player01", "secret1");
        // Drops the session the registration left behind, so CwLogin shows the login screen for an
        // account that already exists.
        UserSession.clearCache();
        return a;
    }

    private void playerWithPhone() {
        // Binds PHONE to the account, which the forgotten-password tests need before they can
        // request an SMS code.
        SdkTestSupport.bindPhone(game, player(), PHONE);
    }

    @Test
    public void cwLoginLogsInARegisteredAccount() {
        long userId = player().getUserId();
        LoginActivity screen = cwLogin();
        login(screen, "player01", "secret1");
        // The groups are OpenId, Ip, Port, Timestamp and Sign. The first four may be empty, but
        // Sign must have at least one character.
        Matcher m = Pattern.compile("<code>200</code><OpenId>(.*)</OpenId><Ip>(.*)</Ip><Port>(.*)</Port>"
                + "<Timestamp>(.*)</Timestamp><Sign>(.+)</Sign>").matcher(loginResult());
        // The whole event buffer is the failure message, so a mismatch shows which events did
        // arrive.
        assertTrue(events.toString(), m.find());
        Account account = UserSession.getAccount();
        // The OpenId sent to the game is the registered user id written as a decimal string.
        assertEquals(String.valueOf(userId), m.group(1));
        assertEquals("127.0.0.1", m.group(2));
        assertEquals("9001", m.group(3));
        assertEquals(String.valueOf(account.getTimestamp()), m.group(4));
        assertEquals(account.getSign(), m.group(5));
        // A successful login closes the screen, but not at once, so the test waits for it.
        waitFor(screen::isFinishing);
    }

    @Test
    public void aWrongPasswordShowsTheServerErrorAndClearsThePassword() {
        player();
        LoginActivity screen = cwLogin();
        PlLoginView view = login(screen, "player01", "secret2");
        waitForToast("账号或密码错误.");
        // A rejected login empties only the password field.
        assertEquals("", view.getPwdEt().getText().toString());
        // No login_result event may be sent for a failed login.
        assertEquals(-1, events.indexOf("login_result"));
    }

    @Test
    public void anEmptyOrShortAccountOrPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity screen = cwLogin();
        // The latest dialog is recorded before any attempt. If a request had started, a progress
        // dialog would replace it.
        Dialog before = ShadowDialog.getLatestDialog();
        String[][] cases = {{"", "secret1", "账号不能为空."}, {"play1", "secret1", "账号不能小于6位."},
                {"player01", "", "密码不能为空."}, {"player01", "abc12", "密码不能小于6位."},
                {"player01", "密码密码密码", "密码格式错误."}};
        for (String[] c : cases) {
            // All cases reuse one screen, so each case overwrites both fields before it clicks.
            login(screen, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertSame(c[2], before, ShadowDialog.getLatestDialog()); // 未显示“正在登录...”
        }
    }

    @Test
    public void registerFromTheLoginScreenLogsIn() {
        LoginActivity screen = cwLogin();
        ((PlLoginView) content(screen)).getRegisterBtn().performClick();
        // Opening registration finishes the login screen at once, unlike the forgotten-password
        // link.
        assertTrue(screen.isFinishing());
        RegisterActivity register = next(screen, RegisterActivity.class);
        RegisterView view = (RegisterView) content(register);
        view.getAccountEt().setText("player02");
        view.getPwdEt().setText("secret2");
        view.getRepwdEt().setText("secret2");
        // On the register view this button submits the typed account, while getRegisterBtn starts
        // quick registration.
        view.getLoginBtn().performClick();
        assertTrue(loginResult().contains("<Ip>127.0.0.1</Ip><Port>9001</Port>"));
        assertEquals("player02", UserSession.getAccount().getUsername());
        waitFor(register::isFinishing);
    }

    @Test
    public void quickRegisterFromCwRegisterViewLogsIn() {
        CwPlatform.getInstance().cwRegisterView(game);
        RegisterActivity register = next(game, RegisterActivity.class);
        ((RegisterView) content(register)).getRegisterBtn().performClick();
        AlertDialog dialog = waitForDialog("你的账号为：");
        // The generated name sits between the full-width colon and the first newline. For example,
        // splitting "你的账号为：abc\n..." gives "abc" at index 1.
        String username = shadowOf(dialog).getMessage().toString().split("：|\n")[1];
        // Confirming the dialog with the generated name is what goes on to log in.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(loginResult().contains("<Port>9001</Port>"));
        assertEquals(username, UserSession.getAccount().getUsername());
        waitFor(register::isFinishing);
    }

    @Test
    public void registerRefusesATakenName() {
        player();
        CwPlatform.getInstance().cwRegisterView(game);
        RegisterActivity register = next(game, RegisterActivity.class);
        RegisterView view = (RegisterView) content(register);
        view.getAccountEt().setText("player01");
        view.getPwdEt().setText("secret2");
        view.getRepwdEt().setText("secret2");
        view.getLoginBtn().performClick();
        waitForToast("账号已存在.");
        // A taken name stops the flow before any login event is sent.
        assertEquals(-1, events.indexOf("login_result"));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        playerWithPhone();
        LoginActivity screen = cwLogin();
        ((PlLoginView) content(screen)).getForgetPwdTv().performClick();
        // The login screen stays open underneath, so the test can log in on it again after the
        // reset.
        assertFalse(screen.isFinishing());
        ForgetPwdActivity forget = next(screen, ForgetPwdActivity.class);
        ForgetPwdView view = (ForgetPwdView) content(forget);
        view.getUsernameEt().setText("player01");
        view.getPhoneEt().setText(PHONE);
        view.getGetCodeBtn().performClick();
        waitForToast("验证码已发送.");
        // The test asks StandInServer which code it issued for PHONE.
        view.getCodeEt().setText(StandInServer.smsCode(PHONE));
        view.getNextBtn().performClick();
        ResetPwdActivity reset = next(forget, ResetPwdActivity.class);
        ResetPwdView resetView = (ResetPwdView) content(reset);
        resetView.getNewPwdEt().setText("secret9");
        resetView.getRenewPwdEt().setText("secret9");
        resetView.getFinishBtn().performClick();
        waitForDialog("重置密码成功.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(reset::isFinishing);
        // Finishing the reset screen starts nothing new, which leaves the earlier login screen in
        // front.
        assertNull(shadowOf(reset).getNextStartedActivity()); // 回到下面的登录界面

        login(screen, "player01", "secret1");
        // The old password now fails and the new one succeeds, which proves the server changed the
        // password.
        waitForToast("账号或密码错误.");
        login(screen, "player01", "secret9");
        assertTrue(loginResult().contains("<code>200</code>"));
    }

    @Test
    public void aWrongPhoneOrCodeIsRefused() {
        playerWithPhone();
        // The forgotten-password screen is built directly, since the test only checks its checks
        // and not how it is opened.
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        ForgetPwdView view = (ForgetPwdView) content(forget);
        view.getUsernameEt().setText("player01");
        view.getPhoneEt().setText("13900000000");
        view.getGetCodeBtn().performClick();
        // The phone is checked against the account when a code is requested.
        waitForToast("手机号码与账号不符.");
        view.getPhoneEt().setText(PHONE);
        view.getCodeEt().setText("000000");
        view.getNextBtn().performClick();
        // The wrong code still opens the reset screen. It is only refused once the new password is
        // submitted.
        ResetPwdView resetView = (ResetPwdView) content(next(forget, ResetPwdActivity.class));
        resetView.getNewPwdEt().setText("secret9");
        resetView.getRenewPwdEt().setText("secret9");
        resetView.getFinishBtn().performClick();
        waitForToast("验证码错误.");
    }

    @Test
    public void backOnTheLoginScreenCancelsTheLogin() {
        LoginActivity screen = cwLogin();
        // onKeyDown returns true, so the back key is consumed by the login screen instead of
        // passed on.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cwLogoutEndsTheSession() {
        player();
        login(cwLogin(), "player01", "secret1");
        loginResult();
        Account account = UserSession.getAccount();
        // A second login screen is opened so the test can check that cwLogout also closes open
        // login UI.
        LoginActivity open = cwLogin();
        CwPlatform.getInstance().cwLogout(game);
        assertFalse(UserSession.isLoggedIn());
        assertTrue(open.isFinishing());
        // The old session id must become invalid on the server. collectGameData is called again
        // until it answers SESSION_INVALID.
        waitFor(() -> ErrorCodes.SESSION_INVALID == answer(cb -> AccountApi.collectGameData(game,
                account.getUserId(), account.getSessionId(), 1, "1", "hero", "", cb)));
    }
}
