/*
 * Shows a payment screen for prepaid phone or game cards. The PayType passed in the launching
 * Intent decides the title, which amount buttons are labelled and shown, and which help text
 * appears. The eight radio buttons act as one hand-managed single-choice group. Every selection
 * goes through selectAmount, which stores the amount string in selectedAmount and refreshes the
 * conversion text. Paying runs validateInput, a confirmation dialog and then startCardPayment,
 * which submits the card through AccountApi; the returned order's channel code hands it to
 * PayService or SubmitService, and each of those reports a recognised result back through
 * AccountApi.reportPayResult. Account, server and rate settings come from UserSession, and the
 * preset amount comes from PathConfig.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.core.AccountApi;
import com.cw.platform.core.UserSession;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.model.PayType;
import com.cw.platform.model.PayChannel;
import com.cw.platform.model.PayOrder;
import com.cw.platform.pay.PayResultUtils;
import com.cw.platform.pay.PayService;
import com.cw.platform.pay.ResultCallback;
import com.cw.platform.pay.SubmitResult;
import com.cw.platform.pay.SubmitService;
import com.cw.platform.util.Logger;
import com.cw.platform.util.PathConfig;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Back, pay and help clicks come to this activity's onClick, while the amount buttons use the
 * separate amountClickListener.
 */
public class PayCardActivity extends BaseActivity implements OnClickListener {

    /**
     * Log tag passed to Logger.debug in parseAmount and selectAmount.
     */
    private static final String TAG = PayCardActivity.class.getSimpleName();

    /**
     * Intent extra key under which the caller puts a Serializable PayType; onCreate reads it into
     * cardType.
     */
    public static final String EXTRA_CARD_TYPE = "intent_card_type";

    private TextView titleText;

    /**
     * hiddenButton is the title bar's right-hand button; initViews makes it invisible and
     * bindListeners never gives it a listener.
     */
    private Button backButton, hiddenButton;

    /**
     * Up to eight amount choices; which ones are labelled and visible depends on cardType, and
     * amountClickListener keeps exactly one of them checked.
     */
    private RadioButton amountRadio1, amountRadio2, amountRadio3, amountRadio4, amountRadio5, amountRadio6, amountRadio7,
            amountRadio8;

    /**
     * Shows the selected amount and its converted value; buildRateMessage rebuilds it on every
     * selection.
     */
    private TextView rateText;

    /**
     * Underlined text that opens a help dialog specific to the card type.
     */
    private TextView helpLink;

    private EditText cardNumberInput;// 卡号

    private EditText cardPasswordInput;// 密码

    /**
     * hiddenLayout is the second row of amount buttons, hidden only for ctcc; extraAmountLayout is
     * made visible only for jcard and removed for the other three types.
     */
    private RelativeLayout hiddenLayout, extraAmountLayout;

    private Button payButton;

    /**
     * Holds the digits before "元" on the chosen button, such as "50"; buildRateMessage parses it
     * with Integer.parseInt, so it must stay a whole-number string.
     */
    private String selectedAmount = "0";// 选中的支付金额

    /**
     * Stays null if the Intent lacks the extra; setupAmounts and the help dialog both switch on
     * it, and switching on a null enum throws NullPointerException, so it must be set first.
     */
    private PayType cardType;// 充值卡种类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the title bar is removed here
        // before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // cardType has to be read before setupAmounts, because that method configures the whole
        // screen from it.
        if (getIntent() != null) {
            cardType = (PayType) getIntent().getSerializableExtra(EXTRA_CARD_TYPE);
        }

        setContentView(ResourceIds.layout.pay_card);

        // Views must be looked up before setupAmounts writes their labels and bindListeners
        // attaches handlers.
        initViews();

        // 根据选择的充值卡类型设置此界面显示的信息
        setupAmounts();

