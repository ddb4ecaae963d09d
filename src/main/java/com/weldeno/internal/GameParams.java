/*
 * Process-wide holder for the logged-in session: the account list, user identity, game info and a
 * free-form property map keyed by the PROPERTY_ constants. The singleton registers itself for
 * logout disposal when it is created. dispose drops the instance, so the next getInstance builds
 * an empty one. saveLoginResult is the main writer: it fills identity and properties from a
 * LoginResult and merges the new auth state with what was held before.
 */
package com.weldeno.internal;

import android.text.TextUtils;

import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏参数、数据保存
 *
 */
public class GameParams implements IDispose {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile GameParams sInstance;

    private List<UserInfo> userList;

    private String regType;

    private String userId;

    private String userName;

    private GameInfo gameInfo;

    public static final String PROPERTY_TOKEN_REFRESH_TIME = "token_refresh_time";
    public static final String PROPERTY_IS_BOUND_PHONE = "is_bound_phone";//是否绑定手机号
    public static final String PROPERTY_TOKEN = "token";//当前登录帐号token
    public static final String PROTERTY_RED_PACK = "red_pack";//红包态
    public static final String PROPERTY_ACT_IDENTY_URL = "act_identy_url";//账号验证链接

    public static final String PROTERTY_FORE_BACK_STATE = "fore_back_state";

    //登录进游戏的开始时间
    public static final String PROTERTY_ENTER_GAME_BEGIN_TIME = "enter_game_begin_time";

    public static final String PROTERTY_PHONE_REGISTER_USER_ID = "phone_register_user_id";

    public static final String PROTERTY_SHOW_BOUND_BY_LOGIN = "show_bound_by_login";

    public static final String PROTERTY_SHOW_BOUND_BY_LOGIN_FLAG = "show_bound_by_login_flag";

    public static final String PROTERTY_SHOW_BOUND_BY_LOGIN_COUNT = "show_bound_by_login_count";

    public static final String PROTERTY_SHOW_BOUND_BY_PAY = "show_bound_by_pay";

    public static final String PROTERTY_SHOW_BOUND_BY_PAY_COUNT = "show_bound_by_pay_count";

    public static final String PROTERTY_AUTH_GUIDE_SHOW = "auth_guide_show";

    public static final String PROTERTY_AUTH_TIP_SHOW = "auth_tip_show";

    private int floatBallRedState;
    private String lastNormalLoginPwd;

    /**
     * Created lazily by the first saveProperty. Values are stored as given, so each reader must
     * know the type stored under its key.
     */
    private Map<String, Object> property;

    private LoginAuthData loginAuthData;

