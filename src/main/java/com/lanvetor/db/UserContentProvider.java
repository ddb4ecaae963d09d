/*
 * Serves every table whose name begins with User through ContentProvider calls. The static init
 * call takes the database handle from DBManager and keeps it, with the context, for all instances.
 * init registers matching tables from sqlite_master in a shared UriMatcher, and addUserTable
 * registers more. getType maps a URI to one of those names, and each data method acts on that
 * table or does nothing when it is null. Writes notify observers of the URI, and bulkInsert wraps
 * repeated insert calls in one transaction.
 */
package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UserContentProvider extends ContentProvider {  
    public static final String AUTOHORITY = "UserContentProvider";
    private String TAG = AUTOHORITY;
    private static SQLiteDatabase db;
    /**
     * Registered names; each position equals the UriMatcher code added with it, because both come
     * from the same step using count.
     */
    private static List<String> tableNames = new ArrayList<String>();
    private static int count = 0;  
    private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    private static Context mContext;

    /** 
     * 查询所有表，save in tableNames List 
     */  
    public static void init(Context context){
        // Must run before any provider call, since onCreate leaves db and mContext unset.
        mContext = context;
        db  =  DBManager.getInstance().getDatabase();
        // The doubled percent sign becomes a single % after String.format, giving name LIKE
        // 'User%', so any table starting with User matches; SQLite LIKE ignores ASCII case.
        String sql = "SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'";
        Cursor cursor = null;  
        tableNames.clear();
        try {  
            cursor = db.rawQuery(String.format(sql, "sqlite_master", "table","User"), null);              
            while (cursor != null && cursor.moveToNext()) {  
                String name = cursor.getString(cursor.getColumnIndex("name"));  
                tableNames.add(name);  
                mMatcher.addURI(AUTOHORITY, name, count++);  
            }  
        }catch (Exception e){
            // query failures are ignored; the cursor is closed below
        } finally {  
            if(cursor != null){  
                cursor.close();  
            }  
        }  
    }  
      
    /** 
     * 向静态表tableNames中添加一个表 
     */  
    public static void addUserTable(String tableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/"+tableName);
        // A name that already matches is not added again, so codes stay in step with list
        // positions.
        if (mMatcher.match(uri) == UriMatcher.NO_MATCH) {  
            tableNames.add(tableName);  
            mMatcher.addURI(AUTOHORITY, tableName, count++);  
        }  
    }  
  
  
    @Override  
    public boolean onCreate() {  
        // Does no setup; the provider relies on init.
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
        // A matcher code indexes tableNames. Otherwise the first path segment is used if it is
        // registered, so the URI needs a path segment. The method returns a table name, not a MIME
        // type.
        if (mMatcher.match(uri) == UriMatcher.NO_MATCH) {  
            if (tableNames.contains(uri.getPathSegments().get(0))) {  
                table = uri.getPathSegments().get(0);  
            } else {  
                return null;  
            }  
        } else {  
            table =  tableNames.get(mMatcher.match(uri));  
        }  
        return table;  
    }  
 
    @Override  
    public Uri insert(Uri uri, ContentValues values) {  
        String table = getType(uri); 
        if(table != null){  
            // Rows that clash on a unique key replace the existing row.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);  
            
            mContext.getContentResolver().notifyChange(uri, null);  
        }
        return uri;  
    }  
    
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // An unresolved URI returns 0 without opening a transaction.
        if (getType(uri) == null) {
            return 0;
        }
        // All inserts share one transaction, committed only when every insert returns; each insert
        // still sends its own change notification.
        db.beginTransaction();
        try {
            // The returned count is the array length; a URI that resolves to no table gives 0 above.
            int numInserted = values.length;
            for (int i = 0; i < numInserted; i++) {
                insert(uri,values[i]);
            }
            db.setTransactionSuccessful();
            return numInserted;
        } finally {
            // Ending without setTransactionSuccessful, as when an insert throws, rolls back the
            // whole batch.
            db.endTransaction();
        }
    }
  
    @Override  
    public int delete(Uri uri, String selection, String[] selectionArgs) {  
        String table = getType(uri);  
        int rCount = 0;  
        if (table != null) {  
            // Returns the deleted row count; an unresolved URI gives 0 and sends no notification.
            rCount = db.delete(table, selection, selectionArgs);  
            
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
            // Returns the changed row count; an unresolved URI gives 0 and sends no notification.
            rowNum = db.update(table, values, selection, selectionArgs);  
            
            mContext.getContentResolver().notifyChange(uri, null);  
        }
        return rowNum;  
    }  
 

}
