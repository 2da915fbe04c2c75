package com.cw.platform.activity;

import static com.cw.platform.SdkTestSupport.answer;
import static com.cw.platform.SdkTestSupport.next;
import static com.cw.platform.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.cw.platform.SdkTestSupport;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.RefreshManager;
import com.cw.platform.core.UserSession;
import com.cw.platform.model.Account;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.view.AccountSettingView;
import com.cw.platform.view.BindPhoneView;
import com.cw.platform.view.ChangePwdView;
import com.obsatix.ane.context.CwFREExtension;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

/**
 * 账号设置：显示账号、换头像、修改密码、绑定手机、退出登录；推荐页提醒绑定手机
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {

    /**
     * A bare activity that plays the game: the SDK is initialised with it, and screens are started
     * from it.
     */
    private Activity game;
    /**
     * The controller is kept so tests can pause and resume the settings screen; view is that
     * screen's root, set by open.
     */
    private ActivityController<AccountSettingActivity> screen;
    private AccountSettingView view;

    @Before
    public void setUp() {
        // The server must be running before initSdk, which talks to it and waits for the
        // listener's answer.
        SdkTestSupport.startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.initSdk(game, StandInServer.SIGN_KEY);
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next startServer begins from a clean state.
        StandInServer.stop();
    }

    /**
     * The screen is built with setup, so it shows the session as it is at open time; tests
     * register or log in before calling this.
     */
    private AccountSettingActivity open() {
        screen = Robolectric.buildActivity(AccountSettingActivity.class,
                new Intent(game, AccountSettingActivity.class)).setup();
        view = (AccountSettingView) SdkTestSupport.content(screen.get());
        return screen.get();
    }

    /** 等到显示这条消息的对话框 */
    private static AlertDialog dialog(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the button, then waitFor(() -> true) runs the main-looper queue once, so the click's
     * follow-up work happens before the next step.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        waitFor(() -> true);
    }

    /**
     * Waits for the toast, then resets the record, so a later wait for the same text cannot pass
     * on this old toast.
     */
    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * Logs player01 in with the given password and returns 200 or the server's error code.
     */
    private int login(String password) {
        return answer(cb -> AccountApi.login(game, "player01", password, "1", 0, cb));
    }

    @Test
    public void logoutFromTheAccountTabDispatchesLogoutResult() {
        // Collects every status event as a "code:level" line, so later checks can search the whole
        // history.
        final StringBuilder events = new StringBuilder();
        FREContext context = new CwFREExtension().createContext("ane");
        context.setActivity(game);
        context.setStatusEventListener((code, level) -> events.append(code).append(':').append(level).append('\n'));
        // Initialises through the extension's CwInit function, as the ActionScript side would. The
        // arguments are app id, sign key, 0 and "1".
        context.getFunctions().get("CwInit").call(context, new FREObject[]{FREObject.newObject(StandInServer.APP_ID),
                FREObject.newObject(StandInServer.SIGN_KEY), FREObject.newObject(0), FREObject.newObject("1")});
        waitFor(() -> events.indexOf("init_result") >= 0);
        Account me = SdkTestSupport.register(game, "player01", "secret1");
        CwPlatform.getInstance().enterCwPlatformView(game);
        // Opening the platform screen from its started intent keeps it alive, so the test can
        // watch its account label change after logout.
        ActivityController<PlatformActivity> platform = Robolectric.buildActivity(PlatformActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        assertEquals("账号管理", platform.get().accountLabel.getText().toString());

        open();
        assertEquals("账号:player01", view.getNameTv().getText().toString());
        assertEquals("未绑定", view.getBindStateTv().getText().toString());
        view.getExitBtn().performClick();
        // Confirming the question starts the logout. The session is cleared by the time the
        // success dialog shows, before that dialog is dismissed.
        press(dialog("确定退出登录?"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = dialog("退出成功.");
        assertFalse(UserSession.isLoggedIn());
        screen.pause().resume(); // 等待确定时关屏再开屏
        // No logout event may be sent during the pause and resume, only after the success dialog's
        // button is pressed.
        assertEquals(-1, events.indexOf("logout_result"));
        press(done, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> events.indexOf("logout_result") >= 0);
        // The event payload must contain exactly this code and message markup; the full event text
        // is used as the failure message.
        assertTrue(events.toString(), events.toString().contains("<code>104</code><LogOut>账号已退出登录.</LogOut>"));
        assertEquals("账号登录", platform.get().accountLabel.getText().toString());
        platform.destroy();
        // 服务器上的会话已结束
        assertEquals(ErrorCodes.SESSION_INVALID,
                answer(cb -> AccountApi.collectGameData(game, me.getUserId(), me.getSessionId(), 1, "1", "r", "", cb)));
    }

    @Test
    public void aCroppedPictureBecomesTheServedAvatar() throws Exception {
        // External storage is marked as mounted before the avatar flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkTestSupport.register(game, "player01", "secret1");
        AccountSettingActivity account = open();
        ShadowActivity shadow = shadowOf(account);
        view.getUpAvatarIv().performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 0 of the option dialog opens a picture chooser and item 1 opens the camera.
        // Cancelling either must show its own toast, and the same option dialog stays available
        // for the next pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        toast("取消选择图片.");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        toast("取消拍照.");

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pick = shadow.getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // A picked picture leads to a crop request on the same URI. The crop result then carries a
        // 96x96 red bitmap in its "data" extra.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        toast("头像修改成功");

        // The expected bytes are the same bitmap compressed as JPEG at quality 90. The served
        // avatar must match these bytes exactly, so the upload has to use the same format and
        // quality.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String url = UserSession.getAccount().getAvatarUrl();
        assertArrayEquals(jpeg.toByteArray(), AccountApi.post(url, null, null));
        // Logging in again must return the same avatar URL, which shows the server stored it with
        // the account.
        assertEquals(200, login("secret1"));
        assertEquals(url, UserSession.getAccount().getAvatarUrl());
    }

    @Test
    public void aThirdPartyAccountCannotChangeItsAvatar() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://graph.qq.example/oauth2.0/login").openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write("user=qqfan".getBytes("UTF-8"));
        out.close();
        String fragment = conn.getHeaderField("Location").split("#")[1];
        conn.disconnect();
        // replaceAll keeps only the captured value. For a fragment such as
        // "access_token=t1&openid=o1&x=y", the two calls give "o1" and "t1".
        String openId = fragment.replaceAll(".*openid=([^&]*).*", "$1");
        String token = fragment.replaceAll(".*access_token=([^&]*).*", "$1");
        assertEquals(200, answer(cb -> AccountApi.thirdPartyLogin(game, openId, token, 1, 1, cb)));

        open();
        // A third-party account shows its nickname rather than an account name. The password and
        // phone rows are disabled, and tapping the camera only shows a toast.
        assertEquals("昵称:qqfan", view.getNameTv().getText().toString());
        assertFalse(view.getChangePwdLayout().isEnabled());
        assertFalse(view.getBindPhoneLayout().isEnabled());
        view.getUpAvatarIv().performClick();
        toast("亲,第三方账号不支持该功能.");
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        SdkTestSupport.register(game, "player01", "secret1");
        AccountSettingActivity account = open();
        view.getChangePwdLayout().performClick();
        ChangePwdActivity change = next(account, ChangePwdActivity.class);
        ChangePwdView pwd = (ChangePwdView) SdkTestSupport.content(change);
        // Two separate mistakes are tried in turn: first new passwords that do not match, then a
        // wrong old password. Each must give its own toast.
        pwd.getOldPwdEt().setText("wrong1");
        pwd.getNewPwdEt().setText("newpass1");
        pwd.getRenewPwdEt().setText("newpass2");
        pwd.getConfirmBtn().performClick();
        toast("输入密码不一致");
        pwd.getRenewPwdEt().setText("newpass1");
        pwd.getConfirmBtn().performClick();
        toast("原密码错误.");

        pwd.getOldPwdEt().setText("secret1");
        pwd.getConfirmBtn().performClick();
        press(dialog("修改密码成功."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(change.isFinishing());
        // After the change the old password must fail with PASSWORD_ERROR and the new one must log
        // in, which proves the server saved the change.
        assertEquals(ErrorCodes.PASSWORD_ERROR, login("secret1"));
        assertEquals(200, login("newpass1"));
    }

    @Test
    public void bindingAPhoneNeedsTheSmsCode() {
        SdkTestSupport.register(game, "player01", "secret1");
        AccountSettingActivity account = open();
        view.getBindPhoneLayout().performClick();
        BindPhoneActivity bind = next(account, BindPhoneActivity.class);
        // The settings screen is paused while the bind screen is on top, as it would be on a
        // device; the resume further down lets it refresh.
        screen.pause();
        BindPhoneView phone = (BindPhoneView) SdkTestSupport.content(bind);
        phone.getPhoneEt().setText("13800138000");
        phone.getGetCodeBtn().performClick();
        toast("验证码已发送.");
        phone.getCodeEt().setText("000000");
        phone.getBindBtn().performClick();
        toast("验证码错误.");

        phone.getCodeEt().setText(StandInServer.smsCode("13800138000"));
        phone.getBindBtn().performClick();
        press(dialog("绑定成功."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(bind.isFinishing());
        screen.resume();
        // After resuming, the settings screen must show the bound state, so it has to reload the
        // account when it comes back to the front.
        assertEquals("已绑定", view.getBindStateTv().getText().toString());
    }

    @Test
    public void recommendRemindsAnUnboundPlatformAccountOnce() {
        SdkTestSupport.register(game, "player01", "secret1");
        // The recommend screen is opened with no intent, only to listen for the bind-reminder
        // refresh.
        ActivityController<RecommendActivity> recommend = Robolectric.buildActivity(RecommendActivity.class).setup();
        RefreshManager.notifyRefresh(RefreshManager.RefreshType.tip_bind);
        AlertDialog tip = dialog("你的账号尚未绑定手机,忘记密码或账号被盗时将无法通过手机找回密码.");
        press(tip, DialogInterface.BUTTON_POSITIVE);
        // Confirming the reminder must open the phone-binding screen.
        next(recommend.get(), BindPhoneActivity.class);
        RefreshManager.notifyRefresh(RefreshManager.RefreshType.tip_bind);
        // Runs the main-looper queue once, so any dialog posted by the second refresh would
        // appear. The latest dialog must still be the first reminder, which shows the reminder is
        // given only once.
        waitFor(() -> true);
        assertEquals(tip, ShadowAlertDialog.getLatestAlertDialog());
        recommend.destroy();
    }
}
