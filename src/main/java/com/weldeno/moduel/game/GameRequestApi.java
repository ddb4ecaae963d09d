/*
 * Builds and posts the game-server requests: role level update, enter game, token refresh
 * (asynchronous and blocking) and payment discount lookup. Each method fills a Params with an
 * endpoint and common fields, posts it through HttpClient, and turns the reply into listener calls
 * or state stored in GameParams. enterGame writes the server, role, session and payment data into
 * GameInfo. Both token refresh methods get their credentials from getParams and, on success, save
 * the token and refresh time.
 */
package com.weldeno.moduel.game;

import android.os.Build;
import android.text.TextUtils;

import com.weldeno.channel.CHChannelMgr;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.vip.VipHelper;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.VerifyFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRequestApi {
    private static final String TAG = "GameRequestApi";

    /**
     * 更新角色等级
     */
    public static void levelUp(final IRequestListener<String> callback) {
        // The reply map is ignored; success is reported with null.
        Params params = new Params();
        params.setPassportUrl("game/roleLevel");
        params.setTokenID();
        params.setPlatformId();
        params.setGameInfo();
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LogUtil.d("LevelUp请求成功");
                if (callback != null) {
                    callback.success(null);
                }
            }

            @Override
            public void failed(int errno, String errmsg) {
                if (callback != null) {
                    callback.failed(errno, errmsg);
                }
            }
        });
    }

    /**
     * 进入游戏时调用
     */
    public static void enterGame(final IRequestListener<String> listener) {
        Params params = new Params();
        // 10-second timeout for this request only.
        params.setTimeOut(10000);
        params.setPassportUrl("game/enterGame");
        params.setTokenID();
        params.setGameInfo();
        //渠道相关信息
        params.setSourceInfo(true, false);
        params.setDeviceNo();
        params.setLocalId();
        params.setLongLatitude();
        params.setPlatformId();
        params.setOperator();
        params.setNetworkType();
        params.setKV("un", GameParams.getInstance().getUserName());
        //设备
        params.setKV("mt", Build.MANUFACTURER + "&" + Build.BRAND + "&" + Build.MODEL);
        params.setKV("sysv", Build.VERSION.RELEASE);
        //手机MAC地址
        params.setKV("mac", SdkParams.getInstance().getMacAddress());
        //头条渠道id
        String exid = CHChannelMgr.invokeSync("toutiao_channel");
        // The channel manager's synchronous result is sent as exid, unchanged.
        params.setKV("exid", exid);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {

            @Override
            public void success(Map<String, String> data) {
                if (data != null) {
                    // Passed to the listener as the success value.
                    final String isNewRole = data.get("is_create_role");
                    String serverId = data.get("server_id");
                    String paySort = data.get("pay_sort");
                    String sdkRoleId = data.get("role_id");
                    String sdkSessionId = data.get("session_id");
                    String prePayType = data.get("pay_identity_type");
                    String payDiscountDes = data.get("pay_discount_des");//各种折扣说明
                    String identity = data.get("identity");
                    // identity is applied only when non-empty, but market is always handed to
                    // saveVip, even when it is absent.
                    if (!TextUtils.isEmpty(identity)) { //更新登录认证信息
                        LoginAuthData authData = GameParams.getInstance().getLoginAuthData();
                        authData.updateByEntergame(identity);
                    }
                    //更新VIP状态
                    VipHelper.saveVip(data.get("market"));
                    // Success needs both server_id and role_id; otherwise, or with null data, the
                    // code below reports failed(0, ...), so a non-null listener gets exactly one
                    // call.
                    if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(sdkRoleId)) {
                        if (TextUtils.isEmpty(sdkSessionId)) {
                            //使用当前时间戳（秒）
                            sdkSessionId = String.valueOf(System.currentTimeMillis() / 1000);
                        }
                        GameInfo info = GameParams.getInstance().getGameInfo();
                        // An existing GameInfo is reused, so fields not set here keep their
                        // earlier values.
                        if (info == null) {
                            info = new GameInfo();
                        }
                        info.serverId = serverId;
                        info.paySort = paySort;
                        info.sdkRoleId = sdkRoleId;
                        info.sdkSessionId = sdkSessionId;
                        info.setPayDiscountDes(payDiscountDes);
                        GameParams.getInstance().setGameInfo(info);
                        if (listener != null) {
                            listener.success(isNewRole);
                        }
                        // Returning skips the fallback failure call below.
                        return;
                    }
                }
                if (listener != null) {
                    listener.failed(0, "未知错误,接收参数失败(120)");
                }
            }

            @Override
            public void failed(int errno, String errmsg) {
                if (listener != null) {
                    listener.failed(errno, errmsg);
                }
            }
        });
    }

    /**
     * Builds the refresh-token request. ut is 2 when the user name is a phone number, otherwise 1.
     * The password comes from the "modified_pwd" property, then the stored user record for this
     * name, then the last normal-login password.
     */
    private static Params getParams() {
        String userName = GameParams.getInstance().getUserName();
        Params params = new Params();
        params.setPassportUrl("sdk/refreshToken");
        params.setKV("ut", VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1);
        params.setKV("un", userName);
        //续期token密码优先取修改的值
        String password = (String) GameParams.getInstance().getProperty("modified_pwd");
        if (!TextUtils.isEmpty(password)) {
            LogUtil.e(TAG, "refreshToken modified_pwd");
        } else {
            //根据用户名找密码
            UserInfo user = UserDBHelper.getUser(PluginApplication.getContext(), userName);
            if (user != null) {
                LogUtil.d(TAG, "refreshToken UserDBHelper.getUser", user);
                password = user.passwd;
            }
            // If the password is still empty, the stored users are logged and the last
            // normal-login password is used; whatever results, even empty, is sent as "pw".
            if (TextUtils.isEmpty(password)) {
                //遍历输出所有用户
                List<UserInfo> userList = UserDBHelper.getUserList(PluginApplication.getContext());
                if (userList == null) {
                    LogUtil.e(TAG, "refreshToken UserDBHelper.getUserList null");
                } else if (userList.size() <= 0) {
                    LogUtil.e(TAG, "refreshToken UserDBHelper.getUserList null");
                } else {
                    for (UserInfo u : userList) {
                        LogUtil.e(TAG, "refreshToken UserDBHelper.getUserList", u);
                    }
                }
                //取最近一次普通登录的密码
                password = GameParams.getInstance().getLastNormalLoginPwd();
                LogUtil.e(TAG, "refreshToken getLastNormalLoginPwd");
            }
        }
        params.setKV("pw", password);
        return params;
    }

    /**
     * 续期token接口
     */
    public static void tokenRefresh(final IRequestListener<String> listener) {
        // getParams runs at call time, so the newest stored credentials are used.
        HttpClient.postGetMap(getParams(), new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LogUtil.e(TAG, "TokenRefresh success");
                if (data != null) {
                    String token = data.get("token");
                    if (!TextUtils.isEmpty(token)) {
                        // The refresh time is saved before the token, as a millisecond timestamp.
                        GameParams.getInstance().saveProperty("token_refresh_time", System.currentTimeMillis());
                        GameParams.getInstance().saveProperty("token", token);
                        if (listener != null) {
                            listener.success(null); //目前返回值无必要参数
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.failed(0, "未知错误,接收参数失败(120)");
                }
            }

            @Override
            public void failed(int errno, String errmsg) {
                LogUtil.e(TAG, "TokenRefresh fail：" + errmsg);
                if (listener != null) {
                    listener.failed(errno, errmsg);
                }
            }
        });
    }

    public static boolean tokenRefreshSync() {
        // Blocks the calling thread until the reply arrives; it returns false on request failure,
        // null data or an empty token.
        RequestSyncResult<JSONObject> ret = HttpClient.postSyncJson(getParams());
        if (ret.isSuccess()) {
            JSONObject data = ret.data;
            if (data != null) {
                // The default "" makes a missing token fail the empty check.
                String token = data.optString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    GameParams.getInstance().saveProperty("token_refresh_time", System.currentTimeMillis());
                    GameParams.getInstance().saveProperty("token", token);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param money 金额
     */
    public static void getAlipayMarket(int money, final IGetData<List<GameInfo.Discount>> listener) {
        // Sends the amount as "oa" to the pay endpoint and parses pay_discount_des, a JSON array,
        // into Discount entries.
        Params params = new Params();
        params.setPayUrl("pay/orderConsult");
        params.setTokenID();
        params.setGameInfo();
        //渠道相关信息
        params.setSourceInfo(true, false);
        params.setDeviceNo();
        params.setLocalId();
        params.setLongLatitude();
        params.setPlatformId();
        params.setOperator();
        params.setNetworkType();
        params.setKV("oa", money);
        params.setKV("un", GameParams.getInstance().getUserName());
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                if (data != null) {
                    String payDiscountDes = data.get("pay_discount_des");
                    if (!TextUtils.isEmpty(payDiscountDes)) {
                        // The list is created lazily, so an empty array or a parse failure at the
                        // first element leaves it null; a failure midway keeps the entries parsed
                        // before it.
                        List<GameInfo.Discount> list = null;
                        try {
                            JSONArray jsonSort = new JSONArray(payDiscountDes);
                            for (int i = 0; i < jsonSort.length(); i++) {
                                JSONObject jsonObject = jsonSort.getJSONObject(i);
                                GameInfo.Discount discount = new GameInfo.Discount();
                                // optInt gives 0 and optString gives "" when a key is missing.
                                discount.type = jsonObject.optInt("pay_type");
                                discount.des = jsonObject.optString("des");
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                list.add(discount);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (list != null) {
                            // The listener is called only with a non-empty list; a missing
                            // description, an empty array or a request failure produces no call.
                            listener.getData(list);
                        }
                    }
                }
            }

            // Failures are not passed on to the listener.
            @Override
            public void failed(int errno, String errmsg) {

            }
        });
    }
}
