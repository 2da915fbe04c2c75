/*
 * Shows a paged list of recommended products in a full-screen ListView and can show a one-time
 * reminder to bind a phone. onCreate builds the view, then setupList registers for refresh events
 * and starts the first request. requestProducts asks AccountApi for currentPage and posts the
 * result to handler, which appends the items to products and either advances the page or hides the
 * load-more footer. The loading flag, shared by onClick, the failure callback and the handler,
 * stops the load-more button from starting a second request while one is running. onRefresh reacts
 * only to the tip_bind refresh type, and onDestroy unregisters the listener.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.cw.platform.adapter.ProductListAdapter;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.RefreshManager;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.view.RecommendView;
import com.cw.platform.model.App;
import com.cw.platform.model.Account;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.model.ProductList;
import com.cw.platform.core.UserSession;
import com.cw.platform.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品推介列表
 *
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener,
        RefreshManager.RefreshListener {
    private static final String TAG = RecommendActivity.class.getSimpleName();

    /**
     * Message codes handled by handler. The handler is also given to ProductListAdapter; every
     * code other than MSG_PRODUCTS only shows a toast or toggles the progress indicator.
     */
    public static final int MSG_PRODUCTS = 34;
    public static final int MSG_DOWNLOADING = 36;
    public static final int MSG_LOGIN_REQUIRED = 37;
    public static final int MSG_SHOW_TEXT = 38;
    public static final int MSG_SHOW_PROGRESS = 39;
    public static final int MSG_HIDE_PROGRESS = 40;

    private RecommendView view;
    private ListView recommendList;
    private ProductListAdapter adapter;
    private Button loadMoreButton;

    /**
     * Set only before the first request and cleared once applied, so pages loaded later keep the
     * current scroll position.
     */
    private boolean scrollToTop;   // 是否需要滚动到第一条
    /**
     * True while a load-more request is running. onClick sets it, and it is reset when the handler
     * processes a product list or when the request fails.
     */
    private boolean loading = false;

    /**
     * Page number sent with the next request, starting at 1. The handler advances it only after a
     * page arrives and more pages remain.
     */
    private volatile int currentPage = 1;
    /**
     * Items from every loaded page. The adapter is built on this same list, and each new page is
     * appended to it with addAll.
     */
    private List<App> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which is why the window flags
        // are set before the view is created.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        view = new RecommendView(this);
        setContentView(view);

        // Must run before setupList, which attaches the footer and the adapter to recommendList.
        bindListView();
        setupList();
    }

    /**
     * 绑定数据适配器
     */
    private void setupList() {
        RefreshManager.setListener(this);     // 刷新监听接口
        // If an adapter and a list already exist, the cached items are handed back to the adapter
        // and no request is made. Otherwise the footer, list and adapter are built and page
        // currentPage is fetched.
        if (adapter != null && products != null) {
            Logger.debug(TAG, "获取缓存内容推荐列表");
            adapter.setApps(products);
        } else {
            loadMoreButton = new Button(this);
            loadMoreButton.setText("加载更多...");
            loadMoreButton.setOnClickListener(this);
            // The footer is added before setAdapter, which older Android versions require for
            // ListView footers.
            recommendList.addFooterView(loadMoreButton); // 加一個LoadMore的按钮在末端
            // 初始状态为隐藏
            loadMoreButton.setVisibility(View.GONE);
            products = new ArrayList<App>();
            adapter = new ProductListAdapter(RecommendActivity.this, handler,
                    products);

            recommendList.setAdapter(adapter);
            scrollToTop = true; // 设置需要滚动到最顶部
            // This first request does not set loading, so the flag stays false until the user taps
            // load more.
            requestProducts();
        }
    }

    /**
     * 绑定推荐列表的listview
     */
    private void bindListView() {
        recommendList = view.getRecommendLv();
    }

    /**
     * 线程安全
     */
    private synchronized void requestProducts() {
        // Success hands the ProductList to handler, so list and adapter updates run on the
        // handler's thread. A response of any other type is dropped.
        AccountApi.getRecommendList(RecommendActivity.this, currentPage, new LoginCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response instanceof ProductList) {
                    ProductList products = (ProductList) response;

                    Message msg = handler.obtainMessage();
                    msg.obj = products;
                    msg.what = MSG_PRODUCTS;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Resets loading so the load-more button works again after a network error. The
                // dialog shown is the one registered under ErrorCodes.ERROR_NETWORK.
                loading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(ErrorCodes.ERROR_NETWORK);
                    }
                });
            }
        });
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * activity, which is the main thread. This lets handleMessage update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 数据返回
                case MSG_PRODUCTS:
                    ProductList products = (ProductList) msg.obj;
                    // A page with no app list leaves currentPage and the footer unchanged, but
                    // loading is still cleared below.
                    if (products.getApps() != null) {
                        RecommendActivity.this.products.addAll(products.getApps());
                        // setupList normally sets adapter; this branch rebuilds it around the same
                        // products list if it is missing.
                        if (adapter == null) {
                            adapter = new ProductListAdapter(RecommendActivity.this, handler,
                                    RecommendActivity.this.products);
                            recommendList.setAdapter(adapter);
                        } else {
                            adapter.setApps(RecommendActivity.this.products);
                        }
                        if (scrollToTop) {
                            recommendList.setSelection(0);
                            scrollToTop = false;
                        }
                        // For example, with a page count of 3, receiving page 1 moves currentPage
                        // to 2 and shows the button, and receiving page 3 matches the count and
                        // hides it. A single-page result (count 1, page 1) hides the button at
                        // once.
                        if (products.getPageCount() == currentPage) {
                            loadMoreButton.setVisibility(View.GONE);
                        } else {
                            currentPage++;
                            loadMoreButton.setVisibility(View.VISIBLE);
                        }
                    }
                    loading = false;
                    break;
                // 下载中
                case MSG_DOWNLOADING:
                    showToast("下载中...");
                    break;

                case MSG_LOGIN_REQUIRED:
                    showToast("请登录后下载.");
                    break;

                case MSG_SHOW_TEXT:
                    String text = (String) msg.obj;
                    showToast(text);
                    break;

                case MSG_SHOW_PROGRESS:
                    showProgress(null);
                    break;

                case MSG_HIDE_PROGRESS:
                    dismissProgress();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the footer button is handled. While loading is true a tap only shows a toast, so
        // quick repeated taps cannot request several pages at once.
        if (v.equals(loadMoreButton)) { // 防止快速点击翻页过多
            if (!loading) {
                loading = true;
                requestProducts();
            } else {
                showToast("加载中...");
            }
        }
    }

    /**
     * Shows the bind-phone dialog only when tip_bind_phone is false, the session account has no
     * bound phone, and its account type is chuangwan.
     */
    private void showBindPhoneTip() {
        // 是否已提醒绑定过
        boolean tipBind = SharedPrefs.getInstance(this).getBoolean("tip_bind_phone",
                new Boolean[]{false});
        // 如果未提醒且还未绑定手机且为平台账号登录
        if (!tipBind && !UserSession.getAccount().isPhoneBound()
                && Account.AccountType.chuangwan.equals(UserSession.getAccount().getAccountType())) {
            // The flag is written before the dialog opens, so dismissing it either way still
            // counts as reminded. RegisterActivity sets it back to false after a new registration.
            SharedPrefs.getInstance(this).putBoolean("tip_bind_phone", true);
            String tip = "你的账号尚未绑定手机,忘记密码或账号被盗时将无法通过手机找回密码.";
            showAlertDialog(false, 0, "注意", tip, "立即绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle pageBundle = new Bundle();
                            pageBundle.putInt("intent_page", 130);
                            openActivity(RecommendActivity.this,
                                    BindPhoneActivity.class, pageBundle);
                        }
                    }, "稍后绑定", new DialogInterface.OnClickListener() {

                        // The later-bind button only closes the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back event of a press acts (repeat count 0). It logs out through
        // PlatformActivity, closes the screen and consumes the key, so holding back does not
        // repeat the logout.
        if (KeyEvent.KEYCODE_BACK == keyCode
                && event.getRepeatCount() == 0) {
            PlatformActivity.logout(this);
            result = true;
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener set in setupList so refresh events no longer reach this activity
        // after it is destroyed.
        RefreshManager.setListener(null);
    }

    @Override
    public void onRefresh(RefreshManager.RefreshType refreshType) {
        // Every refresh type other than tip_bind is ignored.
        if (RefreshManager.RefreshType.tip_bind != refreshType) {
            return;
        }
        // showBindPhoneTip opens a dialog, so it is posted to the UI thread whatever thread
        // delivers the refresh.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBindPhoneTip();
            }
        });
    }
}
