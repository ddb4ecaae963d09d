/*
 * Stores remembered accounts in one SQLite table keyed by name, and stamps each row with the time
 * of its last write. Every static method reaches the database through one lazily created helper
 * built on the application context, so callers may pass any Context. Listing orders rows newest
 * first, and both saveUser and updateUser refresh the timestamp, which is what moves an account to
 * the top of the list.
 */
package com.weldeno.moduel.init;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldeno.internal.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的已登录账号，最近登录的在前
 */
public class UserDBHelper extends SQLiteOpenHelper {

    private static final String TABLE = "ch_user";
    private static UserDBHelper instance;

    private UserDBHelper(Context context) {
        super(context.getApplicationContext(), "ch_user.db", null, 1);
    }

    /**
     * Synchronized so concurrent first calls create only one helper; getWritableDatabase is called
     * again on every access.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (instance == null) {
            instance = new UserDBHelper(context);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, which is what lets saveUser replace an existing row instead of
        // adding a second one for the same account.
        db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, passwd TEXT, token TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static List<UserInfo> getUserList(Context context) {
        List<UserInfo> list = new ArrayList<>();
        Cursor cursor = db(context).query(TABLE, null, null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static UserInfo getUser(Context context, String userName) {
        // String.valueOf turns a null name into the text "null", so the bind argument is never
        // null.
        Cursor cursor = db(context).query(TABLE, null, "name = ?", new String[]{String.valueOf(userName)}, null, null, null);
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 新增或覆盖账号，并设为最近登录
     */
    public static void saveUser(Context context, UserInfo info) {
        // CONFLICT_REPLACE removes the row with the same name and inserts the new one, so saving a
        // known account overwrites its password and token.
        db(context).insertWithOnConflict(TABLE, null, values(info), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 更新已有账号的密码和自动登录token，并设为最近登录
     */
    public static int updateUser(Context context, UserInfo info) {
        // Returns the number of rows changed: 1 for a stored name, and 0 when the account is not
        // in the table, in which case nothing is inserted.
        return db(context).update(TABLE, values(info), "name = ?", new String[]{info.userName});
    }

    public static void deleteUser(Context context, String userName) {
        db(context).delete(TABLE, "name = ?", new String[]{userName});
    }

    private static ContentValues values(UserInfo info) {
        ContentValues values = new ContentValues();
        values.put("name", info.userName);
        values.put("passwd", info.passwd);
        values.put("token", info.autoToken);
        // The timestamp is set on every write, and it drives the time DESC order in getUserList.
        values.put("time", System.currentTimeMillis());
        return values;
    }

    private static UserInfo read(Cursor cursor) {
        UserInfo info = new UserInfo();
        info.userName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        info.passwd = cursor.getString(cursor.getColumnIndexOrThrow("passwd"));
        info.autoToken = cursor.getString(cursor.getColumnIndexOrThrow("token"));
        return info;
    }
}
