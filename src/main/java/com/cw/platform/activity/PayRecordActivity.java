/*
 * Fetches and lists the current account's top-up records. onCreate builds the screen in code,
 * opens a blocking progress dialog and calls AccountApi.getPayRecords with the user id and session
 * id from UserSession. The callback runs on a worker thread, so it closes the dialog through
 * BaseActivity's thread-switching helpers and moves the adapter change onto the UI thread itself.
 * On failure the dialog closes and a toast shows the text for the error code, while the list stays
 * blank and the empty text stays hidden.
 */
package com.cw.platform.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.callback.LoginCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.UserSession;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.model.PayRecordList;

/**
 * 充值记录，列出当前账号的充值订单。
 */
public class PayRecordActivity extends BaseActivity {

    /**
     * Gets its adapter only after a successful reply; until then it is empty and fills the area
     * under the title bar.
     */
    private ListView listView;

    /**
     * Starts GONE and becomes the list's empty view only on success, so the no-records text
     * appears for an empty result but not while loading or after a failure.
     */
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(buildViews());

        showProgress("正在获取充值记录...");
        // getAccount() is dereferenced directly, so this screen expects a logged-in account.
        AccountApi.getPayRecords(this, UserSession.getAccount().getUserId(), UserSession.getAccount().getSessionId(),
                new LoginCallback() {

                    @Override
                    public void onSuccess(final BaseResponse response) {
                        dismissProgress();
                        // A reply of any other type is ignored: the dialog is closed but the list
                        // gets no adapter.
                        if (response instanceof PayRecordList) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setAdapter(new ArrayAdapter<String>(PayRecordActivity.this,
                                            android.R.layout.simple_list_item_1,
                                            ((PayRecordList) response).getRecords()));
                                    // 记录取回之后才显示“暂无”提示
                                    listView.setEmptyView(emptyText);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismissProgress();
                        // The server's msg is dropped; the toast shows the ErrorCodes text for
                        // errorCode.
                        showError(errorCode);
                    }
                });
    }

    /**
     * 标题栏（返回按钮、标题）和记录列表
     */
    private View buildViews() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout titleBar = new RelativeLayout(this);
        Button backButton = new Button(this);
        backButton.setText("返回");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The back button sits at the left, vertically centred, while the title is centred in the
        // whole bar regardless of the button.
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(backButton, backParams);
        TextView titleText = new TextView(this);
        titleText.setText("充值记录");
        titleText.setTextSize(20);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleText, titleParams);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(this);
        // Height 0 with weight 1: the list and the empty text split the space below the title, and
        // once setEmptyView makes one of them GONE the other fills it.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        emptyText = new TextView(this);
        emptyText.setText("暂无充值记录.");
        emptyText.setTextColor(Color.GRAY);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setVisibility(View.GONE);
        root.addView(emptyText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }
}
