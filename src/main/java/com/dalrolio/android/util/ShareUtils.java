package com.dalrolio.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Method;

public class ShareUtils {
	/**
	 * Request code handed to requestPermissions in getFileUri, which the hosting Activity's
	 * permission callback receives.
	 */
	public static int CODE_FOR_WRITE_PERMISSION = 110;
    private static final String TAG = "zxlShare:"+ShareUtils.class.getSimpleName();
    /**
     * Last Share arguments, kept for ReShare; set even when type is empty or the share fails, and
     * reset to empty strings only after startActivity succeeds.
     */
    private static String _packageName;
    private static String _contentText;
    private static String _contentType;
    private static String _subTitle;

    /**
     * After a successful share the saved type is empty, so calling this again returns at the
     * empty-type check without showing anything.
     */
    public static void ReShare(Context context){
        Log.d(TAG, "ReShare type:" + _contentType + " contentText: " + _contentText + " subTitle:" + _subTitle + " packageName:" + _packageName);
        Share(context, _contentType, _contentText, _subTitle, _packageName);
    }
    
    public static void Share(Context context, String type, String contentText, String subTitle, String packageName)
    {
        //保存当前分享信息
        _contentType = type;
        _contentText = contentText;
        _subTitle = subTitle;
        _packageName = packageName;
        
        Log.d(TAG, "Share type:" + type + " contentText: " + contentText + " subTitle:" + subTitle+" packageName:"+packageName);
		if (TextUtils.isEmpty(type))
		{
			return;
		}

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(subTitle))
        {
            intent.putExtra(Intent.EXTRA_SUBJECT, subTitle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty("")){
            ComponentName comp = new ComponentName(packageName, "");
            intent.setComponent(comp);
        }else if (!TextUtils.isEmpty(packageName))
        {
            // A non-empty packageName limits the share targets to that one app.
            intent.setPackage(packageName);
        }

        // For url and txt, contentText is the text itself; for jpg, png and jpeg it is a file
        // path; any other type nulls the intent and aborts.
        switch (type)
        {
            case "url":
            case "txt":
                intent.putExtra(Intent.EXTRA_TEXT, contentText);
                intent.setType("text/plain");
                break;
            case "jpg":
            case "png":
            case "jpeg":
            	File shareFile = new File(contentText);
            	Uri shareFileUri = getFileUri(context, shareFile);
            	if (shareFileUri == null)
            	{
            	    Log.e(TAG, "shareFileUri is Null !!!");
            	    return;
            	}

            	// jpg and jpeg both map to image/jpeg.
            	if("png".equals(type)){
					intent.setType("image/png");
				} else {
					intent.setType("image/jpeg");
				}

            	intent.addCategory(Intent.CATEGORY_DEFAULT);
            	intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            	// The read grant lets the receiving app open a content URI it could not otherwise
            	// access.
            	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	break;
            default:
                intent = null;
                break;
        }

        if (intent == null)
        {
            Log.e(TAG, type + " is not support share type.");
            return;
        }

        if (context.getPackageManager() == null){
            Log.d(TAG, type + " icontext.getPackageManager() is Null.");
        }
        // The chooser title is subTitle, which may be null or empty.
        Intent openIntent = Intent.createChooser(intent, subTitle);
        // The saved arguments are cleared only on this path; if nothing resolves or startActivity
        // throws, they stay for ReShare.
        if (openIntent.resolveActivity(context.getPackageManager()) != null) {
            try
            {
                context.startActivity(openIntent);
                //清空之前保存的信息
                _contentType = "";
                _contentText = "";
                _subTitle = "";
                _packageName = "";
            }catch (Exception e){
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        else
        {
            Log.e(TAG, "!!!!!!!!!!!");
        }
    }
    
    private static Uri getFileUri(Context context, File file)
    {
    	if (context == null)
    	{
    		return null;
    	}
    	
    	if (file == null)
		{
			return null;
		}
    	
    	Uri uri = null;
    	
		try
		{
            // A missing file is only logged, and a URI is still built for it.
            if(!file.exists()){
                Log.d(TAG, "getFileUri file is not exists.");
            }
            // Below API 24 a plain file URI is used; above 29 a FileProvider URI under the
            // authority packageName + ".fileprovider"; from 24 to 29 a MediaStore content URI.
            if(Build.VERSION.SDK_INT < 24){
                uri = Uri.fromFile(file);
            }
			else if (Build.VERSION.SDK_INT > 29)
			{
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			}
			else
			{
				uri = getImageContentUri(context, file);
			}
            
            if (uri == null)
            {
                uri = forceGetFileUri(file);
            }
            
            // null is reached only if the fallback failed too; requesting permission casts context
            // to Activity, and a non-Activity context throws here, which the catch below logs.
            if (uri == null)
            {
                Log.d(TAG, "uri is null");
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions((Activity)context, new String[]
                        {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE }, CODE_FOR_WRITE_PERMISSION);
                }
            }
            else
            {
                Log.d(TAG, "uri:" + uri + " getPath:" + uri.getPath());
            }
		}
		catch (Exception e)
		{
			Log.e(TAG, Log.getStackTraceString(e));
		}

        return uri;
    }

    private static Uri getImageContentUri(Context context, File imageFile) {

		int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		boolean hasPermission = readPermission == PackageManager.PERMISSION_GRANTED;
		if (!hasPermission) {
			return null;
		}

		String filePath = imageFile.getAbsolutePath();
		Uri uri = null;
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{filePath}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = Uri.parse("content://media/external/images/media");
				uri = Uri.withAppendedPath(baseUri, "" + id);
			}
			cursor.close();
		}
		if (uri == null) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		return uri;
	}

	private static Uri forceGetFileUri(File file)
	{
		if (Build.VERSION.SDK_INT >= 24) {
			try {
				Method m = StrictMode.class.getDeclaredMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		
		Uri uri = null;
		try
		{
			uri = Uri.parse("file://" + file.getAbsolutePath());
		}
		catch (Exception e)
		{
		    Log.e(TAG, Log.getStackTraceString(e));
		}
		
		return uri;
	}
    
	/**
	 * Any lookup failure, including NameNotFoundException for an absent package, counts as not
	 * installed.
	 */
	private boolean checkInstall(Context context, String packageName){
    	try{
    		context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
    		return true;
    	}catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
    		e.printStackTrace();
    		return false;
    	}
    }

    /**
     * Opens url in whatever app handles ACTION_VIEW for it; Uri.parse does not validate the
     * string, and with no handler startActivity throws to the caller.
     */
    private void toInstallWebView(Context context, String url){
	    //去安装webview包
		Intent intent= new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		context.startActivity(intent);
    }

}
