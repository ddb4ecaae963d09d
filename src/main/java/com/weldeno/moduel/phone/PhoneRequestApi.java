/*
 * Changes the stored user's password on the passport service, binds a phone number with a
 * verification code, and requests an SMS code. The first two methods post asynchronously and
 * report back through an IRequestListener. sendSms blocks on a synchronous post and returns its
 * result directly. The password change reads the current password from the local user database,
 * sends it with the new one, and writes the returned password back to that database.
 */
package com.weldeno.moduel.phone;

import android.content.Context;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.utils.JsonUtil;

import org.json.JSONObject;

public class PhoneRequestApi {
	
	
	public static void registerUser(Context context,String userPwd,String userName,final IRequestListener<String> listener){
		final Params params = new Params();
		params.setPassportUrl("passwd/modifyPwd");
		params.setTokenID();
		// The local record supplies the current password sent as "pw" and is later updated in
		// place with the server's reply.
		final UserInfo info = UserDBHelper.getUser(PluginApplication.getContext(), userName);
		params.setKV("un", userName);
		params.setKV("pw", info.passwd);
		params.setKV("npw",userPwd);
		HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

			@Override
			public void success(JSONObject map) {
				if(map!=null){
					String pw = map.optString("passwd");
					if(listener!=null){
						// The local record is updated only inside the listener check, so with a
						// null listener the new password is not saved locally.
						info.passwd = pw;
						UserDBHelper.updateUser(PluginApplication.getContext(), info);
						listener.success(pw);
					}
				}else{
					// A null body is turned into a failure with code 0, so the caller still gets
					// exactly one callback.
					failed(0,"未知错误,接收参数失败(120)");
				}
			}

			@Override
			public void failed(int resultCode, String error) {
				if(listener!=null){
					listener.failed(resultCode, error);
				}
			}
		});
	}
	
	
	public static void boundPhone(String code,String phone,String source,final IRequestListener<String> listener){
		Params params = new Params();
		params.setPassportUrl("user/bindVerifyCode");
		params.setTokenID();
		params.setKV("ac", code);
		params.setKV("bm", phone);
		params.setKV("source", source);
		HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

			@Override
			public void success(JSONObject map) {
				if(listener!=null){
					// Success carries no data; the response body is ignored.
					listener.success(null);
				}
			}

			@Override
			public void failed(int resultCode, String error) {
				if(listener!=null){
					listener.failed(resultCode, error);
				}
			}
		});
	}
	
	
	/**
	 * state 1 builds a registration code request keyed by "un" with platform, device and source
	 * info. state 2 builds a bind code request keyed by "bm" with the token. Only these two values
	 * configure a URL.
	 */
	public static RequestSyncResult<String> sendSms(String phoneNum,int state){
		Params params= new Params();
		if(state==1){
			params.setPassportUrl("register/authCode");
			params.setPlatformId();
			params.setDeviceNo();
			params.setSourceInfo(true, false);
			params.setKV("un",phoneNum);
		}else if(state==2){
			params.setPassportUrl("user/bindAuthCode");
			params.setTokenID();
			params.setKV("bm", phoneNum);
		}
		RequestSyncResult<String> syncResult = new RequestSyncResult<>();
		RequestSyncResult<JSONObject> resutlJson = HttpClient.postSyncJson(params);
		// Code and message are always copied across; data stays null unless the call succeeded and
		// returned a body.
		syncResult.code = resutlJson.code;
		syncResult.msg = resutlJson.msg;
		syncResult.data = null;
        if(resutlJson.isSuccess() && resutlJson.data!=null){
        	syncResult.data = JsonUtil.getUserid(resutlJson.data);
        }
		return syncResult;
     	
	}

}
