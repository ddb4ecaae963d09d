/*
 * Base provider: init stores the context and database in static fields that the subclasses share.
 * Every operation first resolves its table through getType, which subclasses override. Here
 * getType derives a per-channel table name and creates that table if it is missing, so even a
 * query or delete can create an empty table.
 */
package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * 每个频道一张的消息表 Chat_<md5>。URI：content://包名.ChatContentProvider/频道id/类型/房间id，
 * 表名由频道 id 和类型算出，第一次用到时建表
 */
public class ChatContentProvider extends ContentProvider {
    public static final String AUTOHORITY = "ChatContentProvider";
    /**
     * db starts null, so init must run before any operation.
     */
    protected static SQLiteDatabase db;
    protected static Context mContext;

    public static void init(Context context) {
        mContext = context;
        db = DBManager.getInstance().getDatabase();
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * 路径 频道id/类型/房间id 对应的表名；路径不对时为 null
     */
    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // The path needs channel id, type and room id; the room id is not read here.
        if (segments.size() < 3) {
            return null;
        }
        try {
            // A path of abc/2/room gives getChatNameMd5("abc", 2); a non-numeric type returns null
            // through the catch.
            String table = TableHelper.getChatNameMd5(segments.get(0), Integer.parseInt(segments.get(1)));
            if (table != null) {
                // Swaps the whole Chat_%chat_id% placeholder for the computed name; IF NOT EXISTS
                // makes repeat calls do nothing.
                db.execSQL(DBDefinition.CREATE_TABLE_CHAT.replace("Chat_%chat_id%", table));
            }
            return table;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    protected ContentValues withTable(Uri uri, ContentValues values) {
        return values;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getType(uri);
        Cursor cursor = table == null ? null : db.query(table, projection, selection, selectionArgs, null, null, sortOrder, null);
        if (cursor != null) {
            // Lets the cursor refresh on the notifyChange calls that writes make on the same URI.
            cursor.setNotificationUri(mContext.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getType(uri);
        if (table != null && values != null) {
            db.insert(table, null, withTable(uri, values));
            mContext.getContentResolver().notifyChange(uri, null);
        }
        // Returns the request URI, not a row URI, whether or not a row was written.
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The table is checked once up front; each value then goes through insert, so each row
        // still notifies observers.
        if (getType(uri) == null) {
            return 0;
        }
        int count = 0;
        // One transaction wraps all rows; an exception skips setTransactionSuccessful and rolls
        // back the whole batch.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (value != null) {
                    insert(uri, value);
                    // Counts every non-null value passed to insert, including rows db.insert
                    // rejected with -1.
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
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
