/*
 * A hit in memory or on disk is returned at once and the callback is not used. On a miss the
 * method returns null and cb is called later only if the download and decode succeed, so callers
 * must handle both a direct bitmap and a later callback. The view and id given are carried through
 * to the callback unchanged.
 */
package com.cw.platform.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cw.platform.callback.ImageLoadCallback;
import com.cw.platform.core.AccountApi;
import com.cw.platform.core.AvatarStore;
import com.cw.platform.util.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存：先取内存，再取本地保存的头像，都没有时后台下载，完成后在主线程回调
 */
public class ImageCache {
    private static final String TAG = ImageCache.class.getSimpleName();

    private static ImageCache instance;

    /**
     * Synchronized because download threads write while the UI thread reads; entries stay until
     * clearCache.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    private ImageCache() {
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * 清除内存缓存
     */
    public void clearCache() {
        cache.clear();
    }

    /**
     * 有缓存时直接返回图片；否则返回 null，下载完成后回调 cb
     */
    public Bitmap loadImage(final ImageView view, final String url, final long id, final boolean useDisk,
                            final ImageLoadCallback cb) {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        if (useDisk) {
            // The disk read runs on the calling thread.
            bitmap = new AvatarStore().load(url);
            if (bitmap != null) {
                cache.put(url, bitmap);
                return bitmap;
            }
        }

        // Each miss starts its own thread; requests for a url already being downloaded are not
        // merged.
        new Thread() {
            @Override
            public void run() {
                try {
                    // A null body makes AccountApi.post send a plain GET.
                    byte[] data = AccountApi.post(url, null, null);
                    final Bitmap loaded = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // Undecodable data ends the thread after logging, as does an IOException, and
                    // cb is not called in either case.
                    if (loaded == null) {
                        Logger.e(TAG, "图片解码失败 " + url);
                        return;
                    }
                    cache.put(url, loaded);
                    if (useDisk) {
                        new AvatarStore().save(loaded, url);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onImageLoaded(loaded, view, id);
                        }
                    });
                } catch (IOException e) {
                    Logger.e(TAG, "图片下载失败 " + url + " " + e);
                }
            }
        }.start();
        return null;
    }
}
