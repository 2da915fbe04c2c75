/*
 * Caches avatar bitmaps as PNG files in the configured image directory. The file name comes from
 * the avatar URL, so save and load for the same URL use the same file. Save errors are logged and
 * not rethrown.
 */
package com.cw.platform.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cw.platform.util.Logger;
import com.cw.platform.util.PathConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像的本地保存（图片目录下，文件名由地址生成）
 */
public class AvatarStore {
    private static final String TAG = AvatarStore.class.getSimpleName();

    public AvatarStore() {
    }

    /**
     * The directory is created first. If that fails, the stream constructor throws and the error
     * is only logged. The stream is closed in finally even when compress throws. The quality
     * argument has no effect on PNG output.
     */
    public void save(Bitmap bitmap, String url) {
        File dir = new File(PathConfig.imageDir);
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, fileName(url)));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, "保存头像失败 " + e);
        }
    }

    /**
     * 读取保存过的头像，没有时返回 null
     */
    public Bitmap load(String url) {
        File file = new File(PathConfig.imageDir, fileName(url));
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * A null URL becomes "null" through String.valueOf. toHexString prints the hash as unsigned,
     * so a hash of -1 gives "avatar_ffffffff.png".
     */
    private static String fileName(String url) {
        return "avatar_" + Integer.toHexString(String.valueOf(url).hashCode()) + ".png";
    }
}
