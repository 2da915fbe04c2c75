/*
 * Same setup as BaseActivity for tab-hosting screens: it loads ResourceIds if none are loaded yet
 * and stays registered with ActivityHelper while alive, but has none of the dialog or toast
 * helpers.
 */
package com.cw.platform.base;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.cw.platform.util.ResourceIds;

/**
 * 承载多个子界面（标签页）的界面基类
 */
public class BaseActivity2 extends ActivityGroup {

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
}
