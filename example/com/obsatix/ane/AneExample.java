/*
 * Drives the extension the way the host runtime would, with a Robolectric activity as the game,
 * and calls the registered functions by name in the order CwInit, CwLogin, CwUserInfo, CwPay,
 * CwCollgame. Each status event is printed and appended to one shared buffer, and waitFor polls
 * that buffer while idling the main looper so that callbacks posted there can run. Screens that
 * the functions open are taken from the game activity's queue of started intents, and the login
 * and register screens are built from those intents so their buttons and form can be driven. The
 * run waits for init_result and then login_result before it goes on, and it ends by polling the
 * server for the role data that CwCollgame sent.
 */
package com.obsatix.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.cw.platform.activity.LoginActivity;
import com.cw.platform.activity.RegisterActivity;
import com.cw.platform.core.UserSession;
import com.cw.platform.view.PlLoginView;
import com.cw.platform.view.RegisterView;
import com.obsatix.ane.context.CwFREExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.StandInServer;

/**
 * 示例：扮演 AIR 运行时，加载扩展并按名称调用 CwInit、CwLogin、CwUserInfo、CwPay、CwCollgame，
 * 打印扩展派发的状态事件和它打开的界面。SDK 的服务器由 stubs/ 中的替身服务器扮演。
 * 运行：mvn -B test -Dtest=AneExample
 */
@RunWith(RobolectricTestRunner.class)
public class AneExample {

    /**
     * Host activity handed to the extension context; opened reads the screens launched from it.
     */
    private Activity game;

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server on port " + StandInServer.start());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        CwFREExtension extension = new CwFREExtension();
        extension.initialize();
        FREContext context = extension.createContext("com.obsatix.ane");
        // The game activity is what opened inspects later, so it must be set here before any
        // function is called.
        context.setActivity(game);
        final StringBuilder events = new StringBuilder();
        context.setStatusEventListener(new FREContext.StatusEventListener() {
            @Override
            public void onStatusEvent(String code, String level) {
                System.out.println("event " + code + ": " + level);
                // Codes are joined with spaces, and waitFor looks for them with indexOf, so any
                // substring match counts as arrival.
                events.append(code).append(' ');
            }
        });
        Map<String, FREFunction> functions = context.getFunctions();

        // Passes the app id and sign key that StandInServer exposes, followed by 0 and "1" as they
        // stand.
        functions.get("CwInit").call(context, new FREObject[]{FREObject.newObject(StandInServer.APP_ID),
                FREObject.newObject(StandInServer.SIGN_KEY), FREObject.newObject(0), FREObject.newObject("1")});
        waitFor(events, "init_result");

        functions.get("CwLogin").call(context, new FREObject[0]);
        // 新玩家在打开的登录界面点“注册”，注册并登录
        Activity login = Robolectric.buildActivity(LoginActivity.class, opened()).setup().get();
        ((PlLoginView) content(login)).getRegisterBtn().performClick();
        // Clicking register started RegisterActivity from the login screen, so its intent is read
        // from the login activity's shadow, not from game.
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        RegisterView form = (RegisterView) content(register);
        // Taking the clock modulo 100000 gives each run a different account name, for example a
        // time ending in 12345 gives "player12345".
        form.getAccountEt().setText("player" + System.currentTimeMillis() % 100000);
        form.getPwdEt().setText("secret1");
        form.getRepwdEt().setText("secret1");
        form.getLoginBtn().performClick();
        waitFor(events, "login_result");

        functions.get("CwUserInfo").call(context, new FREObject[0]);
        // Consumes and prints the screen CwUserInfo started; if nothing was started,
        // getNextStartedActivity returns null and this call fails.
        opened();
        functions.get("CwPay").call(context, new FREObject[]{FREObject.newObject(1),
                FREObject.newObject("{\"custominfo\":\"A1,A2\"}"), FREObject.newObject(40)});
        opened();
        functions.get("CwCollgame").call(context, new FREObject[]{FREObject.newObject(1), FREObject.newObject("1"),
                FREObject.newObject("hero"), FREObject.newObject("level 10")});
        long userId = UserSession.getAccount().getUserId();
        // Polls at most 500 times with 20 ms sleeps, about 10 seconds, until the server holds role
        // data for the logged-in user id.
        for (int i = 0; i < 500 && StandInServer.gameData(userId).isEmpty(); i++) {
            Thread.sleep(20);
        }
        System.out.println("role data on the server: " + StandInServer.gameData(userId));
        StandInServer.stop();
    }

    /**
     * Returns the first child of android.R.id.content, which is the view the activity passed to
     * setContentView.
     */
    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private Intent opened() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("screen opened: " + intent.getComponent().getShortClassName());
        return intent;
    }

    /**
     * Gives the event up to 15 seconds to arrive, then throws AssertionError naming the missing
     * code.
     */
    private static void waitFor(StringBuilder events, String code) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (events.indexOf(code) < 0 && System.currentTimeMillis() < end) {
            // The main looper is paused under Robolectric, so idling it here is what lets queued
            // main-thread work, such as the extension's callbacks, run at all.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (events.indexOf(code) < 0) {
            throw new AssertionError("no " + code + " event");
        }
    }
}