        bindListeners();
    }

    private void initViews() {
        titleText = (TextView) findViewById(ResourceIds.id.title_text);
        backButton = (Button) findViewById(ResourceIds.id.back_button);
        hiddenButton = (Button) findViewById(ResourceIds.id.right_button);
        // INVISIBLE hides the unused button but keeps its space in the title bar.
        hiddenButton.setVisibility(View.INVISIBLE);
        backButton.setText("返回");
        amountRadio1 = (RadioButton) findViewById(ResourceIds.id.amount_radio1);
        amountRadio2 = (RadioButton) findViewById(ResourceIds.id.amount_radio2);
        amountRadio3 = (RadioButton) findViewById(ResourceIds.id.amount_radio3);
        amountRadio4 = (RadioButton) findViewById(ResourceIds.id.amount_radio4);
        amountRadio5 = (RadioButton) findViewById(ResourceIds.id.amount_radio5);
        amountRadio6 = (RadioButton) findViewById(ResourceIds.id.amount_radio6);
        amountRadio7 = (RadioButton) findViewById(ResourceIds.id.amount_radio7);
        amountRadio8 = (RadioButton) findViewById(ResourceIds.id.amount_radio8);
        rateText = (TextView) findViewById(ResourceIds.id.rate_text);
        helpLink = (TextView) findViewById(ResourceIds.id.help_link);
        // The paint flags are replaced with the underline flag so the help text looks like a link.
        helpLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cardNumberInput = (EditText) findViewById(ResourceIds.id.card_number_input);
        cardPasswordInput = (EditText) findViewById(ResourceIds.id.card_password_input);
        hiddenLayout = (RelativeLayout) findViewById(ResourceIds.id.amount_row2);
        extraAmountLayout = (RelativeLayout) findViewById(ResourceIds.id.extra_amount_layout);
        payButton = (Button) findViewById(ResourceIds.id.pay_button);
    }

    /**
     * Labels the buttons for the card type and checks the first one by default. When
     * PathConfig.requestedAmount is positive, it then moves the check to the smallest label at or
     * above that amount, and falls back to the largest label shown.
     */
    private void setupAmounts() {

        // cmcc and cucc fill six buttons, ctcc two and jcard all eight; any button not relabelled
        // here keeps whatever text the layout gave it.
        switch (cardType) {
        case cmcc:
            titleText.setText("移动充值卡");
            amountRadio1.setText("10元");
            amountRadio2.setText("30元");
            amountRadio3.setText("50元");
            amountRadio4.setText("100元");
            amountRadio5.setText("300元");
            amountRadio6.setText("500元");
            extraAmountLayout.setVisibility(View.GONE);
            break;
        case ctcc:
            titleText.setText("电信充值卡");
            amountRadio1.setText("50元");
            amountRadio2.setText("100元");
            // ctcc has only two amounts, so the third button is made invisible and the row holding
            // the rest is removed.
            amountRadio3.setVisibility(View.INVISIBLE);
            hiddenLayout.setVisibility(View.GONE);
            extraAmountLayout.setVisibility(View.GONE);
            break;
        case cucc:
            titleText.setText("联通充值卡");
            amountRadio1.setText("20元");
            amountRadio2.setText("30元");
            amountRadio3.setText("50元");
            amountRadio4.setText("100元");
            amountRadio5.setText("300元");
            amountRadio6.setText("500元");
            extraAmountLayout.setVisibility(View.GONE);
            break;
        case jcard:
            titleText.setText("骏网一卡通");
            amountRadio1.setText("10元");
            amountRadio2.setText("15元");
            amountRadio3.setText("20元");
            amountRadio4.setText("30元");
            amountRadio5.setText("50元");
            amountRadio6.setText("100元");
            amountRadio7.setText("500元");
            amountRadio8.setText("1000元");
            // Only jcard uses the seventh and eighth buttons, so only this case makes them and the
            // extra row visible.
            amountRadio7.setVisibility(View.VISIBLE);
            amountRadio8.setVisibility(View.VISIBLE);
            extraAmountLayout.setVisibility(View.VISIBLE);
            break;
        }
        // Checks the first button and clears the others, so the checked state matches the
        // selectAmount call below.
        resetAmountChecks(true);

        // 默认第一条选中
        selectAmount(amountRadio1);

        // 有预设金额时，选中不小于该金额的最小面额
        if (PathConfig.requestedAmount > 0) {
            // Clears every check, including the first, before the matching amount is checked.
            resetAmountChecks(false);
            switch (cardType) {
            case ctcc:
                // The thresholds are the numbers parsed from the labels set above, so changing a
                // label also changes the threshold. For ctcc, a request of 80 is above 50, so the
                // 100 button is chosen.
                if (PathConfig.requestedAmount <= parseAmount(amountRadio1)) {
                    amountRadio1.setChecked(true);
                    selectAmount(amountRadio1);
                } else {
                    amountRadio2.setChecked(true);
                    selectAmount(amountRadio2);
                }
                break;
            case cmcc:
                // The cascade picks the first label not below the request: a request of 40 passes
                // 10 and 30 and stops at 50, and anything above 300 ends on 500.
                if (PathConfig.requestedAmount <= parseAmount(amountRadio1)) {
                    amountRadio1.setChecked(true);
                    selectAmount(amountRadio1);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio2)) {
                    amountRadio2.setChecked(true);
                    selectAmount(amountRadio2);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio3)) {
                    amountRadio3.setChecked(true);
                    selectAmount(amountRadio3);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio4)) {
                    amountRadio4.setChecked(true);
                    selectAmount(amountRadio4);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio5)) {
                    amountRadio5.setChecked(true);
                    selectAmount(amountRadio5);
                } else {
                    amountRadio6.setChecked(true);
                    selectAmount(amountRadio6);
                }
                break;
            case cucc:
                // Same cascade over the cucc labels, so a request of 15 stops at the 20 button.
                if (PathConfig.requestedAmount <= parseAmount(amountRadio1)) {
                    amountRadio1.setChecked(true);
                    selectAmount(amountRadio1);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio2)) {
                    amountRadio2.setChecked(true);
                    selectAmount(amountRadio2);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio3)) {
                    amountRadio3.setChecked(true);
                    selectAmount(amountRadio3);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio4)) {
                    amountRadio4.setChecked(true);
                    selectAmount(amountRadio4);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio5)) {
                    amountRadio5.setChecked(true);
                    selectAmount(amountRadio5);
                } else {
                    amountRadio6.setChecked(true);
                    selectAmount(amountRadio6);
                }
                break;
            case jcard:
                // Eight-step cascade over the jcard labels: a request of 12 stops at 15, and
                // anything above 500 ends on 1000.
                if (PathConfig.requestedAmount <= parseAmount(amountRadio1)) {
                    amountRadio1.setChecked(true);
                    selectAmount(amountRadio1);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio2)) {
                    amountRadio2.setChecked(true);
                    selectAmount(amountRadio2);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio3)) {
                    amountRadio3.setChecked(true);
                    selectAmount(amountRadio3);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio4)) {
                    amountRadio4.setChecked(true);
                    selectAmount(amountRadio4);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio5)) {
                    amountRadio5.setChecked(true);
                    selectAmount(amountRadio5);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio6)) {
                    amountRadio6.setChecked(true);
                    selectAmount(amountRadio6);
                } else if (PathConfig.requestedAmount <= parseAmount(amountRadio7)) {
                    amountRadio7.setChecked(true);
                    selectAmount(amountRadio7);
                } else {
                    amountRadio8.setChecked(true);
                    selectAmount(amountRadio8);
                }
                break;
            }
        }
    }

    /**
     * Gets a button's amount by removing every "元" and parsing what is left. A label that does not
     * parse logs a message and gives 0, which any positive requested amount exceeds, so the
     * cascade skips that step.
     */
    private int parseAmount(RadioButton button) {
        int amount = 0;
        String text = button.getText().toString();
        try {
            amount = Integer.parseInt(text.replace("元", ""));
        } catch (Exception e) {
            Logger.debug(TAG, "按钮获取金额失败。");
        }
        return amount;
    }

    /**
     * Only the back, pay and help views use this activity's onClick; each amount button is routed
     * to amountClickListener.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        helpLink.setOnClickListener(this);
        amountRadio1.setOnClickListener(amountClickListener);
        amountRadio2.setOnClickListener(amountClickListener);
        amountRadio3.setOnClickListener(amountClickListener);
        amountRadio4.setOnClickListener(amountClickListener);
        amountRadio5.setOnClickListener(amountClickListener);
        amountRadio6.setOnClickListener(amountClickListener);
        amountRadio7.setOnClickListener(amountClickListener);
        amountRadio8.setOnClickListener(amountClickListener);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard first, whichever control was tapped, so it is gone before any dialog
        // opens.
        hideKeyboard();
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(payButton)) {

            // These locals are used only for validation; startCardPayment reads the fields again
            // after the user confirms.
            String secureCard = cardNumberInput.getText().toString();

            String securePwd = cardPasswordInput.getText().toString();

            if (validateInput(secureCard, securePwd)) {

                // Converted value for the confirmation text: the amount times the configured rate,
                // truncated to int, then followed by the currency unit. With "30" and a rate of 10
                // this gives "300" plus the unit.
                int conversionAmount = (int) (Float.parseFloat(selectedAmount) * UserSession.getRateConfig().getRate());
                String yuanBao = String.valueOf(conversionAmount) + UserSession.getRateConfig().getCurrencyUnit();

                // Payment starts only from the confirm button; cancel just closes the dialog.
                showAlertDialog(true, 0, "确认您的购买", getResources()
                        .getString(ResourceIds.string.pay_card_confirm, selectedAmount, yuanBao), "确定",
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCardPayment();
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        } else if (v.equals(helpLink)) {
            // The empty defaults are shown if cardType matches none of the four cases.
            String title = "";
            String message = "";
            switch (cardType) {
            case cmcc:
                title = "中国移动充值卡";
                message = "（1）支持使用序列号为17位、密码18位阿拉伯数字的“中国移动”充值卡充值\n" + "（2）目前只支持10元、30元、50元、100元、300元以及500元面额的移动充值卡\n"
                        + "（3）同时支持【浙江：卡号10位密码8位】【福建：卡号16位密码17位】【广东：卡号17位密码18位】【辽宁：卡号16位密码21位】四省地方中国移动充值卡充值，其他暂不支持\n"
                        + "（4）卡内金额将一次全额扣除，请务必使用与您持有面额相同的移动充值卡，否则可能会导致支付不成功或支付金额丢失，我们无法帮您找回\n"
                        + "（5）请仔细核对您的充值卡序列号和密码，如因为错误输入而导致您充值卡失效，我们会尽力帮您找回，但仍存在无法找回的可能\n"
                        + "（6）请您注意，系统目前不支持任何面额的彩铃充值卡和短信充值卡，请您切勿使用相关卡片充值，以免给您带来损失\n"
                        + "（7）由于网络情况，您的充值可能有些许延迟，一般将于1-30分钟内兑换成功，如超过30分钟仍然未兑换成功，请您联系在线客服。"
                        + "感谢您对我们的支持和理解。";
                break;
            case ctcc:
                title = "中国电信充值卡";
                message = "（1）支持使用序列号为19位、密码18位阿拉伯数字，卡号第四位为1（全国卡）或2（广东卡）的中国电信11888充值卡\n" + "（2）目前只支持50元和100元面额的电信充值卡\n"
                        + "（3）卡内金额将一次全额扣除，请务必使用与您持有面额相同的移动充值卡，否则可能会导致支付不成功或支付金额丢失，我们无法帮您找回\n"
                        + "（4）请仔细核对您的充值卡序列号和密码，如因为错误输入而导致您充值卡失效，我们会尽力帮您找回，但仍存在无法找回的可能\n"
                        + "（5）请您注意，系统目前不支持任何面额的彩铃充值卡和短信充值卡，请您切勿使用相关卡片充值，以免给您带来损失\n"
                        + "（6）由于网络情况，您的充值可能有些许延迟，一般将于1-30分钟内兑换成功，如超过30分钟仍然未兑换成功，请您联系在线客服。"
                        + "感谢您对我们的支持和理解。";
                break;
            case cucc:
                title = "中国联通一卡付";
                message = "（1）支持使用序列号为15位、密码19位阿拉伯数字的“中国联通”全国充值卡\n" + "（2）目前只支持20元、30元、50元、100元、300元以及500元面额的联通一卡付\n"
                        + "（3）卡内金额将一次全额扣除，请务必使用与您持有面额相同的移动充值卡，否则可能会导致支付不成功或支付金额丢失，我们无法帮您找回\n"
                        + "（4）请仔细核对您的充值卡序列号和密码，如因为错误输入而导致您充值卡失效，我们会尽力帮您找回，但仍存在无法找回的可能\n"
                        + "（5）请您注意，系统目前不支持任何面额的彩铃充值卡和短信充值卡，请您切勿使用相关卡片充值，以免给您带来损失\n"
                        + "（6）由于网络情况，您的充值可能有些许延迟，一般将于1-30分钟内兑换成功，如超过30分钟仍然未兑换成功，请您联系在线客服。"
                        + "感谢您对我们的支持和理解。";
                break;
            case jcard:
                title = "骏网一卡通";
                message = "（1）本充值仅支持官方正式的骏网卡。\n" + "（2）卡号、密码都是16位的阿拉伯数字。\n"
                        + "（3）充值金额必须与卡面金额保持一致，否则可能导致支付失败及财产损失。\n" + "（4）不能使用特定游戏专属充值卡支付。 "
                        + "特定游戏包括大唐风云、传说、蜗牛、猫扑一卡通、九鼎、雅典娜、山河等游戏。";
                break;
            }
            // A single-button dialog: the negative button gets an empty label and no listener.
            showAlertDialog(true, 0, title, message, "确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, "", null);
        }
    }

    /**
     * Shows the progress indicator and submits the card to the server. On a PayOrder reply it
     * passes the order to the channel-specific flow, which dismisses the indicator in its own
     * callbacks; the failure callback below dismisses it for a failed submit.
     */
    private void startCardPayment() {
        String secureCard = cardNumberInput.getText().toString();
        String securePwd = cardPasswordInput.getText().toString();
        showProgress("支付请求中...");
        // Subject text sent with the order, computed the same way as the confirmation text, for
        // example "300" plus the currency unit for 30 at a rate of 10.
        String subjectTip = new StringBuilder().append((int) (Float.parseFloat(selectedAmount) * UserSession
                .getRateConfig().getRate())).append(UserSession.getRateConfig().getCurrencyUnit()).toString();

        // Sends the user id, session id, card type, subject, server id as a string, selected
        // amount, card number and password, along with the value returned by
        // PayCenterActivity.takeGameOrder().
        AccountApi.submitCardPay(this, UserSession.getAccount().getUserId(), UserSession.getAccount()
                .getSessionId(), cardType, subjectTip, String.valueOf(UserSession.getServer().getId()),
                selectedAmount, secureCard, securePwd, PayCenterActivity.takeGameOrder(), new LoginCallback() {
                    @Override
                    public void onSuccess(BaseResponse baseRes) {
                        // Only a PayOrder response goes further. The channel code picks the flow,
                        // and on these paths hiding the loading indicator is left to
                        // sendPayRequest or sendSubmitRequest; an unknown channel hides it here.
                        if (baseRes instanceof PayOrder) {
                            PayOrder order = (PayOrder) baseRes;
                            switch (PayChannel.fromCode(order.getChannelCode())) {
                            case shenzhoufu:
                                sendPayRequest(order);
                                break;
                            case yeepay:
                                sendSubmitRequest(order);
                                break;
                            default:
                                dismissProgress();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        // On failure the indicator is cleared and showError turns the returned
                        // code into the message shown to the user.
                        dismissProgress();
                        showError(errorCode);
                    }
                });
    }

    /**
     * Handles the shenzhoufu channel: PayService gives back an Integer status, and 200 leads to
     * the submission-accepted dialog.
     */
    private void sendPayRequest(final PayOrder order) {
        PayService.pay(PayCardActivity.this, order, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // Only an Integer result is handled; the indicator is dismissed and the status
                // reported only inside this branch.
                if (object instanceof Integer) {
                    dismissProgress();
                    Integer result = (Integer) object;
                    if (200 == result) {
                        // The dialog is posted through runOnUiThread so that it is built on the UI
                        // thread even if the callback arrives on another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlertDialog(true, 0, "提交成功", "预计到账时间1-5分钟\n如果长时间没到账，请致电客服000-00000000",
                                        "确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }, "", null);
                            }
                        });
                    } else {
                        // PayResultUtils maps the status to an error code: "-1" gets a generic
                        // message, and any other code is shown to the user in the toast.
                        if ("-1".equals(PayResultUtils.getErrorCode(result))) {
                            showToast("支付失败,请稍后重试.");
                        } else {
                            showToast("支付失败(原因:" + PayResultUtils.getErrorCode(result) + ").");
                        }
                    }
                    // The status is reported for success and failure alike, keyed by the order id
                    // from the server. The report's own outcome is ignored, since both of its
                    // callbacks are empty.
                    AccountApi.reportPayResult(PayCardActivity.this, UserSession.getAccount().getUserId(), UserSession
                            .getAccount().getSessionId(), String.valueOf(UserSession.getServer().getId()),
                            order.getOrderId(), String.valueOf(result), new LoginCallback() {
                                @Override
                                public void onSuccess(BaseResponse response) {
                                }

                                @Override
                                public void onFailure(int errorCode, String message) {
                                }
                            });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                dismissProgress();
                showError(errorCode);
            }
        });
    }

    /**
     * Handles the yeepay channel: SubmitService gives back a SubmitResult, and the success dialog
     * is shown for any such result without checking its contents.
     */
    private void sendSubmitRequest(final PayOrder order) {
        SubmitService.submit(PayCardActivity.this, order, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // Unlike sendPayRequest, this flow dismisses the indicator before it checks the
                // result type.
                dismissProgress();
                if (object instanceof SubmitResult) {
                    final SubmitResult submitRet = (SubmitResult) object;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlertDialog(true, 0, "提交成功", "预计到账时间1-5分钟\n如果长时间没到账，请致电客服000-00000000",
                                    "确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }, "", null);
                        }
                    });

                    String encodedResult = null;
                    try {
                        // The result's string form is URL-encoded as UTF-8 before it is reported.
                        // Every Java platform must support UTF-8, so the fallback to the raw
                        // string only exists to handle the checked exception.
                        encodedResult = URLEncoder.encode(submitRet.toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        encodedResult = submitRet.toString();
                    }
                    // Reported under the order number from the submit result rather than the
                    // PayOrder's id; both callbacks are empty, so the report's outcome is ignored.
                    AccountApi.reportPayResult(PayCardActivity.this, UserSession.getAccount().getUserId(), UserSession
                            .getAccount().getSessionId(), String.valueOf(UserSession.getServer().getId()),
                            submitRet.getOrderNo(), encodedResult, new LoginCallback() {
                                @Override
                                public void onSuccess(BaseResponse response) {
                                }

                                @Override
                                public void onFailure(int errorCode, String message) {
                                }
                            });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                dismissProgress();
                showError(errorCode);
            }
        });
    }

    /**
     * Acts as the radio group: it clears all eight checks, then checks and selects only the tapped
     * button, so exactly one stays checked.
     */
    private View.OnClickListener amountClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            resetAmountChecks(false);
            if (v.equals(amountRadio1)) {
                amountRadio1.setChecked(true);
                selectAmount(amountRadio1);

            } else if (v.equals(amountRadio2)) {
                amountRadio2.setChecked(true);
                selectAmount(amountRadio2);

            } else if (v.equals(amountRadio3)) {
                amountRadio3.setChecked(true);
                selectAmount(amountRadio3);

            } else if (v.equals(amountRadio4)) {
                amountRadio4.setChecked(true);
                selectAmount(amountRadio4);

            } else if (v.equals(amountRadio5)) {
                amountRadio5.setChecked(true);
                selectAmount(amountRadio5);

            } else if (v.equals(amountRadio6)) {
                amountRadio6.setChecked(true);
                selectAmount(amountRadio6);

            } else if (v.equals(amountRadio7)) {
                amountRadio7.setChecked(true);
                selectAmount(amountRadio7);

            } else if (v.equals(amountRadio8)) {
                amountRadio8.setChecked(true);
                selectAmount(amountRadio8);

            }
        }
    };

    /**
     * Takes the text before the first "元" as the amount, so "100元" gives "100", stores it in
     * selectedAmount and refreshes the rate text. If splitting leaves no pieces, the amount
     * becomes "0".
     */
    private void selectAmount(RadioButton radioButton) {
        String text = radioButton.getText().toString();
        String[] strs = text.split("元");

        if (strs != null && strs.length > 0) {
            selectedAmount = strs[0];
        } else {
            selectedAmount = "0";
        }
        Logger.debug(TAG, "选择金额=" + selectedAmount);
        rateText.setText(buildRateMessage());
    }

    /**
     * Checks the card number, then the password, then the session id; only the first failing check
     * shows a toast and stops the payment.
     */
    private boolean validateInput(String secureCard, String securePwd) {
        if (StringUtils.isEmpty(secureCard)) {
            showToast("请输入卡号.");
            return false;
        }
        if (StringUtils.isEmpty(securePwd)) {
            showToast("请输入密码.");
            return false;
        }

        String sessionId = UserSession.getAccount().getSessionId();

        if (StringUtils.isEmpty(sessionId)) {
            showToast("请先登录游戏再操作.");
            return false;
        }
        return true;
    }

    /**
     * Unchecks buttons two to eight; checkFirst decides whether the first button is checked or
     * cleared.
     */
    private void resetAmountChecks(boolean checkFirst) {
        if (checkFirst) {
            amountRadio1.setChecked(true);
        } else {
            amountRadio1.setChecked(false);
        }
        amountRadio2.setChecked(false);
        amountRadio3.setChecked(false);
        amountRadio4.setChecked(false);
        amountRadio5.setChecked(false);
        amountRadio6.setChecked(false);
        amountRadio7.setChecked(false);
        amountRadio8.setChecked(false);
    }

    /**
     * Builds the coloured rate line by formatting the selected amount, its converted value and the
     * currency unit into the rate_message string.
     */
    private Spannable buildRateMessage() {
        // Integer.parseInt requires a whole-number amount, and the cast drops any fraction left by
        // the rate, so 15 at a rate of 0.5 gives 7.
        int conversionAmount = (int) (Integer.parseInt(selectedAmount) * UserSession.getRateConfig().getRate());
        String yuanBao = String.valueOf(conversionAmount);
        String message = getResources().getString(ResourceIds.string.rate_message, selectedAmount, yuanBao,
                UserSession.getRateConfig().getCurrencyUnit());
        // The red span covers the last place the converted number appears in the formatted text,
        // just before the unit. With a rate of 10 and 50 selected, "500" is coloured.
        int start = message.lastIndexOf(yuanBao);
        Spannable rateSp = new SpannableString(message);
        rateSp.setSpan(new ForegroundColorSpan(Color.RED), start, start + yuanBao.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return rateSp;
    }

    /**
     * Touches that no child view consumes reach the activity here; they hide the keyboard before
     * normal handling goes on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return super.onTouchEvent(event);
    }

}
