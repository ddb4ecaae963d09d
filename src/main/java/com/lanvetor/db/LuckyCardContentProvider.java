/*
 * Serves the LuckyCard SQLite table through the ContentProvider query, insert, update and delete
 * calls. The static init call takes the database handle from DBManager and keeps it, with the
 * context, for all instances. init finds the LuckyCard table in sqlite_master and registers it in
 * a shared UriMatcher, and addLuckyCardInfo registers further table names. getType turns a URI
 * into one of those names, and each data method works on that table or does nothing when it is
 * null. Writes notify observers of the URI, and delete also drops tables named by the deleted
 * rows' gameEventId values.
 */
package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalrolio.ecg.chat.persistence.db.model.LuckyCardColumns;

import java.util.ArrayList;
import java.util.List;

public class LuckyCardContentProvider extends ContentProvider {  
    public static final String AUTOHORITY = "LuckyCardContentProvider";  
    private static String TAG = AUTOHORITY;
    private static SQLiteDatabase db;
    /**
     * Registered table names; each one's position equals the UriMatcher code it was added with,
     * because the name is appended in the same step that hands out count.
     */
    private static List<String> tableNames = new ArrayList<String>();
    /**
     * Next UriMatcher code to hand out; init and addLuckyCardInfo share it and it only grows.
     */
    private static int count = 0;  
    private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static Context mContext;

    /** 
     * 查询所有表，save in tableNames List 
     */  
    public static void init(Context context){
    	// init must run before any provider call, because onCreate sets nothing and db and
    	// mContext stay null until here.
    	mContext = context;
        db  =  DBManager.getInstance().getDatabase();
        String sql = "SELECT * FROM %s WHERE type = '%s' AND name = '%s'";
        Cursor cursor = null;  
        tableNames.clear();
        try {  
            // Asks only for the table named exactly LuckyCard, so this loop adds zero or one name.
            cursor = db.rawQuery(String.format(sql, "sqlite_master", "table","LuckyCard"), null);              
            while (cursor != null && cursor.moveToNext()) {  
                String name = cursor.getString(cursor.getColumnIndex("name"));
                tableNames.add(name);  
                mMatcher.addURI(AUTOHORITY, name, count++);  
            }  
        } finally {  
            if(cursor != null){  
                cursor.close();  
            }  
        }  
    }  
      
    /** 
     * 向静态表tableNames中添加一个表 
     */  
    public static void addLuckyCardInfo(String tableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/"+tableName);
        // A name that already matches is skipped, so adding the same name twice registers it once.
        if (mMatcher.match(uri) == UriMatcher.NO_MATCH) {  
            tableNames.add(tableName);  
            mMatcher.addURI(AUTOHORITY, tableName, count++);  
        }  
    }  
  
  
    @Override  
    public boolean onCreate() {
        // Returns false and does no setup; all shared state comes from init.
        return false;  
    }  
  
    @Override  
    public Cursor query(Uri uri, String[] projection, String selection,  
            String[] selectionArgs, String sortOrder) {
        String table = getType(uri); 
        if(table == null){
        	return null;
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder, null);
    }  
  
    @Override  
    public String getType(Uri uri) {
        String table;  
        // A matching URI gives a code used as an index into tableNames. Otherwise the first path
        // segment is accepted if it is a registered name, so the URI needs at least one path
        // segment. The result is a table name, not a MIME type.
        if (mMatcher.match(uri) == UriMatcher.NO_MATCH) {  
            if (tableNames.contains(uri.getPathSegments().get(0))) {
                table = uri.getPathSegments().get(0);  
            } else {  
                return null;  
            }  
        } else {
            table = tableNames.get(mMatcher.match(uri));
        }  
        return table;  
    }  
 
    @Override  
    public Uri insert(Uri uri, ContentValues values) {
        String table = getType(uri);
        if(table != null){  
            // CONFLICT_REPLACE makes a row with an existing gameEventId primary key replace the
            // old row instead of failing.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);  
            
    		db.execSQL("CREATE TABLE IF NOT EXISTS LuckyCard(dataVersion INT4 DEFAULT 41, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , expiredTime INTEGER DEFAULT 0 , gameEventId TEXT NOT NULL PRIMARY KEY  ) ");
    		
            // Observers are notified only when the URI resolved to a table; the URI itself is
            // returned either way.
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return uri;  
    }  
  
    @Override  
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getType(uri);  
        int rCount = 0;
        if (table != null) {  
        	// Before the rows are removed, each matching row's gameEventId names a table to drop.
        	// sqlEscapeString wraps the value in single quotes, so it is used as one quoted name.
        	Cursor cursor = db.query(table, new String[] { "gameEventId" }, selection, selectionArgs, null, null, null);
        	if(cursor != null){
        		while (cursor.moveToNext()) {
        			String gameEventId = cursor.getString(0);	
							db.execSQL("DROP TABLE IF EXISTS " + DatabaseUtils.sqlEscapeString(gameEventId));
			}
			cursor.close();
		// The returned count comes only from this delete, so it stays 0 when the query cursor is
		// null.
		rCount = db.delete(table, selection, selectionArgs);
        }
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return rCount;  
    }  
  
    @Override  
    public int update(Uri uri, ContentValues values, String selection,  
            String[] selectionArgs) {
    	int rowNum = 0;
        String table = getType(uri);  
        if(table != null){

            // The URI's first path segment is checked as a table. When no positive first value is
            // found, the values are upserted first, so the update below has a row to change.
            if(!isLuckyCardIdsExists(uri.getPathSegments())){
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        		db.execSQL("CREATE TABLE IF NOT EXISTS LuckyCard(dataVersion INT4 DEFAULT 41, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , expiredTime INTEGER DEFAULT 0 , gameEventId TEXT NOT NULL PRIMARY KEY  ) ");
            }
            
            // The returned count is from this update alone, not from the upsert above.
            rowNum = db.update(table, values, selection, selectionArgs);
            
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return rowNum;  
    }  
    
    /**
     * 查询是否存在，并且数量大于0才返回true
     */
    private boolean isLuckyCardIdsExists(List<String> pathSegments){
		// Reads the first column of the first row of the named table. A null or empty segment
		// list, an empty table or a value of 0 or less gives false; a first value of 3 gives true.
		if(pathSegments != null && pathSegments.size() > 0){
			int count = 0;
			Cursor cursor = db.query(pathSegments.get(0), LuckyCardColumns.getColumns(), null, null, null, null, null);
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			if(count > 0){
				return true;
			}
		}
		return false;
	}   

}
