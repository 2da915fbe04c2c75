/*
 * Entry screen of the recharge flow. It checks for a session, then copies the launching intent's
 * server id, requested amount and custom order field into shared static state: the UserSession
 * server, PathConfig.requestedAmount, and PathConfig.orderList or currentOrder. It then shows a
 * grid of six payment options. Tapping an option opens PayCardActivity for the four card types or
 * PayNetActivity for the online types, passing the chosen PayType. Those screens read the shared
 * state later and call takeGameOrder to consume the next order number, so the values stored here
 * must be in place before a pay screen opens.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cw.platform.adapter.ToolAdapter;
import com.cw.platform.core.UserSession;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.model.PayType;
import com.cw.platform.model.ToolItem;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.util.PathConfig;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值中心，包括移动卡、联通卡、电信卡、骏网一卡通，以及充值网络现金。
 */
public class PayCenterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 用户选择的游戏区服信息。
	 */
	public static final String SERVER_ID_EXTRA = "server_id";

	/**
	 * 自定义业务信息字段（游戏定单号）
	 */
	public static final String CUSTOM_INFO_EXTRA = "custom_info";
	
	/**
	 * 充值金额
	 */
	public static final String CHARGE_EXTRA = "charge";
	
	protected static final String TAG = PayCenterActivity.class.getSimpleName();

	public static final Integer[] CHARGE_AMOUNTS_FULL = { 10, 30, 50, 100, 500 };
	
	public static final Integer[] CHARGE_AMOUNTS_MID = { 30, 50, 100, 500 };
	
	public static final Integer[] CHARGE_AMOUNTS_SHORT = { 50, 100 };

	/**
	 * 各充值类目的名称
	 */
	public static String[] CARD_NAMES = { "移动充值卡", "联通充值卡", "电信充值卡", "骏网一卡通", "支付宝", "财付通" };

	/**
	 * 返回按钮
	 */
	private Button backButton;

	/**
	 * 充值记录按钮
	 */
	private Button recordButton;

	/**
	 * 充值中心的网格视图
	 */
	private GridView gridView;

	/**
	 * 充值中心的工具栏目
	 */
	private List<ToolItem> tools;

	/**
	 * 充值中心的工具按钮适配器
	 */
	private ToolAdapter toolAdapter;

	/**
	 * 充值中心的各充值类目的图标
	 */
	public int[] toolIcons = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A missing session id only shows the alert; the setup below still runs, and the activity
		// closes once the user confirms.
		if (StringUtils.isEmpty(UserSession.getAccount().getSessionId())) {
			showAlertDialog(false, 0, "提示", "请先登录账号再操作.", "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, "", null);
		}
		setContentView(ResourceIds.layout.pay_center);
		initViews();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		((TextView) findViewById(ResourceIds.id.title_text)).setText("充值中心");
		backButton = (Button) findViewById(ResourceIds.id.left_button);
		recordButton = (Button) findViewById(ResourceIds.id.right_button);
		gridView = (GridView) findViewById(ResourceIds.id.pay_grid);
		backButton.setText("返回游戏");
		recordButton.setText("充值记录");
		backButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
	}

	/**
	 * 初始化充值中心各种可充值项目
	 */
	private void initData() {

		if (getIntent() != null) {
			// 所选择的游戏区服
			int serverId = getIntent().getIntExtra(SERVER_ID_EXTRA, -1000);
			// -1000 is the default that marks a missing server id. As with the login check, the
			// dialog is shown but setup continues, and the value is still cached below.
			if (-1000 == serverId) {
				showAlertDialog(false, 0, "提示", "服务器数据有误.", "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, "", null);
			}
			//充值金额
			PathConfig.requestedAmount = getIntent().getIntExtra(CHARGE_EXTRA, 0);
			// Negative amounts are normalised to 0, which PayNetActivity reads as no requested
			// amount and answers by keeping its first radio selected.
			if(PathConfig.requestedAmount<=0){
				PathConfig.requestedAmount=0;
			}
			// 缓存到全局
			UserSession.getServer().setId(serverId);

			// 进行订单解析
			String customStr = getIntent().getStringExtra(CUSTOM_INFO_EXTRA);
			// Order parsing only happens when an intent exists; otherwise PathConfig keeps
			// whatever orders it held before.
			parseCustomInfo(customStr);
		}

		//充值项点击图标
		toolIcons = new int[] { 
				ResourceIds.drawable.icon_cmcc, // 移动充值卡
				ResourceIds.drawable.icon_cucc, // 联通充值卡
				ResourceIds.drawable.icon_ctcc, // 电信充值卡
				ResourceIds.drawable.icon_jcard, // 骏网一卡通
				ResourceIds.drawable.icon_alipay, // 支付宝
				ResourceIds.drawable.icon_tenpay };// 财付通

		tools = new ArrayList<ToolItem>();
		// The loop is bounded by CARD_NAMES, so toolIcons needs at least as many entries.
		for (int i = 0; i < CARD_NAMES.length; i++) {
			ToolItem tool = new ToolItem();
			tool.setIcon(toolIcons[i]);// 设置工具栏目的按钮图标
			tool.setName(CARD_NAMES[i]);// 设置工具栏目的名称
			tools.add(tool);
		}
		toolAdapter = new ToolAdapter(this, tools);
		gridView.setAdapter(toolAdapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent payIntent = new Intent();
		// Positions follow the order of CARD_NAMES. Card types go to PayCardActivity under
		// EXTRA_CARD_TYPE; online types go to PayNetActivity under EXTRA_NET_TYPE.
		switch (position) {
		case 0:
			payIntent.putExtra(PayCardActivity.EXTRA_CARD_TYPE,
					PayType.cmcc);// 移动
			payIntent.setClass(PayCenterActivity.this,
					PayCardActivity.class);
			break;

		case 1:
			payIntent.putExtra(PayCardActivity.EXTRA_CARD_TYPE,
					PayType.cucc);// 联通
			payIntent.setClass(PayCenterActivity.this,
					PayCardActivity.class);
			break;

		case 2:
			payIntent.putExtra(PayCardActivity.EXTRA_CARD_TYPE,
					PayType.ctcc);// 电信
			payIntent.setClass(PayCenterActivity.this,
					PayCardActivity.class);
			break;

		case 3:
			payIntent.putExtra(PayCardActivity.EXTRA_CARD_TYPE,
					PayType.jcard);// 骏网一卡通
			payIntent.setClass(PayCenterActivity.this,
					PayCardActivity.class);
			break;

		case 4:
			payIntent.putExtra(PayNetActivity.EXTRA_NET_TYPE, PayType.alipay);// 支付宝
			payIntent.setClass(PayCenterActivity.this, PayNetActivity.class);
			break;

		case 5:
			payIntent.putExtra(PayNetActivity.EXTRA_NET_TYPE,
					PayType.tenpay);// 财付通
			payIntent.setClass(PayCenterActivity.this, PayNetActivity.class);
			break;

		case 6:
			payIntent.putExtra(PayNetActivity.EXTRA_NET_TYPE,
					PayType.unionpay);// 银联
			payIntent.setClass(PayCenterActivity.this, PayNetActivity.class);
			break;
		default:
			break;
		}
		startActivity(payIntent);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(recordButton)) {
			startActivity(new Intent(this, PayRecordActivity.class));
		}
	}

	/**
	 * 为游戏取出其指定的充值订单透传字段，并通知支付监听器。
	 * 
	 * @return 游戏厂商指定的自定义交易号。
	 */
	public static String takeGameOrder() {
		// When orders remain, the first is removed and becomes currentOrder. Otherwise
		// currentOrder keeps its previous value. Example: a list [A1, B2] returns A1 now and B2 on
		// the next call, then B2 again on every later call.
		if (PathConfig.orderList != null//自定义字段单不为空
				&& !PathConfig.orderList.isEmpty()) {
			PathConfig.currentOrder = PathConfig.orderList.remove(0);
			Logger.debug(TAG, "获得游戏定单="+PathConfig.currentOrder);
		}
		// The registered pay listener is told the order on every call, even when no new order was
		// taken from the list.
		if(CwPlatform.getInstance().getPayListener() !=null){
			CwPlatform.getInstance().getPayListener().callback(PathConfig.currentOrder);
		}
		return PathConfig.currentOrder;
	}

	/**
	 * 解析充值透传自定义参数字段：JSON 中 custominfo 字段为逗号分隔的多个游戏定单号，
	 * 不是 JSON 时整体作为一个定单号。
	 * 
	 * @param customStr
	 *            充值自定义参数字段
	 */
	private void parseCustomInfo(String customStr) {
		if (!StringUtils.isEmpty(customStr)) {
			try {
				// Example: {"custominfo":"A1,B2"} gives orderList [A1, B2]. Any JSONException,
				// including valid JSON without a custominfo key, falls to the catch. The catch
				// stores the whole string as currentOrder and leaves orderList as it was.
				JSONObject customJson = new JSONObject(customStr);
				String orderStr=customJson.getString("custominfo");
				String[] orders = orderStr.split(",");
				// A fresh list replaces any earlier one, so orders left over from a previous
				// launch are dropped.
				PathConfig.orderList = new ArrayList<String>();
				PathConfig.orderList.addAll(Arrays.asList(orders));
				Logger.debug(TAG, "定单个数="+PathConfig.orderList.size());
			} catch (JSONException e) {
				Logger.debug(TAG, "充值自定义字段="+customStr);
				PathConfig.currentOrder = customStr;// 不是 JSON 时，整体作为定单号
			}
		}
	}
}
