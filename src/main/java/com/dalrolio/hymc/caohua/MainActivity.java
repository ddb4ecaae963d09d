/*
 * The single game activity that links the game layer to the channel SDK (CHPlatform). On create it
 * saves itself in a static field so static helpers can reach it. It then starts the SDK and, on
 * API 35 and above, pads the content view below the display cutout. Game calls come in through
 * updateRoleInfo, pay, login and switch. updateRoleInfo keeps the role and server fields that pay
 * later reads, so role data should be reported before a purchase. Each lifecycle callback is
 * passed on to CHPlatform. The inner SdkListener turns SDK results into JSON and sends them to
 * "PlatformFacade".
 */
package com.dalrolio.hymc.caohua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.caohua.mwsdk.CHMethod;
import com.caohua.mwsdk.CHPlatform;
import com.caohua.mwsdk.ChannelInfo;
import com.caohua.mwsdk.ISdkEventListener;
import com.caohua.mwsdk.ISpecialListener;
import com.caohua.mwsdk.InitResult;
import com.caohua.mwsdk.LoginResult;
import com.caohua.mwsdk.PayParams;
import com.caohua.mwsdk.PayResult;
import com.caohua.mwsdk.UserExtraData;
import com.excelliance.lbsdk.LebianSdk;
import com.relextech.android.RelexTechBaseActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends RelexTechBaseActivity {
    private static final String TAG = "TWD_Main";
    /**
     * Static handle used by CaohuaManager, GoogleIAB, TPNSHelper and SdkListener; it is null until
     * onCreate runs.
     */
    private static MainActivity mInstance;

    /**
     * Filled by updateRoleInfo and read by pay. Before any role update the strings stay null and
     * the levels stay 0.
     */
    private String _roleId, _serverId, _serverName, _roleName;
    private int _roleLevel, _vipLevel;

    public static MainActivity GetCurrentActivity() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any player left in the inherited mUnityPlayer field is quit and cleared before the base
        // class sets up the activity again.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        // Assigned before super.onCreate, so code that runs during base setup and calls
        // GetCurrentActivity already gets this instance.
        mInstance = this;
        super.onCreate(savedInstanceState);
        // The listener is registered inside initSdk before init, so early SDK results reach
        // SdkListener.
        initSdk();
        setupEdgeToEdge();
    }

    private void setupEdgeToEdge() {
        // On older API levels nothing is changed and the content view keeps its default insets.
        if (Build.VERSION.SDK_INT >= 35) {
            View rootView = findViewById(android.R.id.content);
            rootView.setBackgroundColor(0xFF000000);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
                DisplayCutoutCompat cutout = windowInsets.getDisplayCutout();
                // Only the cutout's top safe inset is used, and 0 when there is no cutout. A 90 px
                // notch therefore gives 90 px of top padding, with no side or bottom padding.
                int topPadding = cutout != null ? cutout.getSafeInsetTop() : 0;
                v.setPadding(0, topPadding, 0, 0);
                // Returning CONSUMED stops the insets from reaching child views, so they do not
                // add padding a second time.
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    /**
     * Also reachable from the game via CaohuaManager.InitSdk, which sets a new listener and runs
     * init and onCreate again on the same SDK instance.
     */
    public void initSdk() {
        Log.d(TAG, "MainActivity initSdk");
        CHPlatform.getInstance().setSDKListener(new SdkListener());
        CHPlatform.getInstance().init(this);
        CHPlatform.getInstance().onCreate(this);
    }

    public void loginAccount() {
        Log.d(TAG, "MainActivity login");
        CHPlatform.getInstance().login(this);
    }

    public void switchAccount() {
        Log.d(TAG, "MainActivity switch");
        // Logout is tried before SwitchLogin. If the channel supports neither, the request is
        // dropped silently.
        if(CHPlatform.getInstance().isSupportMethod(CHMethod.Logout)) {
            CHPlatform.getInstance().logout();
        }
        else if (CHPlatform.getInstance().isSupportMethod(CHMethod.SwitchLogin)){
            CHPlatform.getInstance().switchLogin();
        }
    }

    /**
     * Dispatches on the JSON "type": 1 to 3 report role data to the SDK, 4 opens a page, 101 or
     * 102 opens the subscription page, and 301 shows a dialog. Any other type is ignored. A
     * missing key or a wrong type throws JSONException, which is only printed, and fields already
     * set before the throw keep their new values.
     */
    public void updateRoleInfo(String jsonStr) {
        Log.d(TAG, "MainActivity updateRole == " + jsonStr);
        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject(jsonStr);
            int dataType = dataJson.getInt("type");
            if (dataType == 1 || dataType == 2 || dataType == 3) {
                _roleId = String.valueOf(dataJson.getLong("roleId"));
                _roleLevel = dataJson.getInt("roleLevel");

                // Type 3 at role level 1 stops here after updating only roleId and level. For
                // example, {"type":3,"roleId":42,"roleLevel":1} stores "42" and 1 and never calls
                // setRoleInfo, while the server and name fields keep their old values.
                if (dataType == 3  && _roleLevel == 1) {
                    return;
                }

                // These fields are overwritten only on the paths that reach setRoleInfo, and pay
                // reads them later.
                _roleName = dataJson.getString("roleName");
                _serverId = String.valueOf(dataJson.getInt("serverId"));
                _vipLevel = dataJson.getInt("vipLevel");
                _serverName = dataJson.getString("serverName");



                // Only the type, server, role, level, balance, VIP and create-time values come
                // from the JSON; power, party, profession and the other fields are fixed literals.
                UserExtraData userExtraData = new UserExtraData();
                userExtraData.setDataType(dataType);
                userExtraData.setServerID(_serverId);
                userExtraData.setServerName(_serverName);
                userExtraData.setRoleID(_roleId);
                userExtraData.setRoleName(_roleName);
                userExtraData.setRoleLevel(String.valueOf(_roleLevel));
                userExtraData.setGameBalance(String.valueOf(dataJson.getLong("gem"))); // 角色当前游戏币。
                userExtraData.setPower("100");

                userExtraData.setExtra("");
                userExtraData.setVipLevel(String.valueOf(_vipLevel));

                userExtraData.setPartyName("无敌联盟");
                userExtraData.setRoleCreateTime(String.valueOf(dataJson.getLong("roleCreateTime"))); // 角色创建时间。

                userExtraData.setPartyId("1100");

                userExtraData.setGameRoleGender(""); //角色性别。

                userExtraData.setGameRolePower("38"); // 角色战力。
                userExtraData.setPartyRoleId("11");
                userExtraData.setPartyRoleName("帮主");

                userExtraData.setProfessionId("38"); // 职业id。
                userExtraData.setProfession("法师"); // 职业。
                userExtraData.setFriendlist("无");
                CHPlatform.getInstance().setRoleInfo(userExtraData);
            } else if (dataType == 4) {
                int pageId = dataJson.getInt("pageId");
                JSONObject callJson = new JSONObject();
                callJson.put("function_name", "open_chmw_browser");
                callJson.put("params", pageId);
                CHPlatform.getInstance().specialEvent(callJson.toString(), new ISpecialListener() {
                    @Override
                    public void onResult(String ret) {
                        Log.d(TAG, "MainActivity open_chmw_browser" + ret);
                        UnityPlayer.UnitySendMessage("PlatformFacade", "OnOpenKFResult", ret);
                    }
                });
            } else if (dataType == 101 || dataType == 102) {
                // The type number itself is passed on, so 101 and 102 pick different behaviour
                // inside OpenPaySubscribe.
                OpenPaySubscribe(dataType);
            } else if (dataType == 301) {
                // Uses the application context instead of the activity.
                LebianSdk.showFirstDialog(GetCurrentActivity().getApplication());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public boolean GetIsLebianSmallToFull(){
        // Both checks must hold. A small package whose download is still running returns false.
        if (LebianSdk.isSmallPkg(GetCurrentActivity())
                && LebianSdk.isDownloadFinished(GetCurrentActivity()))
            return true;
        else return false;
    }

    /**
     * 打开订阅支付页面
     */
    public void OpenPaySubscribe(int type) {

        // If a put fails, the exception is printed and the event is still sent with whatever keys
        // were added before the failure.
        JSONObject callJson = new JSONObject();
        try {
            callJson.put("function_name", "open_pay_subscribe");
            callJson.put("params", type);
            // 订阅功能还需要传递订阅商品id
            if (type == 102) {
                // subscribe_product_id 订阅商品id
                callJson.put("subscribe_product_id", "sub_id");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is only logged; nothing is sent back to the game for this event.
        CHPlatform.getInstance().specialEvent(callJson.toString(), new ISpecialListener() {
            @Override
            public void onResult(String ret) {
                Log.d(TAG, "open_pay_subscribe:" + ret);
            }
        });
    }


    /**
     * extraInfo must be JSON with "payUrl", "price" (an int), "productNamme" and "des". If any of
     * them is missing, the JSONException is printed and no order reaches the SDK.
     */
    public void pay(String sku, String orderId,String roleId,String extraInfo,boolean isSubscription) {
        try {
            PayParams order = new PayParams();
            JSONObject jsonData = new JSONObject(extraInfo);
            order.setPayNotifyUrl(jsonData.getString("payUrl"));

            // Balance and ratio are fixed constants; only price, names, URL, SKU and order id come
            // from the caller.
            order.setBalance(200);
            //This parameter can be carried in the callback information of the app, if you need
            order.setExtension(isSubscription ? "SUBSCRIBE" : "CONSUME");
            order.setPrice(jsonData.getInt("price"));
            order.setRatio(10);
            order.setProductName(jsonData.getString("productNamme"));
            order.setProductDesc(jsonData.getString("des"));
            order.setProductId(sku);
            order.setBuyNum(1);

            // Server, role name, level and VIP come from the last updateRoleInfo. The role id,
            // however, is the roleId argument and not the stored _roleId.
            order.setServerId(_serverId);
            order.setServerName(_serverName);
            order.setRoleId(roleId);
            order.setRoleName(_roleName);
            order.setRoleLevel(_roleLevel);
            order.setVip(String.valueOf(_vipLevel));

            order.setOrderID(orderId);

            // The result comes back later through SdkListener.onPayResult and not from this call.
            CHPlatform.getInstance().pay(order);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Tells the SDK to exit without its own prompt, finishes the activity and then kills the
     * process. Lifecycle callbacks after finish may never run.
     */
    private void doGameExit() {
        Log.d(TAG, "MainActivity doGameExit");

        CHPlatform.getInstance().exit(false);
        finish();
        System.exit(0);    //干净地退出程序
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "MainActivity onKeyDown");
        // When the channel supports Exit, the SDK runs its own exit flow and the key is reported
        // as handled. Otherwise the game ends at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(CHPlatform.getInstance().isSupportMethod(CHMethod.Exit)) {
                CHPlatform.getInstance().exit(true);
                return true;
            }
            doGameExit();
        }
        // Keys other than Back fall through as unhandled. The base class is not called, so it
        // never sees them.
        return false;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "MainActivity onBackPressed");
        // Same choice as onKeyDown. With Exit support the SDK's flow later calls
        // SdkListener.onExit, which ends the game.
        if(CHPlatform.getInstance().isSupportMethod(CHMethod.Exit)) {
            CHPlatform.getInstance().exit(true);
        }
        else {
            doGameExit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "MainActivity onConfigurationChanged");
        CHPlatform.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "MainActivity onNewIntent");
        CHPlatform.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "MainActivity onStart");
        CHPlatform.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "MainActivity onRestart");
        CHPlatform.getInstance().onRestart(this);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume and sets the insets listener again on every resume;
        // ViewCompat keeps only the newest listener on the view.
        setupEdgeToEdge();
        super.onResume();
        Log.d(TAG, "MainActivity onResume");
        CHPlatform.getInstance().onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "MainActivity onStop");
        CHPlatform.getInstance().onStop(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "MainActivity onPause");
        CHPlatform.getInstance().onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "MainActivity onDestroy");
        CHPlatform.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "MainActivity onActivityResult");
        CHPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CHPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Inner class so its callbacks can reach doGameExit. Every reply goes to "PlatformFacade" as a
     * JSON string, or as a plain string for logout.
     */
    class SdkListener implements ISdkEventListener {

        /**
         * 这个方法是用于获取初始化、登录、注销、切换账号等信息
         * @param code 整型状态码
         * @param msg  状态信息
         */
        @Override
        public void onResult(int flag, int code, String msg) {
            // The flag argument is ignored; the code and message are only logged and not sent to
            // the game.
            Log.d(TAG, "MainActivity SdkListener_onResult: code_" + code + ", msg_" + msg);
        }

        @Override
        public void onInitResult(InitResult initResult) {
            Log.d(TAG, "MainActivity SdkListener_onInitResult:" + initResult);
            JSONObject retObject = new JSONObject();
            try {
                retObject.put("success", initResult.success);
                retObject.put("msg", initResult.msg);
                // Channel details are added only when the SDK returns them, so the game must cope
                // when channelId, channelApplyId and appId are missing.
                ChannelInfo info = CHPlatform.getInstance().getChannelInfo();
                Log.d(TAG, "ChannelInfo:" + info);
                if (info != null) {
                    retObject.put("channelId", info.getChannelId());
                    retObject.put("channelApplyId", info.getChannelApplyId());
                    retObject.put("appId", info.getAppId());
                }
                UnityPlayer.UnitySendMessage("PlatformFacade", "OnInitSdkResult", retObject.toString());
                // Runs only after the init result has been sent, and is skipped if building the
                // JSON throws.
                LebianSdk.setPrivacyChecked(GetCurrentActivity().getApplication());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoginResult(LoginResult loginResult) {
            Log.d(TAG, "MainActivity SdkListener_onLoginResult:" + loginResult);
            JSONObject retObject = new JSONObject();
            try {
                // Sent as OnLoginSuccess even when login fails. The game has to read the "success"
                // field, then the user fields when it is true or error and errorCode when it is
                // false.
                retObject.put("success", loginResult.isSuccess());
                ChannelInfo info = CHPlatform.getInstance().getChannelInfo();
                if (info != null) {
                    retObject.put("channelId", info.getChannelId());
                    retObject.put("channelApplyId", info.getChannelApplyId());
                    retObject.put("appId", info.getAppId());
                }
                if (loginResult.isSuccess()) {
                    retObject.put("userId", loginResult.sdkUserId);
                    retObject.put("token", loginResult.sdkToken);
                    retObject.put("userName", loginResult.sdkUserName);
                    retObject.put("extensionJson", loginResult.extensionJson);
                } else {
                    retObject.put("error", loginResult.getErrorMsg());
                    retObject.put("errorCode", loginResult.getErrorCode());
                }
                UnityPlayer.UnitySendMessage("PlatformFacade", "OnLoginSuccess", retObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSwitchLogin(LoginResult loginResult) {
            Log.d(TAG, "MainActivity SdkListener_onSwitchAccount:" + loginResult);
            Log.d(TAG, "MainActivity SdkListener_onSwitchLogin:" + loginResult);
            JSONObject retObject = new JSONObject();
            try {
                retObject.put("success", loginResult.isSuccess());
                ChannelInfo info = CHPlatform.getInstance().getChannelInfo();
                if (info != null) {
                    retObject.put("channelId", info.getChannelId());
                    retObject.put("channelApplyId", info.getChannelApplyId());
                    retObject.put("appId", info.getAppId());
                }
                if (loginResult.isSuccess()) {
                    retObject.put("userId", loginResult.sdkUserId);
                    retObject.put("token", loginResult.sdkToken);
                    retObject.put("userName", loginResult.sdkUserName);
                    retObject.put("extensionJson", loginResult.extensionJson);
                } else {
                    retObject.put("error", loginResult.getErrorMsg());
                    retObject.put("errorCode", loginResult.getErrorCode());
                }
                UnityPlayer.UnitySendMessage("PlatformFacade", "OnLogout", retObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLogout() {
            Log.d(TAG, "MainActivity SdkListener_onLogout:");
            // Plain logout sends the literal "switch" instead of JSON, so an OnLogout handler can
            // get either form.
            UnityPlayer.UnitySendMessage("PlatformFacade", "OnLogout", "switch");
        }

        @Override
        public void onPayResult(PayResult payResult) {
            Log.d(TAG, "MainActivity SdkListener_onPayResult:" + payResult);
            try {
                JSONObject retObject = new JSONObject();
                // On success, cpOrder is the game's order id set in pay and extension is "CONSUME"
                // or "SUBSCRIBE". On failure, only the error text and code are sent.
                retObject.put("success", payResult.isSuccess());

                if (payResult.isSuccess()) {
                    retObject.put("cpOrder", payResult.getCpOrder());
                    retObject.put("sdkOrder", payResult.getSdkOrder());
                    retObject.put("extension", payResult.getExtension());
                } else {
                    retObject.put("error", payResult.getErrorMsg());
                    retObject.put("errorCode", payResult.getErrorCode());
                }
                UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayResult", retObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onExit() {
            Log.d(TAG, "MainActivity SdkListener_onExit");
            // This is reached after the SDK's own exit flow, which onKeyDown and onBackPressed
            // start with exit(true).
            doGameExit();
        }

    }

}
