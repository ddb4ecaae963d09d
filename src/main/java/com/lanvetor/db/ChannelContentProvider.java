/*
 * Serves the Channel table through the query, delete and update of ChatContentProvider. init
 * records the table only if sqlite_master already lists it. getType accepts a URI only when its
 * first path segment is a registered table.
 */
package com.lanvetor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel 表。URI 的第一段是表名：content://包名.ChannelContentProvider/Channel[/频道id/类型/房间id]；
 * 查询、删除和更新与 ChatContentProvider 相同，插入时按主键替换
 */
public class ChannelContentProvider extends ChatContentProvider {
    public static final String AUTOHORITY = "ChannelContentProvider";
    private static final List<String> tableNames = new ArrayList<String>();

    public static void init(Context context) {
        // mContext and db are the parent's static fields, so this call also replaces them for
        // every provider class.
        mContext = context;
        db = DBManager.getInstance().getDatabase();
        // Cleared first so repeated init calls do not stack duplicate names.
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
        // Registers a table created after init; a name already present is ignored.
        if (!tableNames.contains(tableName)) {
            tableNames.add(tableName);
        }
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Unlike the parent, this never creates a table; an unregistered or empty path gives null,
        // and insert then writes nothing.
        return !segments.isEmpty() && tableNames.contains(segments.get(0)) ? segments.get(0) : null;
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
}
