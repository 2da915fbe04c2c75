/*
 * Base for SDK screens: onCreate loads ResourceIds when its load count is still zero and registers
 * the screen with ActivityHelper, and onDestroy unregisters it. The toast, progress and alert
 * helpers post their work through runOnUiThread, which is why callbacks running on worker threads
 * can call them directly. The navigation helpers wrap startActivity, and onCreateDialog turns a
 * showDialog id into an alert showing the ErrorCodes text for that id.
 */
package com.cw.platform.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;

/**
 * SDK 界面基类。提示、进度框和对话框的方法可在任意线程调用，自行转到界面线程执行。
 */
public class BaseActivity extends Activity {

    /**
     * One dialog per screen, created on first use and then reused; only the UI thread touches it,
     * since both helpers go through runOnUiThread.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ResourceIds.state.loadCount == 0) {
            ResourceIds.init(this);
        }
        ActivityHelper.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityHelper.removeActivity(this);
        super.onDestroy();
    }

    public void showProgress(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress == null) {
                    progress = new ProgressDialog(BaseActivity.this);
                    // Not cancelable, so back cannot close it; every showProgress needs a matching
                    // dismissProgress.
                    progress.setCancelable(false);
                }
                // A null or empty message falls back to the generic processing text.
                progress.setMessage(StringUtils.isEmpty(message) ? "正在处理..." : message);
                progress.show();
            }
        });
    }

    protected void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog exists yet or it is already hidden, so it may be
                // called more than once.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Unlike the other helpers this does not switch threads, and nothing happens when no view has
     * focus.
     */
    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showError(int errorCode) {
        // Shows only the ErrorCodes text for the code, as a short toast.
        showToast(ErrorCodes.getMessage(errorCode));
    }

    /**
     * 提示对话框。negative 为空时只有一个按钮。
     */
    public void showAlertDialog(final boolean cancelable, final int icon, final String title, final String message,
                                final String positive, final DialogInterface.OnClickListener positiveListener,
                                final String negative, final DialogInterface.OnClickListener negativeListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this).setIcon(icon)
                        .setTitle(title).setMessage(message).setCancelable(cancelable)
                        .setPositiveButton(positive, positiveListener);
                if (!StringUtils.isEmpty(negative)) {
                    builder.setNegativeButton(negative, negativeListener);
                }
                builder.create().show();
            }
        });
    }

    public void openActivity(Context ctx, Class<?> target) {
        openActivity(ctx, target, null);
    }

    /**
     * ctx sets the Intent's component, but the start always runs from this activity; null extras
     * add nothing.
     */
    public void openActivity(Context ctx, Class<?> target, Bundle extras) {
        Intent intent = new Intent(ctx, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * 打开另一界面并关闭本界面
     */
    public void jumpTo(Context ctx, Class<?> target) {
        openActivity(ctx, target);
        // finish() comes after startActivity so the next screen is already requested when this one
        // closes.
        finish();
    }

    /**
     * showDialog(错误码) 的对话框：显示该错误码的提示
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The dialog id is read as an error code; the single confirm button has no listener and
        // only closes the dialog.
        return new AlertDialog.Builder(this).setTitle("提示").setMessage(ErrorCodes.getMessage(id))
                .setPositiveButton("确定", null).create();
    }
}
