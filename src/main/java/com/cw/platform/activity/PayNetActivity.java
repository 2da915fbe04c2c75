/*
 * Online payment screen for the PayType received under EXTRA_NET_TYPE. The user picks one of
 * twelve labelled amount radios or types an amount; selectedAmount holds that choice as a digit
 * string, and rateView shows it converted with UserSession's rate config. Pressing pay opens a
 * confirmation dialog. startPay then sends the request through AccountApi.payNet with the cached
 * server id and the next game order from PayCenterActivity.takeGameOrder. A successful PayResponse
 * opens AliPayActivity or TenpayActivity with the response's fields, or hands the order number to
 * the UnionPay plugin, whose result is shown from onActivityResult.
 */
package com.cw.platform.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cw.platform.core.AccountApi;
import com.cw.platform.core.UserSession;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.model.PayResponse;
import com.cw.platform.model.PayType;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.PathConfig;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 网络充值，包括支付宝、财付通和银联。
 */
public class PayNetActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_NET_TYPE = "intent_net_type";

	private static final String TAG = PayNetActivity.class.getSimpleName();

	private Button backButton;

	/**
	 * Twelve fixed amount choices. Each label is read as a number by dropping 元, so the layout's
	 * labels define the amounts on offer.
	 */
	private RadioButton amountRadio1, amountRadio2, amountRadio3,
			amountRadio4, amountRadio5, amountRadio6, amountRadio7,
			amountRadio8, amountRadio9, amountRadio10, amountRadio11,
			amountRadio12;

	/**
	 * 汇率文本框
	 */
	private TextView rateView;

	/**
	 * 自定义金额输入框
	 */
	private EditText amountInput;

	/**
	 * 支付按钮
	 */
	private Button payButton;

	/**
	 * 最终充值选择的金额
	 */
	private String selectedAmount = "0";
	
	/**
	 * Right title-bar button of the shared layout; initViews makes it invisible.
	 */
	private Button hiddenButton;

	private TextView titleView;

	/**
	 * Payment channel from the launching intent. initSelection switches on it, and startPay's
	 * callback uses it to pick the follow-up screen.
	 */
	private PayType netType;

	/**
	 * The input is cleared first because setText("") fires the TextWatcher, which unchecks every
	 * radio and sets selectedAmount to "0". The clicked radio must therefore be checked and
	 * selected after that, not before.
	 */
	private View.OnClickListener radioClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			amountInput.setText("");
			amountInput.clearFocus();
			hideKeyboard();// 去掉输入焦点和键盘
			resetRadios(false);// 重置所有单选框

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
			} else if (v.equals(amountRadio9)) {
				amountRadio9.setChecked(true);
				selectAmount(amountRadio9);
			} else if (v.equals(amountRadio10)) {
				amountRadio10.setChecked(true);
				selectAmount(amountRadio10);
			} else if (v.equals(amountRadio11)) {
				amountRadio11.setChecked(true);
				selectAmount(amountRadio11);
			} else if (v.equals(amountRadio12)) {
				amountRadio12.setChecked(true);
				selectAmount(amountRadio12);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The type must be read before initSelection, which switches on it.
		if (getIntent() != null) {
			netType = (PayType) getIntent()
					.getSerializableExtra(EXTRA_NET_TYPE);
		}

		setContentView(ResourceIds.layout.pay_net);
		// initViews must run before the other two, which use its fields. bindListeners runs last,
		// so the TextWatcher is not yet attached while initSelection fills the input.
		initViews();
		initSelection();
		bindListeners();
	}

	private void initViews() {
		titleView = (TextView) findViewById(ResourceIds.id.title_text);
		backButton = (Button) findViewById(ResourceIds.id.left_button);
		hiddenButton = (Button) findViewById(ResourceIds.id.right_button);
		hiddenButton.setVisibility(View.INVISIBLE);
		backButton.setText("返回");
		amountRadio1 = (RadioButton) findViewById(ResourceIds.id.amount_radio_1);
		amountRadio2 = (RadioButton) findViewById(ResourceIds.id.amount_radio_2);
		amountRadio3 = (RadioButton) findViewById(ResourceIds.id.amount_radio_3);
		amountRadio4 = (RadioButton) findViewById(ResourceIds.id.amount_radio_4);
		amountRadio5 = (RadioButton) findViewById(ResourceIds.id.amount_radio_5);
		amountRadio6 = (RadioButton) findViewById(ResourceIds.id.amount_radio_6);
		amountRadio7 = (RadioButton) findViewById(ResourceIds.id.amount_radio_7);
		amountRadio8 = (RadioButton) findViewById(ResourceIds.id.amount_radio_8);
		amountRadio9 = (RadioButton) findViewById(ResourceIds.id.amount_radio_9);
		amountRadio10 = (RadioButton) findViewById(ResourceIds.id.amount_radio_10);
		amountRadio11 = (RadioButton) findViewById(ResourceIds.id.amount_radio_11);
		amountRadio12 = (RadioButton) findViewById(ResourceIds.id.amount_radio_12);
		rateView = (TextView) findViewById(ResourceIds.id.rate_text);
		amountInput = (EditText) findViewById(ResourceIds.id.amount_input);
		payButton = (Button) findViewById(ResourceIds.id.pay_button);
	}

	private void initSelection() {

		switch (netType) {
		case alipay:
			titleView.setText("支付宝");
			break;

		case tenpay:
			titleView.setText("财付通");
			break;
		case unionpay:
			titleView.setText("银联卡");
			break;
		default:
			break;
		}

		// The first radio is the default. When a positive PathConfig.requestedAmount was passed in, it is
		// matched against the radio labels in order.
		resetRadios(true);// 点亮第一个金额
		selectAmount(amountRadio1);
		if (PathConfig.requestedAmount > 0) {//有入参，则选中对应金额
			
			// Radio 1 is unchecked here so that only the matched radio ends up checked.
			resetRadios(false);
			if (PathConfig.requestedAmount == parseAmount(amountRadio1)) {
				
				amountRadio1.setChecked(true);
				selectAmount(amountRadio1);
			} else if (PathConfig.requestedAmount == parseAmount(amountRadio2)) {
				
				amountRadio2.setChecked(true);
				selectAmount(amountRadio2);
			} else if (PathConfig.requestedAmount == parseAmount(amountRadio3)) {
				
				amountRadio3.setChecked(true);
				selectAmount(amountRadio3);
			} else if (PathConfig.requestedAmount == parseAmount(amountRadio4)) {
				
				amountRadio4.setChecked(true);
				selectAmount(amountRadio4);
			} else if (PathConfig.requestedAmount == parseAmount(amountRadio5)) {
				
				amountRadio5.setChecked(true);
				selectAmount(amountRadio5);
			} else if (PathConfig.requestedAmount == parseAmount(amountRadio6)) {
				
				amountRadio6.setChecked(true);
				selectAmount(amountRadio6);
			} else if (PathConfig.requestedAmount == parseAmount(amountRadio7)) {
				
				amountRadio7.setChecked(true);
				selectAmount(amountRadio7);
			} else if (PathConfig.requestedAmount == parseAmount(amountRadio8)) {
				
				amountRadio8.setChecked(true);
				selectAmount(amountRadio8);
			} else if (PathConfig.requestedAmount == parseAmount(amountRadio9)) {
				
				amountRadio9.setChecked(true);
				selectAmount(amountRadio9);
			} else if (PathConfig.requestedAmount == parseAmount(amountRadio10)) {
				
				amountRadio10.setChecked(true);
				selectAmount(amountRadio10);
			} else if (PathConfig.requestedAmount == parseAmount(amountRadio11)) {
				
				amountRadio11.setChecked(true);
				selectAmount(amountRadio11);
			} else if (PathConfig.requestedAmount == parseAmount(amountRadio12)) {
				
				amountRadio12.setChecked(true);
				selectAmount(amountRadio12);
			}else {//没有对应的按钮，填入输入框
				// Example: a requested 25 with no 25元 radio lands here. The TextWatcher is not
				// attached yet, so this setText triggers nothing, which is why selectedAmount and
				// the rate text are set directly below.
				amountInput.setText(String.valueOf(PathConfig.requestedAmount));
				selectedAmount = String.valueOf(PathConfig.requestedAmount);
				rateView.setText(buildRateText());
			}
	   }
		
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		amountRadio1.setOnClickListener(radioClickListener);
		amountRadio2.setOnClickListener(radioClickListener);
		amountRadio3.setOnClickListener(radioClickListener);
		amountRadio4.setOnClickListener(radioClickListener);
		amountRadio5.setOnClickListener(radioClickListener);
		amountRadio6.setOnClickListener(radioClickListener);
		amountRadio7.setOnClickListener(radioClickListener);
		amountRadio8.setOnClickListener(radioClickListener);
		amountRadio9.setOnClickListener(radioClickListener);
		amountRadio10.setOnClickListener(radioClickListener);
		amountRadio11.setOnClickListener(radioClickListener);
		amountRadio12.setOnClickListener(radioClickListener);
		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String amount = amountInput.getText().toString();
				// A leading zero empties the field, and that setText runs this method again with
				// an empty string, which parses to 0. Example: typing "05" ends with an empty box
				// and selectedAmount "0".
				if (amount.startsWith("0")) {
					amountInput.setText("");
				} else {
					resetRadios(false);// 关闭所有单选框
					int money = 0;
					try {
						// Empty text, or a number too large for int, throws here and leaves money
						// at 0, which the pay button rejects.
						money = Integer.parseInt(amount);
					} catch (Exception e) {

					}
					selectedAmount = String.valueOf(money);
					rateView.setText(buildRateText());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(payButton)) {
			amountInput.clearFocus();// 取消焦点
			// "0" is the only value rejected here. It covers no selection, empty input and
			// unparsable input alike.
			if ("0".equals(selectedAmount)) {
				showToast("请输入有效金额（1-99999）！");
			} else {//进行支付
				// Example: selectedAmount "30" at a rate of 1.5 gives (int) 45.0, so "45" followed
				// by the currency unit; the cast truncates any fraction.
				String subjectTip = new StringBuilder(String.valueOf(
						(int) (Float.parseFloat(selectedAmount) * UserSession
								.getRateConfig().getRate()))).append(UserSession.getRateConfig()
						.getCurrencyUnit()).toString();
				showAlertDialog(true, 0, "确认您的购买",
						getResources().getString(ResourceIds.string.pay_card_confirm,selectedAmount,subjectTip),
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startPay();// 调用充值接口
							}
						}, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			}
		}
	}

	/**
	 * takeGameOrder is evaluated as an argument to payNet, so each pay attempt consumes one queued
	 * order, even if the request then fails.
	 */
	private void startPay() {
		showProgress("支付请求中...");
		String subject = new StringBuilder(String.valueOf(
				(int) (Float.parseFloat(selectedAmount) * UserSession
						.getRateConfig().getRate()))).append(UserSession.getRateConfig().getCurrencyUnit())
				.toString();
		AccountApi.payNet(this, UserSession.getAccount().getUserId(), UserSession.getAccount()//uin
				.getSessionId(),//sessionid
				netType, subject, String.valueOf(UserSession
						.getServer().getId()), selectedAmount, "", "",
				PayCenterActivity.takeGameOrder(),//游戏提供的自定义字段，即游戏定单号
				new LoginCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						dismissProgress();
						// Only a PayResponse leads onward; any other response just closes the
						// progress dialog.
						if (response instanceof PayResponse) {
							PayResponse pay = (PayResponse) response;
							// 启动充值页面
							Intent urlIntent = new Intent();
							urlIntent.putExtra("url", pay.getUrl());
							urlIntent.putExtra("param", pay.getParam());
							urlIntent.putExtra("callback", pay.getCallback());
							urlIntent.putExtra("orderno", pay.getOrderNo());
							urlIntent.putExtra("method", pay.getMethod());
							if(PayType.alipay.equals(netType)){
								urlIntent.setClass(PayNetActivity.this, AliPayActivity.class);
								startActivity(urlIntent);
							}else if(PayType.tenpay.equals(netType)){
								urlIntent.setClass(PayNetActivity.this, TenpayActivity.class);
								startActivity(urlIntent);
							}else if(PayType.unionpay.equals(netType)){
								Logger.debug(TAG, "unionpay="+pay.getOrderNo());
								// UnionPay receives only the order number from the response, plus
								// a fixed mode string. This screen reads the outcome from the
								// pay_result extra in onActivityResult.
								UPPayAssistEx.startPayByJAR(PayNetActivity.this, PayActivity.class, null, null, pay.getOrderNo(), "00");
							}
						}
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						dismissProgress();

						// This error code's message is a format template, filled with the
						// channel's display name; every other code goes to showError.
						if (ErrorCodes.PAY_REQUEST_FAILED == errorCode) {// 充值请求失败，需要拼支付类型
							showToast(String.format(
									ErrorCodes.getMessage(ErrorCodes.PAY_REQUEST_FAILED), PayType.getDisplayName(netType)));
						} else
							showError(errorCode);
					}
				});
	}

	/**
	 * 重置所有单选框，#1单选框可以被首次请求被选中。
	 */
	private void resetRadios(boolean checkFirst) {
		// checkFirst decides only radio 1; radios 2 to 12 are always unchecked.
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
		amountRadio9.setChecked(false);
		amountRadio10.setChecked(false);
		amountRadio11.setChecked(false);
		amountRadio12.setChecked(false);
	}

	private void selectAmount(RadioButton checkRb) {
		// Example: the label "30元" splits to ["30"], giving "30"; a label of just 元 splits to an
		// empty array and gives "0". Only the text before the first 元 is kept and it is not
		// validated, so labels must start with an integer for buildRateText's parseInt to succeed.
		String[] strs = checkRb.getText().toString().split("元");
		if (strs != null && strs.length > 0) {
			selectedAmount = strs[0];
		} else {
			selectedAmount = "0";
		}
		Logger.debug(TAG, "选择金额=" + selectedAmount);
		rateView.setText(buildRateText());
	}

	/**
	 * 解析按钮金额值
	 * @param radioButton 需要解析的按钮（图标）
	 * @return 按钮上的金额，解析失败为 0
	 */
	private int parseAmount(RadioButton radioButton) {
	   // Every "元" is removed before parsing. A label that fails to parse returns 0, so it never
	   // matches a positive PathConfig.requestedAmount.
	   String label=radioButton.getText().toString();
	   int amount=0;
	   try {
		  amount=  Integer.parseInt(label.replace("元", ""));
	   } catch (Exception e) {
		   Logger.debug(TAG, "按钮获取金额失败。");
	   }
	   return amount;
	}
	
	/**
	 * 构造汇率文本，兑换数额以红色显示
	 * @return 汇率文本
	 */
	private Spannable buildRateText() {
		// Example: selectedAmount "30" at rate 10 gives coinAmount "300". The red span covers the
		// first place that digit string appears in the formatted message.
		String coinAmount = String.valueOf((int) (Integer.parseInt(selectedAmount) * UserSession
				.getRateConfig().getRate()));
		String message = getResources().getString(ResourceIds.string.rate_message,selectedAmount, coinAmount,
				UserSession.getRateConfig().getCurrencyUnit());
		int start = message.indexOf(coinAmount);
		Spannable rateSp = new SpannableString(message);
		rateSp.setSpan(new ForegroundColorSpan(Color.RED), start,
				start + coinAmount.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return rateSp;
	}

	/**
	 * Touches that no child view consumed reach here, so tapping empty screen space closes the
	 * keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideKeyboard();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A dialog appears only for a non-null result intent. Matching ignores case, and a value
		// other than success, fail or cancel leaves the message empty.
		if(data != null){
		String payResult=data.getExtras().getString("pay_result");
		String msg="";
		if(payResult.equalsIgnoreCase("success")){
			msg = "支付成功！";
		}else if(payResult.equalsIgnoreCase("fail")){
			msg = "支付失败！";
		}else if(payResult.equalsIgnoreCase("cancel")){
			msg = "用户取消了支付";
		}
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");  
		builder.setMessage(msg);   
		builder.setInverseBackgroundForced(true); 
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {                                           
		@Override  
		public void onClick(DialogInterface dialog, int which) {    
           	dialog.dismiss();   
	       }
		});   
		
		builder.create().show();  
		}
	}
	
}
