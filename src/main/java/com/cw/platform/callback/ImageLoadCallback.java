/*
 * Main-thread callback carrying a downloaded bitmap plus the requester's view and id.
 */
package com.cw.platform.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片异步加载完成回调
 */
public interface ImageLoadCallback {
    void onImageLoaded(Bitmap imageBitmap, ImageView imageView, long id);
}