    private GameParams() {
        // Runs once per instance, so each new instance created after a dispose registers again.
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static GameParams getInstance() {
        // The volatile field is read once into a local, so the fast path needs only a single
        // volatile read.
        GameParams instance = sInstance;
        if (instance == null) {
            synchronized (GameParams.class) {
                if (sInstance == null) {
                    sInstance = new GameParams();
                }
                instance = sInstance;
            }
        }
        return instance;
    }

    @Override
    public void dispose() {
        synchronized (GameParams.class) {
            // Only the static reference is dropped; anyone still holding the old instance keeps
            // its data.
            sInstance = null;
        }
    }

    public List<UserInfo> getUserList() {
        return userList;
    }

    public void saveUserList(List<UserInfo> userList) {
        this.userList = userList;
    }

    public boolean isExistAccount() {
        return userList != null && !userList.isEmpty();
    }

    /**
     * 获取自动登录的帐号，即帐号列表中的第一个
     *
     * @return
     */
    public UserInfo getAutoLoginUserInfo() {
        if (isExistAccount()) {
            // The auto-login account is the first list entry, so the list order decides which
            // account is used.
            return userList.get(0);
        }
        return null;
    }

    /**
     * 获取账号的注册方式
     *
     * @return
     */
    public String getRegType() {
        return regType;
    }

    /**
     * 保存账号的注册方式
     *
     * @param regType
     */
    public void saveRegType(String regType) {
        this.regType = regType;
    }

    /**
     * 获取帐号id
     *
     * @return
     */
    public String getUserId() {
        return userId;
    }

    public void saveUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取用户名
     *
     * @return
     */
    public String getUserName() {
        return userName;
    }

    public void saveUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 设置游戏信息
     *
     * @param gameInfo
     */
    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public GameInfo getGameInfo() {
        return this.gameInfo;
    }

    public void setFloatBallRedState(int state) {
        this.floatBallRedState = state;
    }

    public int getFloatBallRedState() {
        return this.floatBallRedState;
    }

    public void saveProperty(String propertyName, Object value) {
        if (property == null) {
            property = new HashMap<>();
        }
        property.put(propertyName, value);
    }

    public <T> T getProperty(String propertyName) {
        if (property != null) {
            // The cast to the caller's type is unchecked, so a type mismatch surfaces as a
            // ClassCastException at the caller's assignment. A missing key or a missing map
            // returns null.
            return (T) property.get(propertyName);
        } else {
            return null;
        }
    }

    public long getLongProperty(String propertyName) {
        if (property != null && property.containsKey(propertyName)) {
            long value = 0;
            try {
                // Goes through String.valueOf, so both Long values and numeric strings work; for
                // example, "1500" gives 1500. A null value becomes "null", fails to parse, is
                // logged and yields 0.
                value = Long.parseLong(String.valueOf(property.get(propertyName)));
            } catch (Exception e) {
                LogUtil.e(e, "getLongProperty");
            }
            return value;
        } else {
            return 0;
        }
    }

    public boolean getBooleanProperty(String propertyName) {
        if (property != null && property.containsKey(propertyName)) {
            boolean value = false;
            try {
                // A non-Boolean value throws ClassCastException and a null value fails unboxing;
                // both are caught and give false.
                value = (Boolean) property.get(propertyName);
            } catch (Exception e) {
                LogUtil.e(e, "getBooleanProperty");
            }
            return value;
        } else {
            return false;
        }
    }

    public void saveLoginResult(LoginResult loginResult) {
        saveRegType(loginResult.regType);
        saveUserId(loginResult.userId);
        saveUserName(loginResult.userName);
        saveProperty(PROPERTY_ACT_IDENTY_URL, loginResult.identyActUrl);
        // The refresh time is stored as epoch milliseconds, which getLongProperty can read back.
        saveProperty(PROPERTY_TOKEN_REFRESH_TIME, System.currentTimeMillis());
        saveProperty(PROPERTY_TOKEN, loginResult.token);
        saveProperty(PROPERTY_IS_BOUND_PHONE, loginResult.isBind);
        saveProperty(PROTERTY_RED_PACK, loginResult.showRedPack);
        if (!TextUtils.isEmpty(loginResult.truePwd)) {
            saveProperty("truePwd", loginResult.truePwd);
        }

        // Merge rule: a previously granted authState stays true, and a previously set nonzero
        // isUnderAge is carried into the new data, so a fresh login cannot reset either one. This
        // needs loginResult.loginAuthData to be non-null whenever earlier auth data exists.
        if (this.loginAuthData != null) {
            if (this.loginAuthData.authState) {
                loginResult.loginAuthData.authState = true;
            }

            if (this.loginAuthData.isUnderAge != 0) {
                loginResult.loginAuthData.isUnderAge = this.loginAuthData.isUnderAge;
            }
        }
        this.loginAuthData = loginResult.loginAuthData;
    }

    public LoginAuthData getLoginAuthData() {
        if (loginAuthData == null) {
            // Returns a placeholder built with null instead of returning null, so callers can read
            // fields without a null check. The placeholder also becomes the held data that the
            // next saveLoginResult merges from.
            loginAuthData = new LoginAuthData(null);
            LogUtil.e("getLoginAuthData null!!!");
        }
        return loginAuthData;
    }

    public void setLastNormalLoginPwd(String pwd) {
        this.lastNormalLoginPwd = pwd;
    }

    public String getLastNormalLoginPwd() {
        return lastNormalLoginPwd;
    }
}
