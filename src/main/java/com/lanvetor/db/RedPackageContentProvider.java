/*
 * Serves the RedPackage SQLite table through the ContentProvider query, insert, update and delete
 * calls. The static init call takes the database handle from DBManager and keeps it, with the
 * context, for all instances. init finds the RedPackage table in sqlite_master and registers it in
 * a shared UriMatcher, and addRedPackageInfo registers more names. getType maps a URI to one of
 * those names, and each data method works on that table or does nothing when it is null. Writes
 * notify observers of the URI, and delete also drops tables named by the deleted rows'
 * redEnvelopeId values.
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

import com.dalrolio.ecg.chat.persistence.db.model.ChannelColumns;

import java.util.ArrayList;
import java.util.List;

public class RedPackageContentProvider extends ContentProvider {  
    public static final String AUTOHORITY = "RedPackageContentProvider";  
    private static String TAG = AUTOHORITY;
    private static SQLiteDatabase db;
    /**
     * Registered table names; the list index of each equals its UriMatcher code, since both are
     * assigned in the same step from count.
     */
    private static List<String> tableNames = new ArrayList<String>();
    /**
     * Next UriMatcher code, shared by init and addRedPackageInfo; it is never reset.
     */
    private static int count = 0;  
    private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static Context mContext;

    /** 
     * 查询所有表，save in tableNames List 
     */  
    public static void init(Context context){
    	// Must be called before the provider is used, because onCreate leaves db and mContext
    	// null.
    	mContext = context;
        db  =  DBManager.getInstance().getDatabase();
        String sql = "SELECT * FROM %s WHERE type = '%s' AND name = '%s'";
        Cursor cursor = null;  
        tableNames.clear();
        try {  
            // Only the table named exactly RedPackage is looked up, so at most one name is
            // registered here.
            cursor = db.rawQuery(String.format(sql, "sqlite_master", "table","RedPackage"), null);              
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
    public static void addRedPackageInfo(String tableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/"+tableName);
        // Already-registered names are ignored, which keeps codes and list positions in step.
        if (mMatcher.match(uri) == UriMatcher.NO_MATCH) {  
            tableNames.add(tableName);  
            mMatcher.addURI(AUTOHORITY, tableName, count++);  
        }  
    }  
  
  
    @Override  
    public boolean onCreate() {  
        // No setup happens here; the provider depends on the static init call.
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
        // A matcher code indexes tableNames. Otherwise the first path segment is used if it is a
        // registered name, which requires the URI to have a path segment. A table name is
        // returned, not a MIME type.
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
            // A row whose redEnvelopeId primary key already exists is replaced rather than
            // rejected.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);  
            
    		db.execSQL("CREATE TABLE IF NOT EXISTS RedPackage(dataVersion INT4 DEFAULT 41, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , redEnvelopeId TEXT NOT NULL PRIMARY KEY  ) ");
    		
            mContext.getContentResolver().notifyChange(uri, null);  
        }
        return uri;  
    }  
  
    @Override  
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getType(uri); 
        int rCount = 0;  
        if (table != null) {  
        	// Each row matching the selection names a table by its redEnvelopeId. That table is
        	// dropped, quoted by sqlEscapeString, before the rows themselves are deleted.
        	Cursor cursor = db.query(table, new String[] { "redEnvelopeId" }, selection, selectionArgs, null, null, null);
        	if(cursor != null){
        		while (cursor.moveToNext()) {
        			String redEnvelopeId = cursor.getString(0);	
							db.execSQL("DROP TABLE IF EXISTS " + DatabaseUtils.sqlEscapeString(redEnvelopeId));
			}
		cursor.close();
		// rCount is set only here, so a null cursor leaves it at 0 while observers are still
		// notified.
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

            // If the first column of the first row in the URI's first-segment table is not
            // positive, the values are upserted before the update.
            if(!isRedEnvelopeIdsExists(uri.getPathSegments())){
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        		db.execSQL("CREATE TABLE IF NOT EXISTS RedPackage(dataVersion INT4 DEFAULT 41, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , redEnvelopeId TEXT NOT NULL PRIMARY KEY  ) ");
            }
            
            // Only rows changed by this update are counted.
            rowNum = db.update(table, values, selection, selectionArgs);
            
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return rowNum;  
    }  
    
    /**
     * 查询是否存在，并且数量大于0才返回true
     */
    private boolean isRedEnvelopeIdsExists(List<String> pathSegments){
		// Returns true only when the table's first row has a positive first column under the
		// ChannelColumns projection; a null or empty segment list or an empty table gives false.
		if(pathSegments != null && pathSegments.size() > 0){
			int count = 0;
			Cursor cursor = db.query(pathSegments.get(0), ChannelColumns.getColumns(), null, null, null, null, null);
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
