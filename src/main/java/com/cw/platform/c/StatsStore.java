/*
 * Keeps download progress in one SQLite table keyed by url, behind a single shared instance tied
 * to the application context. saveDownload updates the row for a url or inserts one when none
 * matched, and queryDownloads reads every row back into DownloadProgress objects, newest insert
 * first. The public methods lock the instance so writes from different threads do not interleave,
 * and getWritableDatabase opens or reopens the file whenever a method needs it.
 */
package com.cw.platform.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cw.platform.model.DownloadProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 的本地数据库，保存下载记录。用到时自动打开，close() 后再用会重新打开。
 */
public class StatsStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "cw_stats.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_DOWNLOAD = "download";

    /**
     * Replaced by getInstance whenever a caller's application context is a different object from
     * the stored one.
     */
    private static StatsStore instance;

    private final Context context;

    private StatsStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static synchronized StatsStore getInstance(Context ctx) {
        // Compared by identity with the application context, so every activity of the same app
        // shares one instance.
        if (instance == null || instance.context != ctx.getApplicationContext()) {
            instance = new StatsStore(ctx.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, so each url has at most one row; state stores the
        // DownloadProgress.State constant's name.
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (url TEXT PRIMARY KEY, id INTEGER, name TEXT, "
                + "state TEXT, current_size INTEGER, total_size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every saved download record and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
        onCreate(db);
    }

    /**
     * Opens or creates the database now instead of on first use.
     */
    public synchronized void open() {
        getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * 保存一条下载记录（按 url 更新，没有则新增）
     */
    public synchronized void saveDownload(DownloadProgress progress) {
        ContentValues values = new ContentValues();
        values.put("url", progress.getUrl());
        values.put("id", progress.getId());
        values.put("name", progress.getName());
        values.put("state", progress.getState().name());
        values.put("current_size", progress.getCurrentSize());
        values.put("total_size", progress.getTotalSize());
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed, and 0 means this url has no row yet. Example:
        // saving url X twice leaves one row holding the later state and sizes.
        if (db.update(TABLE_DOWNLOAD, values, "url=?", new String[]{progress.getUrl()}) == 0) {
            db.insert(TABLE_DOWNLOAD, null, values);
        }
    }

    /**
     * 全部下载记录，新加的在前
     */
    public synchronized List<DownloadProgress> queryDownloads() {
        List<DownloadProgress> list = new ArrayList<DownloadProgress>();
        Cursor cursor = getWritableDatabase().query(TABLE_DOWNLOAD,
                new String[]{"id", "url", "name", "state", "current_size", "total_size"},
                null, null, null, null, "rowid DESC");
        try {
            while (cursor.moveToNext()) {
                DownloadProgress progress = new DownloadProgress();
                // Indexes follow the projection above: 0 id, 1 url, 2 name, 3 state, 4
                // current_size, 5 total_size.
                progress.setId(cursor.getLong(0));
                progress.setUrl(cursor.getString(1));
                progress.setName(cursor.getString(2));
                // valueOf throws IllegalArgumentException for a stored name that matches no State
                // constant.
                progress.setState(DownloadProgress.State.valueOf(cursor.getString(3)));
                progress.setCurrentSize(cursor.getLong(4));
                progress.setTotalSize(cursor.getLong(5));
                list.add(progress);
            }
        } finally {
            // In finally, so the cursor is released even when a row fails to convert.
            cursor.close();
        }
        return list;
    }
}
