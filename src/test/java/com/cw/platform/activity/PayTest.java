/*
 * Drives the pay center under Robolectric against StandInServer: the card, online, bank-plugin,
 * pay-record and no-login paths. Setup starts the server, inits the SDK with SdkTestSupport, binds
 * an FRE context for CwPay, and records each game order the pay listener receives. CwPay opens
 * PayCenterActivity with two game orders, A1 and A2. Each payment takes the next order, which the
 * heard buffer and the server's pay records both show. Started activities are built by hand from
 * the intents their parents sent. The PostingWebView shadow keeps the form a payment page posts,
 * and gatewayPage sends that form again.
 */
package com.cw.platform.activity;

import static com.cw.platform.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.cw.platform.SdkTestSupport;
import com.cw.platform.core.AccountApi;
import com.cw.platform.model.Account;
import com.cw.platform.model.PayType;
import com.cw.platform.open.CwListener;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.util.PathConfig;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.view.PayWebView;
import com.obsatix.ane.context.CwFREExtension;
import com.unionpay.uppay.PayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

import standin.StandInServer;

/**
 * 充值中心（CwPay / enterPayCenterView）：充值卡、网络充值、银联、充值记录和游戏定单的依次使用
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private Activity game;
    private FREContext context;
    /**
     * Set by each test that registers a player. serverOrders reads its user id and session id.
     */
    private Account account;
    /**
     * Every order passed to the pay listener is appended and followed by ';', so "A1;A2;" means
     * both orders were used, in that order.
     */
    private final StringBuilder heard = new StringBuilder();

    @Before
    public void setUp() {
        SdkTestSupport.startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Unlike LoginTest, init goes through SdkTestSupport, and the FRE context here is only
        // used for CwPay.
        SdkTestSupport.initSdk(game, StandInServer.SIGN_KEY);
        context = new CwFREExtension().createContext("ane");
        context.setActivity(game);
        CwPlatform.getInstance().setPayListener(new CwListener() {
            @Override
            public void callback(String order) {
                heard.append(order).append(';');
            }
        });
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** 游戏调用 CwPay(区服 2, 两个定单, 金额)，打开充值中心 */
    private PayCenterActivity cwPay(int amount) {
        // The arguments are zone 2, a JSON custominfo that lists the game orders "A1,A2", and the
        // amount the game asks for.
        context.getFunctions().get("CwPay").call(context, new FREObject[]{FREObject.newObject(2),
                FREObject.newObject("{\"custominfo\":\"A1,A2\"}"), FREObject.newObject(amount)});
        // Robolectric only records the intent the game started, so the center is built and set up
        // from that intent here.
        return Robolectric.buildActivity(PayCenterActivity.class, shadowOf(game).getNextStartedActivity()).setup()
                .get();
    }

    /** 点网格中的一项，返回打开的界面 */
    private <T extends Activity> T choose(PayCenterActivity center, int position, Class<T> screen) {
        ((GridView) center.findViewById(ResourceIds.id.pay_grid)).performItemClick(null, position, position);
        // Removes the intent from the center's queue, so a later choose on the same center sees
        // only its own click.
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** 等待显示中的、标题为 title 的对话框 */
    private AlertDialog dialog(String title) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing title into "null", so it never matches a real title.
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** 点“确定”支付，并在确认框中点“确定” */
    private AlertDialog confirm(Activity screen) {
        screen.findViewById(ResourceIds.id.pay_button).performClick();
        AlertDialog dialog = dialog("确认您的购买");
        // The dialog is returned so callers can also check the message it showed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** 替身服务器上该账号的订单（含游戏定单 order） */
    private JSONArray serverOrders() throws Exception {
        String form = "user_id=" + account.getUserId() + "&session_id=" + URLEncoder.encode(account.getSessionId(),
                "UTF-8");
        byte[] answer = AccountApi.post(PathConfig.serverUrl + "/pay_records", form.getBytes("UTF-8"),
                "application/x-www-form-urlencoded; charset=UTF-8");
        // StandInServer answers with JSON under data.records, one object per order, oldest first
        // going by how the tests index it.
        return new JSONObject(new String(answer, "UTF-8")).getJSONObject("data").getJSONArray("records");
    }

    private String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cwPayPaysAMobileCardWithTheFirstOrderAndListsIt() throws Exception {
        account = SdkTestSupport.register(game, "player01", "secret1");
        PayCenterActivity center = cwPay(40);
        GridView grid = (GridView) center.findViewById(ResourceIds.id.pay_grid);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            LinearLayout cell = (LinearLayout) grid.getAdapter().getView(i, null, grid);
            // In each cell, child 1 is the label TextView.
            names.append(((TextView) cell.getChildAt(1)).getText()).append(' ');
        }
        assertEquals("移动充值卡 联通充值卡 电信充值卡 骏网一卡通 支付宝 财付通 ", names.toString());

        PayCardActivity card = choose(center, 0, PayCardActivity.class);
        RadioButton fifty = (RadioButton) card.findViewById(ResourceIds.id.amount_radio3);
        assertEquals("50元", fifty.getText().toString());
        // The third amount is checked by default, even though CwPay asked for 40.
        assertTrue(fifty.isChecked());
        type(card, ResourceIds.id.card_number_input, "12345678901234567");
        type(card, ResourceIds.id.card_password_input, "123456789012345678");
        AlertDialog dialog = confirm(card);
        // The message ties the chosen 50 to 500 ingots, ten per unit.
        assertEquals("您将充值50元,获得500元宝,确认购买吗?", shadowOf(dialog).getMessage().toString());
        waitFor(() -> latestToast() != null);
        assertEquals("支付失败(原因:102).", latestToast());
        // The first card payment used up A1, even though the payment itself failed.
        assertEquals("A1;", heard.toString());
        JSONObject order = serverOrders().getJSONObject(0);
        assertEquals("A1", order.getString("order"));

        // The right button of the center opens the pay records.
        center.findViewById(ResourceIds.id.right_button).performClick();
        PayRecordActivity records = Robolectric.buildActivity(PayRecordActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((LinearLayout) SdkTestSupport.content(records)).getChildAt(1);
        // The list gets its adapter only after the records load, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // An item is the order number, the amount, the card type and the status, separated by two
        // spaces each.
        assertEquals(order.getString("order_no") + "  50元  移动充值卡  未支付", list.getAdapter().getItem(0));
    }

    @Test
    public void aGameCardNeedsNumberAndPasswordAndIsSubmittedToItsGateway() throws Exception {
        account = SdkTestSupport.register(game, "player01", "secret1");
        PayCardActivity card = choose(cwPay(40), 3, PayCardActivity.class);
        // At position 3 the default amount button is amount_radio5, not the amount_radio3 that the
        // first card type defaults to.
        assertTrue(((RadioButton) card.findViewById(ResourceIds.id.amount_radio5)).isChecked());
        card.findViewById(ResourceIds.id.pay_button).performClick();
        waitFor(() -> "请输入卡号.".equals(latestToast()));
        type(card, ResourceIds.id.card_number_input, "1234567890123456");
        card.findViewById(ResourceIds.id.pay_button).performClick();
        waitFor(() -> "请输入密码.".equals(latestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No confirm dialog and no server order: both missing fields are caught before any
        // request.
        assertEquals(0, serverOrders().length());

        type(card, ResourceIds.id.card_password_input, "6543210987654321");
        confirm(card);
        // This card type answers with a "提交成功" dialog instead of the failure toast the first card
        // type shows.
        dialog("提交成功");
        JSONObject order = serverOrders().getJSONObject(0);
        assertEquals("jcard", order.getString("pay_type"));
        assertEquals("50", order.getString("amount"));
        assertEquals("A1", order.getString("order"));
    }

    /** 记下网页以 POST 发往网关的表单 */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so the test body can read the form the page posted. It holds the last form until
         * it is overwritten or set to null.
         */
        static byte[] form;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Keeps the bytes instead of loading the page, so the test can post them itself with
            // gatewayPage.
            form = postData;
        }
    }

    /** 网页所发表单得到的网关应答 */
    private static String gatewayPage() throws Exception {
        // Sends the captured form to the same gateway URL and decodes the reply body as UTF-8.
        return new String(AccountApi.post("http://pay.alipay.example/gateway", PostingWebView.form,
                "application/x-www-form-urlencoded"), "UTF-8");
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void netPaysTakeTheOrdersInTurnAndOpenTheReturnedPage() throws Exception {
        account = SdkTestSupport.register(game, "player01", "secret1");
        PayCenterActivity center = cwPay(40);
        PayNetActivity tenpay = choose(center, 5, PayNetActivity.class);
        EditText amount = (EditText) tenpay.findViewById(ResourceIds.id.amount_input);
        // The amount field starts with the amount given to CwPay.
        assertEquals("40", amount.getText().toString());
        amount.setText("0");
        tenpay.findViewById(ResourceIds.id.pay_button).performClick();
        // 0 is outside 1-99999, so only a toast appears and no confirm dialog opens.
        waitFor(() -> "请输入有效金额（1-99999）！".equals(latestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        amount.setText("30");
        confirm(tenpay);
        // The next screen is started after an order is created, so the test waits for the intent.
        waitFor(() -> shadowOf(tenpay).peekNextStartedActivity() != null);
        assertEquals(TenpayActivity.class.getName(),
                shadowOf(tenpay).getNextStartedActivity().getComponent().getClassName());

        PayNetActivity alipay = choose(center, 4, PayNetActivity.class);
        confirm(alipay);
        waitFor(() -> shadowOf(alipay).peekNextStartedActivity() != null);
        Intent page = shadowOf(alipay).getNextStartedActivity();
        assertEquals(AliPayActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://pay.alipay.example/gateway", page.getStringExtra("url"));
        // The posted parameters begin with the order number and 40. The second screen was built
        // fresh from the center and did not keep the 30 typed on the first.
        assertTrue(page.getStringExtra("param").startsWith("order_no=" + page.getStringExtra("orderno") + "&amount=40&"));
        assertEquals("A1;A2;", heard.toString());
        JSONArray orders = serverOrders();
        assertEquals("A1", orders.getJSONObject(0).getString("order"));
        assertEquals("A2", orders.getJSONObject(1).getString("order"));
        // The page's order number is the second server order, the one tied to A2.
        assertEquals(page.getStringExtra("orderno"), orders.getJSONObject(1).getString("order_no"));
        AliPayActivity web = Robolectric.buildActivity(AliPayActivity.class, page).setup().get();
        assertFalse(web.isFinishing());
        String orderNo = page.getStringExtra("orderno");
        assertTrue(gatewayPage().contains("<p>订单 " + orderNo + "，金额 40 元：未支付</p>"));
        StandInServer.setOrderPaid(orderNo);
        // Clearing the form means the next check only passes on a form that is posted again after
        // onPageStarted.
        PostingWebView.form = null;
        WebView view = ((PayWebView) SdkTestSupport.content(web)).getWebView();
        // The page client's onPageStarted is called directly to drive the activity's reaction to a
        // page load.
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://pay.alipay.example/$request.getHeader('referer')", null);
        assertTrue(gatewayPage().contains("<p>订单 " + orderNo + "，金额 40 元：已支付</p>"));
    }

    @Test
    public void unionPayComesBackWithThePluginsAnswer() throws Exception {
        account = SdkTestSupport.register(game, "player01", "secret1");
        cwPay(100);
        // The net screen is built from an explicit intent with the net type extra, not through the
        // grid. The center cwPay builds is not used.
        Intent intent = new Intent(game, PayNetActivity.class).putExtra(PayNetActivity.EXTRA_NET_TYPE, PayType.unionpay);
        PayNetActivity net = Robolectric.buildActivity(PayNetActivity.class, intent).setup().get();
        confirm(net);
        waitFor(() -> shadowOf(net).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult plugin = shadowOf(net).getNextStartedActivityForResult();
        // The plugin receives the server's order number as orderInfo.
        assertEquals(serverOrders().getJSONObject(0).getString("order_no"), plugin.intent.getStringExtra("orderInfo"));
        ActivityController<PayActivity> answer = Robolectric.buildActivity(PayActivity.class, plugin.intent).setup();
        // The plugin's result code and data are handed back to the net screen, as Android would do
        // after startActivityForResult.
        shadowOf(net).receiveResult(plugin.intent, shadowOf(answer.get()).getResultCode(),
                shadowOf(answer.get()).getResultIntent());
        assertEquals("用户取消了支付", shadowOf(dialog("支付结果通知")).getMessage().toString());
    }

    @Test
    public void withoutLoginTheCenterAsksToLogInAndCloses() {
        // No player is registered here, so there is no logged-in account.
        PayCenterActivity center = cwPay(40);
        AlertDialog dialog = dialog("提示");
        assertEquals("请先登录账号再操作.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the prompt finishes the center, but not at once.
        waitFor(() -> center.isFinishing());
    }
}
