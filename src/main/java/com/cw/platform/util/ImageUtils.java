/*
 * Bitmap helpers: one draws a copy of an image clipped to rounded corners, one encodes a bitmap to
 * bytes in a given format, and one asks the system crop screen for a 96 by 96 square. Each method
 * stands alone and keeps no state.
 */
package com.cw.platform.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理：圆角、压缩、裁剪
 */
public class ImageUtils {

    /**
     * 生成圆角图片
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        // ARGB_8888 keeps an alpha channel, so the cut corners can stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The rounded rectangle acts as a mask; its color does not show in the result, it only
        // marks where pixels exist.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN draws the source only where the mask already has pixels, so the corners outside
        // the rounded rect stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 按指定格式压缩为字节（质量 90）
     */
    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 affects lossy formats such as JPEG; PNG ignores it.
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /**
     * 打开系统裁剪，裁成 96x96，结果以 data 返回
     */
    public static void startCrop(Uri uri, int requestCode, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 96);
        intent.putExtra("outputY", 96);
        // return-data asks for the cropped bitmap in the result Intent's data extra rather than a
        // file.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }
}
