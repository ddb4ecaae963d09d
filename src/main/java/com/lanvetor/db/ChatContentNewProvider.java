/*
 * Serves the shared NewChatTableV3 through the parent's query, insert, bulkInsert, delete and
 * update, which all resolve the table with this getType. init checks sqlite_master for the table,
 * and addMessageInfo registers it when it is created later.
 */
package com.lanvetor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有频道合用的消息表 NewChatTableV3。URI：content://包名.ChatContentNewProvider/NewChatTableV3/频道id/类型/房间id；
 * 插入时按路径填上该频道旧表名 oldTableNameMd5
 */
public class ChatContentNewProvider extends ChatContentProvider {
    public static final String AUTOHORITY = "ChatContentNewProvider";
    /**
     * Kept separate from ChannelContentProvider's list, so registering a name here does not expose
     * the Channel table.
     */
    private static final List<String> tableNames = new ArrayList<String>();

    public static void init(Context context) {
        mContext = context;
        db = DBManager.getInstance().getDatabase();
        tableNames.clear();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{"NewChatTableV3"});
            while (cursor != null && cursor.moveToNext()) {
                tableNames.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void addMessageInfo(String tableName) {
        if (!tableNames.contains(tableName)) {
            tableNames.add(tableName);
        }
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return !segments.isEmpty() && tableNames.contains(segments.get(0)) ? segments.get(0) : null;
    }

    @Override
    protected ContentValues withTable(Uri uri, ContentValues values) {
        List<String> segments = uri.getPathSegments();
        // For NewChatTableV3/abc/2/room the column becomes getChatNameMd5("abc", 2). Fewer than
        // three segments, or a value already set, leaves it alone. A non-numeric type segment
        // throws NumberFormatException out of insert.
        if (segments.size() >= 3 && !values.containsKey("oldTableNameMd5")) {
            // Copied so the caller's ContentValues is not changed.
            values = new ContentValues(values);
            values.put("oldTableNameMd5", TableHelper.getChatNameMd5(segments.get(1), Integer.parseInt(segments.get(2))));
        }
        return values;
    }
}
