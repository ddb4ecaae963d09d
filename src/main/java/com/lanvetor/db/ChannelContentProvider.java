package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel 表。URI 的第一段是表名：content://包名.ChannelContentProvider/Channel[/频道id/类型/房间id]
 */
public class ChannelContentProvider extends ContentProvider {
    public static final String AUTOHORITY = "ChannelContentProvider";
    private static SQLiteDatabase db;
    private static final List<String> tableNames = new ArrayList<String>();
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
        db = DBManager.getInstance().getDatabase();
        tableNames.clear();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{"Channel"});
            while (cursor != null && cursor.moveToNext()) {
                tableNames.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void addChanneleInfo(String tableName) {
        if (!tableNames.contains(tableName)) {
            tableNames.add(tableName);
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return !segments.isEmpty() && tableNames.contains(segments.get(0)) ? segments.get(0) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getType(uri);
        return table == null ? null : db.query(table, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getType(uri);
        if (table != null) {
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getType(uri);
        int count = table == null ? 0 : db.delete(table, selection, selectionArgs);
        if (count > 0) {
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = getType(uri);
        int count = table == null ? 0 : db.update(table, values, selection, selectionArgs);
        if (count > 0) {
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
