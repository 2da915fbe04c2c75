package com.cw.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cw.platform.callback.LoginCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.UserSession;
import com.cw.platform.model.Account;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.open.CwCallbackListener;
import com.cw.platform.open.CwPlatform;

import java.util.function.Consumer;

import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * 测试共用：启动替身服务器、按游戏的方式初始化 SDK、等待工作线程的回调。
 */
public final class SdkTestSupport {

    /**
     * The condition may throw; waitFor turns any such exception into an AssertionError.
     */
    public interface Condition {
        boolean met() throws Exception;
    }

    /** 启动（清空）替身服务器，清除当前会话 */
    public static void startServer() {
        // The server is started first and the cached session cleared after, so each test begins
        // logged out against an empty server.
        StandInServer.start();
        UserSession.clearCache();
    }

    /** 游戏启动时的初始化（调试模式 0），返回监听器收到的结果码 */
    public static int initSdk(Activity game, String signKey) {
        // 0 means no answer yet. A listener result of exactly 0 would look the same as no answer,
        // so the wait would end in the timeout.
        final int[] code = {0};
        CwPlatform.getInstance().initSDK(game, StandInServer.APP_ID, signKey, 0, "1", new CwCallbackListener() {
            @Override
            public void callback(int result) {
                code[0] = result;
            }
        });
        waitFor(() -> code[0] != 0);
        return code[0];
    }

    /** 在替身服务器上注册一个平台账号，它即为当前登录账号 */
    public static Account register(Context ctx, String username, String password) {
        // On failure a plain BaseResponse is stored only to end the wait, so a failed registration
        // does not hang the test.
        final BaseResponse[] answer = {null};
        AccountApi.register(ctx, username, password, new LoginCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                answer[0] = new BaseResponse();
            }
        });
        waitFor(() -> answer[0] != null);
        return (Account) answer[0];
    }

    /** 调用接口并等待应答：200 或错误码 */
    public static int answer(Consumer<LoginCallback> request) {
        // 200 marks success. A failure reported with error code 0 could not be told apart from no
        // answer and would wait until the timeout.
        final int[] code = {0};
        request.accept(new LoginCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                code[0] = 200;
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                code[0] = errorCode;
            }
        });
        waitFor(() -> code[0] != 0);
        return code[0];
    }

    /** 用替身服务器发出的短信验证码为账号绑定手机 */
    public static void bindPhone(Context ctx, Account a, String phone) {
        answer(cb -> AccountApi.requestBindCode(ctx, a.getUserId(), a.getSessionId(), phone, cb));
        if (answer(cb -> AccountApi.bindPhone(ctx, a.getUserId(), a.getSessionId(), phone,
                StandInServer.smsCode(phone), cb)) != 200) {
            throw new AssertionError("phone not bound");
        }
    }

    /** 执行界面线程的任务，直到条件成立（至多 15 秒） */
    public static void waitFor(Condition condition) {
        // The deadline is 15000 ms from the first call, not from the last progress.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.met()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Each pass runs every task queued on the main looper, then sleeps 20 ms so worker
                // threads can make progress before the condition is checked again.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One last drain runs the tasks queued by the callback that met the condition, so UI
        // updates it posted are done before the caller asserts. Because of this, waitFor(() ->
        // true) simply runs the queue once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 启动 from 打开的下一个界面，它须是 type */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the oldest activity start the source recorded and not yet taken. If there is none,
        // the null intent fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through its start-up lifecycle with the captured intent,
        // so it sees the same extras the real start would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 界面的根视图（setContentView 给出的视图） */
    public static View content(Activity activity) {
        // android.R.id.content is the frame that holds the view passed to setContentView, so its
        // first child is the screen's root view.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private SdkTestSupport() {
    }
}
