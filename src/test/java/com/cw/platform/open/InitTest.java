/*
 * Tests SDK start-up through the extension's CwInit function and through CwPlatform.initSDK, plus
 * update prompts and role-data reporting through CwCollgame, against StandInServer. setUp builds a
 * game activity and an extension context that records status events; call looks up an extension
 * function by name and invokes it with that context. Network-failure cases send HTTP through a
 * proxy, first on an unused port and then through small local HttpServers that answer fixed JSON
 * codes, and check the code initSdk returns. Update cases set the server's update type and read
 * the dialog that initSDK shows while its callback has not yet fired.
 */
package com.cw.platform.open;

import static com.cw.platform.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.cw.platform.SdkTestSupport;
import com.cw.platform.core.UserSession;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.PathConfig;
import com.cw.platform.util.ResourceIds;
import com.obsatix.ane.context.CwFREExtension;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;

import standin.StandInServer;

/**
 * 启动 SDK（CwInit / initSDK）、版本更新和角色数据上报
 */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private Activity game;
    private FREContext context;
    private final StringBuilder events = new StringBuilder();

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
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Looks up the function by its registered name; an unknown name would give null.
     */
    private void call(String function, FREObject... args) {
        context.getFunctions().get(function).call(context, args);
    }

    private void cwInit(String key) {
        // The same four arguments as in the other tests; only the key varies.
        call("CwInit", FREObject.newObject(StandInServer.APP_ID), FREObject.newObject(key), FREObject.newObject(0),
                FREObject.newObject("1"));
    }

    @Test
    public void cwInitWithTheRightKeyDispatchesInitResult() {
        cwInit(StandInServer.SIGN_KEY);
        waitFor(() -> events.indexOf("init_result") >= 0);
        // The result arrives only as a status event whose payload contains the initresult element.
        assertTrue(events.toString().contains("<initresult>initresult</initresult>"));
        assertTrue(CwPlatform.getInstance().isInitSuc());
        assertTrue(CwPlatform.getInstance().getLoginListener() != null);
    }

    @Test
    public void cwInitWithAWrongKeyIsRefused() {
        cwInit("wrong-key");
        waitFor(() -> "授权失败.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused init sends no status event; the initSdk helper returns CW_OAUTH_FAIL for the
        // same key.
        assertEquals("", events.toString());
        assertEquals(CwErrorCode.CW_OAUTH_FAIL, SdkTestSupport.initSdk(game, "wrong-key"));
    }

    @Test
    public void aFailedInitStillAnswersTheGame() throws Exception {
        StandInServer.stop();
        // Routing HTTP through a proxy on port 1 makes the request fail to connect, which init
        // reports as CW_NETWORK_ERROR.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        assertEquals(CwErrorCode.CW_NETWORK_ERROR, SdkTestSupport.initSdk(game, StandInServer.SIGN_KEY));
        // 服务器答服务不可用，或答一个没有列出的错误码
        int[][] answers = {{ErrorCodes.ERROR_UNAVAILABLE, CwErrorCode.CW_SERVER_BUSY},
                {ErrorCodes.PARAM_ERROR, CwErrorCode.CW_NETWORK_ERROR}};
        // Each pair is the code the server answers and the code init should return:
        // ERROR_UNAVAILABLE maps to CW_SERVER_BUSY, and PARAM_ERROR, which is not listed, falls
        // back to CW_NETWORK_ERROR.
        for (final int[] answer : answers) {
            // Port 0 lets the system pick a free port, which is then read back for the proxy
            // setting.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // The status is always 200 and msg is empty, so only the code field decides the
                // result.
                byte[] body = ("{\"code\":" + answer[0] + ",\"msg\":\"\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            assertEquals(answer[1], SdkTestSupport.initSdk(game, StandInServer.SIGN_KEY));
            server.stop(0);
        }
    }

    private AlertDialog updateDialog(int type) {
        StandInServer.setUpdate(type, "发现新版本");
        // A one-element array lets the anonymous listener write the result; it stays 0, showing
        // that init waits on the dialog before calling back.
        final int[] code = {0};
        CwPlatform.getInstance().initSDK(game, StandInServer.APP_ID, StandInServer.SIGN_KEY, 0, "1",
                new CwCallbackListener() {
                    @Override
                    public void callback(int result) {
                        code[0] = result;
                    }
                });
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getMessage().toString());
        assertEquals(0, code[0]);
        return dialog;
    }

    @Test
    public void aSuggestedUpdateCanWait() {
        AlertDialog dialog = updateDialog(2);
        assertEquals("稍后更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The click is posted to the activity's thread; choosing "later" lets init finish.
        game.runOnUiThread(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        waitFor(() -> CwPlatform.getInstance().isInitSuc());
    }

    @Test
    public void aForcedUpdateOnWifiDownloadsAndInstalls() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network lets the forced update download without asking first.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File apk = new File(PathConfig.downloadDir, "game.apk");
        // Removed so the length check below measures only this download.
        apk.delete();
        AlertDialog dialog = updateDialog(1);
        assertEquals("退出游戏", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button starts the download; the positive one is labelled as quitting the
        // game.
        game.runOnUiThread(() -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        waitFor(() -> {
            Intent next = shadowOf(game).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // The downloaded file is 4096 bytes, and the progress bar ends with max equal to progress
        // and the text at 100.0%.
        assertEquals(4096, apk.length());
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        ProgressBar bar = (ProgressBar) progress.findViewById(ResourceIds.id.progressBar);
        assertEquals(4096, bar.getMax());
        assertEquals(4096, bar.getProgress());
        assertEquals("100.0%", ((TextView) progress.findViewById(ResourceIds.id.progressText)).getText().toString());
        // Init is still not successful after a forced update.
        assertFalse(CwPlatform.getInstance().isInitSuc());
    }

    @Test
    public void aForcedUpdateOffWifiAsksBeforeDownloading() {
        // Without the wifi setup used in the previous test, the update button leads to a second
        // dialog instead of a download.
        AlertDialog update = updateDialog(1);
        game.runOnUiThread(() -> update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != update);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("当前不是WIFI网络"));
    }

    @Test
    public void cwCollgameStoresTheRoleData() {
        // register also logs in, so the role data is stored under this user's id.
        long userId = SdkTestSupport.register(game, "player01", "secret1").getUserId();
        // Arguments in order: 2, server id "3", role name "hero" and "level 10"; the assertions
        // read the second and third back from the server.
        call("CwCollgame", FREObject.newObject(2), FREObject.newObject("3"), FREObject.newObject("hero"),
                FREObject.newObject("level 10"));
        waitFor(() -> !StandInServer.gameData(userId).isEmpty());
        assertEquals("hero", StandInServer.gameData(userId).get(0).get("role_name"));
        assertEquals("3", StandInServer.gameData(userId).get(0).get("server_id"));
        assertEquals(UserSession.getAccount().getUserId(), userId);
    }
}
