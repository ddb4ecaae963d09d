/*
 * Maps UserInfo objects to and from rows of the user table. getContentValues fills every column
 * but dataVersion, turning the extra object into JSON. wrap reads the same columns back from a
 * cursor and parses the JSON again. A malformed extra gives null rather than a failed row.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.google.gson.Gson;

/**
 * User 表的列，以及 UserInfo 和行之间的转换（extra 存 UserExtraInfo 的 JSON）
 */
public class UserColumns {
    /**
     * One shared Gson instance serves both directions.
     */
    private static final Gson GSON = new Gson();
    private static final String[] COLUMNS = {"dataVersion", "userId", "userName", "allianceId", "allianceShortName",
            "extra", "allianceRank", "serverId", "headPicUrl", "cityLevel", "lordLevel", "lastUpdateTime",
            "userLanguage", "destroyed"};

    public static String[] getColumns() {
        return COLUMNS.clone();
    }

    /**
     * dataVersion is listed in COLUMNS but never put here, so these values leave that column as
     * the table or caller sets it.
     */
    public static ContentValues getContentValues(UserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put("userId", userInfo.getUserId());
        values.put("userName", userInfo.getUserName());
        values.put("allianceId", userInfo.getAllianceId());
        values.put("allianceShortName", userInfo.getAllianceName());
        // A null extra is stored as SQL NULL, not as the JSON text "null", so wrap reads it back
        // as null.
        values.put("extra", userInfo.getExtra() == null ? null : GSON.toJson(userInfo.getExtra()));
        values.put("allianceRank", userInfo.getAllianceRank());
        values.put("serverId", userInfo.getServerId());
        values.put("headPicUrl", userInfo.getPhotoUrl());
        values.put("cityLevel", userInfo.getCityLevel());
        values.put("lordLevel", userInfo.getLordLevel());
        values.put("lastUpdateTime", userInfo.getLastUpdateTime());
        values.put("userLanguage", userInfo.getUserLanguage());
        values.put("destroyed", userInfo.getDestroyed());
        return values;
    }

    /**
     * The cursor must already sit on a row and include every column read below; each value is
     * looked up by column name, so the projection's order does not matter.
     */
    public static UserInfo wrap(Cursor cursor) {
        UserInfo userInfo = new UserInfo(cursor.getString(cursor.getColumnIndex("userId")));
        userInfo.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        userInfo.setAllianceId(cursor.getString(cursor.getColumnIndex("allianceId")));
        userInfo.setAllianceName(cursor.getString(cursor.getColumnIndex("allianceShortName")));
        String extra = cursor.getString(cursor.getColumnIndex("extra"));
        try {
            // Parse failures are swallowed so that one corrupt extra string still yields the rest
            // of the user's fields.
            userInfo.setExtra(extra == null ? null : GSON.fromJson(extra, UserExtraInfo.class));
        } catch (Exception e) {
            userInfo.setExtra(null);
        }
        userInfo.setAllianceRank(cursor.getInt(cursor.getColumnIndex("allianceRank")));
        userInfo.setServerId(cursor.getInt(cursor.getColumnIndex("serverId")));
        userInfo.setPhotoUrl(cursor.getString(cursor.getColumnIndex("headPicUrl")));
        userInfo.setCityLevel(cursor.getInt(cursor.getColumnIndex("cityLevel")));
        userInfo.setLordLevel(cursor.getInt(cursor.getColumnIndex("lordLevel")));
        userInfo.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("lastUpdateTime")));
        userInfo.setUserLanguage(cursor.getString(cursor.getColumnIndex("userLanguage")));
        userInfo.setDestroyed(cursor.getInt(cursor.getColumnIndex("destroyed")));
        return userInfo;
    }
}
