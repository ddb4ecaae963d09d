/*
 * Builds chat table names and content path strings from channel data, and closes cursors while
 * logging any error. Hashed names come from one of two routes chosen by a SwitchManager flag, and
 * one of them caches results in an LRU map.
 */
package com.lanvetor.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.LruCache;

import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;

public class TableHelper {
    private static final String TAG = "TableHelper";
    /**
     * Holds up to 200 computed table names keyed by channelId and channelType, dropping the least
     * recently used entry.
     */
    private static final LruCache<String, String> TABLE_NAME_CACHE = new LruCache<>(200);
    public static String getChatName(String channelId, int channelType){
        // A channelType of -1 yields null; each name builder here makes the same check.
        if (channelType == -1) {
            return null;
        }
        return "Chat_" + ChannelHelper.getRoomId(channelType,channelId);
    }
    public static String getChatNameMd5(String channelId, int channelType){
        // With the flag on, the cached route returns the same name this method would compute
        // below.
        if(SwitchManager.get().isAndroidHistoryBatchOptEnable()){
            return getTableNameNew(channelId, channelType);
        }
        if (channelType == -1) {
            return null;
        }   
        String roomId = ChannelHelper.getRoomId(channelType,channelId);
        // The hash covers the quoted form from sqlEscapeString, not the raw roomId. If the md5
        // helper returns null, the quoted roomId is used as is.
        roomId = DatabaseUtils.sqlEscapeString(roomId);
        String md5RoomId = EncryptHelper.md5(roomId);
        if(md5RoomId == null){
            md5RoomId = roomId;
        }
        return "Chat_" + md5RoomId;
    }
    
    public static String getTableNameNew(String channelId, int channelType){
        String tableName = null;
        if (channelType == -1) {
            return null;
        }   

        // For example, channelId abc with type 2 gives the key abc_2; the name is computed only on
        // a cache miss.
        String cacheKey = channelId + "_" + channelType;
        tableName = TABLE_NAME_CACHE.get(cacheKey);
        if(tableName == null){
            String roomId = ChannelHelper.getRoomId(channelType,channelId);
            roomId = DatabaseUtils.sqlEscapeString(roomId);
            String md5RoomId = EncryptHelper.md5(roomId);
            if(md5RoomId == null){
                md5RoomId = roomId;
            }
            tableName = "Chat_" + md5RoomId;
            
            TABLE_NAME_CACHE.put(cacheKey, tableName);
        }
        
        return tableName;
    }
    
    /**
     * channelId/channelType/roomId
     */
    public static String getChatTablePath(ChannelInfo channelInfo){
    	// For channelId abc, type value 2 and roomId r this gives abc/2/r.
    	return channelInfo.getChannelId() 
    				+ "/" + channelInfo.getChannelType().value()
    				+ "/" + channelInfo.getRoomId();
    }
    
    public static String getUpdateChannelPath(ChannelInfo channelInfo){
    	// Same fields with a Channel prefix, for example Channel/abc/2/r.
    	return "Channel/" + channelInfo.getChannelId()
    			+ "/" + channelInfo.getChannelType().value()
    			+ "/" + channelInfo.getRoomId();
    }
    
    public static void closeCursor(Cursor cursor){
        if(cursor != null){
            // A null cursor is ignored, and a failure to close is logged, not rethrown.
            try {
                cursor.close();
            } catch (Exception e) {
                SDKLog.e(TAG, "closeCursor-e:"+e);
            }
        }
    }

}
