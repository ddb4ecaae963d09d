/*
 * Records login, registration, payment, floating-menu, activity and real-name dialog steps as
 * numbered Event objects and uploads them to stat/buryData. Static TimeEvent timers are created by
 * a start method and consumed by the matching success method, which sends the elapsed Event in the
 * same request as the outcome. Every post overload ends in post(String, int). There, a failed type
 * 0 request is written to the cache under the current TimeLine, type 1 sends content read back by
 * RWUtils.checkOfflineData, and type 2 sends the current timeline's file at exit. The expected
 * order is callInit, then initEnd, then one login entry method.
 */
package com.weldeno.moduel.bury;

import android.os.Build;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.utils.LogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BuryManager {

    private static final String TAG = "BuryManager";

    /**
     * 当前的数据缓存路径
     */
    private static String currentTimelinePath;

    /**
     * initEvent and initTimeEvent live from callInit to initEnd. initToNextTimeEvent then runs
     * until the first of callFastRegisterFromInit, callAutoLogin or callLoginFromInit consumes it.
     */
    private static Event initEvent;
    private static TimeEvent initTimeEvent;
    private static TimeEvent initToNextTimeEvent;

    /**
     * wholeLoginTimeEvent is started by the three init follow-up methods and consumed by
     * callAllLoginSuccess. Each other timer is started by one click method and consumed by its
     * success method.
     */
    private static TimeEvent wholeLoginTimeEvent;
    private static TimeEvent autoLoginTimeEvent;
    private static TimeEvent loginTimeEvent;
    private static TimeEvent fastLoginTimeEvent;
    private static TimeEvent phoneLoginTimeEvent;
    private static TimeEvent payTimeEvent;

    /**
     * 直接调用初始化
     */
    public static void callInit() {
        LogUtil.d(TAG, "callInit");
        // TimeLine is reset before anything is posted, so later cache writes (TimeLine.get) and
        // cache reads (TimeLine.getString) use the new timeline.
        TimeLine.reset();

        LogUtil.d(TAG, "callInit timelint:" + TimeLine.get());
        initEvent = new Event(101);
        initTimeEvent = new TimeEvent(700);
    }

    /**
     * 初始化调用完毕
     */
    public static void initEnd() {
        LogUtil.d(TAG, "initEnd");
        // Whichever init objects exist are posted in one request. If initEnd is called without
        // callInit, it posts nothing but still starts the follow-up timer and the offline check.
        if (initEvent != null && initTimeEvent != null) {
            post(initEvent, initTimeEvent.cost());
        }
        else if (initEvent != null) {
            post(initEvent);
        }
        else if (initTimeEvent != null) {
            post(initTimeEvent.cost());
        }

        initEvent = null;
        initTimeEvent = null;
        initToNextTimeEvent = new TimeEvent();
        // Offline data is re-sent as a type 1 post once init has finished.
        checkOfflineData();
    }

    /**
     * 从初始化直接调用的快速注册，下一个事件
     */
    public static void callFastRegisterFromInit() {
        LogUtil.d(TAG, "callFastRegisterFromInit");
        Event event = new Event(102);
        // The shared follow-up timer gets this path's own code (701 here, 702 in callAutoLogin,
        // 703 in callLoginFromInit) and is sent with event 102. Nulling it means only the first
        // follow-up after initEnd carries the timing.
        if (initToNextTimeEvent != null) {
            initToNextTimeEvent.cost(701);
            post(initToNextTimeEvent, event);
            initToNextTimeEvent = null;
        }
        else {
            post(event);
        }
        wholeLoginTimeEvent = new TimeEvent(709); // 总耗时
    }

    /**
     * 从快速注册里面调用手机号注册
     */
    public static void callFastRegisterFromPhone() {
        LogUtil.d(TAG, "callFastRegisterFromPhone");
        post(new Event(103));
    }

    /**
     * 从快速注册里面调用快速登录
     */
    public static void callFastRegisterFromLogin() {
        LogUtil.d(TAG, "callFastRegisterFromLogin");
        post(new Event(104));
    }

    /**
     * 调用自动登录，上一个事件有可能是初始化事件
     */
    public static void callAutoLogin() {
        LogUtil.d(TAG, "callAutoLogin");
        Event event = new Event(110);
        if (initToNextTimeEvent != null) {
            initToNextTimeEvent.cost(702);
            post(initToNextTimeEvent, event);
            initToNextTimeEvent = null;
        }
        else {
            post(event);
        }
        // Starts both the auto-login timer and the whole-login timer, so callAutoLoginSuccess can
        // report both durations.
        autoLoginTimeEvent = new TimeEvent(704); // 自动登录耗时
        wholeLoginTimeEvent = new TimeEvent(709); // 总耗时
    }

    /**
     * 调用手动登录，上一个事件有可能是初始化事件
     */
    public static void callLoginFromInit() {
        LogUtil.d(TAG, "callLoginFromInit");
        Event event = new Event(105);
        if (initToNextTimeEvent != null) {
            initToNextTimeEvent.cost(703);
            post(initToNextTimeEvent, event);
            initToNextTimeEvent = null;
        }
        else {
            post(event);
        }
        wholeLoginTimeEvent = new TimeEvent(709); // 总耗时
    }

    /**
     * 从快速登录调用到登录界面
     */
    public static void callLoginFromFast() {
        LogUtil.d(TAG, "callLoginFromFast");
        post(new Event(106));
    }

    /**
     * 从登录调用到手机号登录
     */
    public static void callLoginFromPhone() {
        LogUtil.d(TAG, "callLoginFromPhone");
        post(new Event(107));
    }

    /**
     * 从自动登录调用到手动登录
     */
    public static void callLoginFromAuto() {
        LogUtil.d(TAG, "callLoginFromAuto");
        post(new Event(108));
    }

    /**
     * 从快速登录调用到手机登录
     */
    public static void callPhoneFromFast() {
        LogUtil.d(TAG, "callPhoneFromFast");
        post(new Event(109));
    }

    /**
     * 自动登录成功
     */
    public static void callAutoLoginSuccess() {
        LogUtil.d(TAG, "callAutoLoginSuccess");
        // The timer is nulled after use, so a repeated success call posts the outcome without a
        // step duration.
        callAllLoginSuccess(autoLoginTimeEvent, 402);
        autoLoginTimeEvent = null;
    }

    /**
     * 点击登录
     */
    public static void callLogin() {
        LogUtil.d(TAG, "callClickLogin");
        post(new Event(400));
        // A second callLogin before success replaces the timer, so the duration counts from the
        // last click; callFastLogin and callPhoneLogin behave the same way.
        loginTimeEvent = new TimeEvent(705); // 登录耗时
    }

    /**
     * 登录成功
     */
    public static void callLoginSuccess() {
        LogUtil.d(TAG, "callLoginSuccess");
        callAllLoginSuccess(loginTimeEvent, 401);
        loginTimeEvent = null;
    }

    /**
     * 快速登录，点击登录事件
     */
    public static void callFastLogin() {
        LogUtil.d(TAG, "callFastLogin");
        post(new Event(300));
        fastLoginTimeEvent = new TimeEvent(706);
    }

    /**
     * 快速登录，登录成功事件
     */
    public static void callFastLoginSuccess() {
        LogUtil.d(TAG, "callFastLoginSuccess");
        callAllLoginSuccess(fastLoginTimeEvent, 301);
        fastLoginTimeEvent = null;
    }

    /**
     * 手机号登录，登录按钮事件
     */
    public static void callPhoneLogin() {
        LogUtil.d(TAG, "callPhoneLogin");
        post(new Event(202));
        phoneLoginTimeEvent = new TimeEvent(707);
    }

    /**
     * 手机号登录，登录成功事件
     */
    public static void callPhoneLoginSuccess() {
        LogUtil.d(TAG, "callPhoneLoginSuccess");
        callAllLoginSuccess(phoneLoginTimeEvent, 203);
        phoneLoginTimeEvent = null;
    }

    /**
     * Posts the outcome together with any running timers in one request, ordered as step timer,
     * outcome, whole timer. For example, callAutoLogin followed by callAutoLoginSuccess sends
     * three events: the 704 timer's cost, event 402, and the 709 timer's cost. wholeLoginTimeEvent
     * is cleared in every branch.
     */
    private static void callAllLoginSuccess(TimeEvent timeEvent, int code) {
        Event event = new Event(code);
        if (timeEvent != null) {
            if (wholeLoginTimeEvent != null) {
                post(timeEvent.cost(), event, wholeLoginTimeEvent.cost());
            }
            else {
                post(timeEvent.cost(), event);
            }
        }
        else if (wholeLoginTimeEvent != null) {
            post(event, wholeLoginTimeEvent.cost());
        }
        else {
            post(event);
        }
        wholeLoginTimeEvent = null;
        // Every successful login also re-sends offline data.
        checkOfflineData();
    }

    /**
     * 手机号注册，点击发送短信
     */
    public static void callPhoneSendMsg() {
        LogUtil.d(TAG, "callPhoneSendMsg");
        post(new Event(200));
    }

    /**
     * 手机号注册，收到短信验证码
     */
    public static void callPhoneSendMsgSuccess() {
        LogUtil.d(TAG, "callPhoneSendMsgSuccess");
        post(new Event(201));
    }

    /**
     * QQ登录，点击链接
     */
    public static void callQQ() {
        LogUtil.d(TAG, "callQQ");
        post(new Event(120));
    }

    /**
     * QQ登录，成功返回
     */
    public static void callQQLoginSuccess() {
        LogUtil.d(TAG, "callQQLoginSuccess");
        post(new Event(121));
    }

    /**
     * 微博登录，点击链接
     */
    public static void callWeibo() {
        LogUtil.d(TAG, "callWEIBO");
        post(new Event(130));
    }

    /**
     * 微博登录，成功返回
     */
    public static void callWeiboLoginSuccess() {
        LogUtil.d(TAG, "callWeiboLoginSuccess");
        post(new Event(131));
    }

    /**
     * 点击客服图标
     */
    public static void callKF() {
        LogUtil.d(TAG, "callKF");
        post(new Event(140));
    }

    /**
     * 点击推送广告条
     */
    public static void callPushImgClick() {
        LogUtil.d(TAG, "callPushImgClick");
        post(new Event(150));
    }

    /**
     * 进入支付界面
     */
    public static void callPay() {
        LogUtil.d(TAG, "callPay");
        post(new Event(500));
    }

    /**
     * 点击支付
     */
    public static void callPayClick() {
        LogUtil.d(TAG, "callPayClick");
        post(new Event(501));
        // payTimeEvent is started only here, so callPaySuccess without a prior click posts event
        // 502 alone.
        payTimeEvent = new TimeEvent(708);
    }

    /**
     * 支付成功
     */
    public static void callPaySuccess() {
        LogUtil.d(TAG, "callPaySuccess");
        Event event = new Event(502);
        if (payTimeEvent != null) {
            post(payTimeEvent.cost(), event);
            payTimeEvent = null;
        }
        else {
            post(event);
        }
    }

    /**
     * 点击小菜单按钮
     */
    public static void callFloatShowMenu() {
        LogUtil.d(TAG, "callFloatAct");
        post(new Event(606));
    }

    /**
     * 小菜单界面，点击返回游戏
     */
    public static void callFloatHome() {
        LogUtil.d(TAG, "callFloatHome");
        post(new Event(600));
    }

    /**
     * 小菜单界面，进入礼包界面
     */
    public static void callFloatGift() {
        LogUtil.d(TAG, "callFloatGift");
        post(new Event(601));
    }

    /**
     * 小菜单界面，进入攻略界面
     */
    public static void callFloatStrategy() {
        LogUtil.d(TAG, "callFloatStrategy");
        post(new Event(602));
    }

    /**
     * 小菜单界面，隐藏按钮
     */
    public static void callFloatHide() {
        LogUtil.d(TAG, "callFloatHide");
        post(new Event(603));
    }

    /**
     * 小菜单界面，切换Tab
     */
    public static void callFloatShake() {
        LogUtil.d(TAG, "callFloatShake");
        post(new Event(604));
    }

    /**
     * 小菜单界面，进入活动界面
     */
    public static void callFloatAct() {
        LogUtil.d(TAG, "callFloatAct");
        post(new Event(605));
    }

    /**
     * 进入活动界面后，点击某项活动的点击
     *
     * @param index
     */
    public static void callActItemClick(int index) {

        LogUtil.d(TAG, "callActItemClick index:" + index);
        // Only indexes 0, 1 and 2 map to 900, 901 and 902; any other index keeps eventCode at 0
        // and posts an event with code 0.
        int eventCode = 0;
        if (index == 0) {
            eventCode = 900;
        }
        else if (index == 1) {
            eventCode = 901;
        }
        else if (index == 2) {
            eventCode = 902;
        }
        post(new Event(eventCode));
    }

    /**
     * 点击活动领取
     */
    public static void callActRewardGet() {
        LogUtil.d(TAG, "callActRewardGet");
        post(new Event(903));
    }

    /**
     * 由活动点击充值
     */
    public static void callActPayClick() {
        LogUtil.d(TAG, "callActPayClick");
        post(new Event(904));
    }

    /**
     * 由活动点击充值成功
     */
    public static void callActPaySuccess() {
        LogUtil.d(TAG, "callActPaySuccess");
        post(new Event(905));
    }

    /**
     * 显示实名认证弹窗界面
     *
     * @param isForce      强制实名认证,否则弹窗提示实名认证，稍后实名
     * @param dialogShowId   拦截对话框的show类型，bury 的参数
     */
    public static void showAuthDialog(boolean isForce, int dialogShowId) {
        LogUtil.d(TAG, "showAuthDialog, isForce:" + isForce);
        if (isForce) {
            // The dialog show id is passed to Event as a string second argument; 1000 or 1001
            // records which dialog kind was shown.
            post(new Event(1000, String.valueOf(dialogShowId)));
        }
        else {
            post(new Event(1001, String.valueOf(dialogShowId)));
        }
    }

    /**
     * 实名认证弹窗界面，点击取消按钮
     */
    public static void cancelAuthDialog(int dialogShowId) {
        LogUtil.d(TAG, "cancelAuthDialog");
        post(new Event(1002, String.valueOf(dialogShowId)));
    }

    /**
     * 实名认证弹窗界面，实名认证成功
     */
    public static void authSuccess(boolean isForce,int dialogShowId) {
        LogUtil.d(TAG, "authSuccess, isForce:"+isForce);
        if (isForce) {
            post(new Event(1003, String.valueOf(dialogShowId)));
        }
        else {
            post(new Event(1004, String.valueOf(dialogShowId)));
        }
    }

    /**
     * 点击切换账号
     */
    public static void switchAccount() {
        LogUtil.d(TAG, "switchAccount");
        post(new Event(801));
    }

    /**
     * 调用SDK的exit接口
     */
    public static void callExit() {
        LogUtil.d(TAG, "callExit");
        // Exit posts no event of its own; it only uploads the current timeline's cached file.
        checkCurrentTimeLineData();
    }

    private static void checkOfflineData() {
        LogUtil.d(TAG, "checkOfflineData");
        // Content read back is posted as type 1. A success deletes all cache files for this
        // timeline, and a failure leaves them in place.
        RWUtils.checkOfflineData(TimeLine.getString(), new IReadData() {
            @Override
            public void read(String content) {
                post(content, 1);
            }
        });
    }

    private static void checkCurrentTimeLineData() {
        LogUtil.d(TAG, "checkCurrentTimeLineData");
        // The path is computed now, while the Context exists. The callback checks the Context
        // again and skips posting when it is gone.
        final String path = RWUtils.getPath(PluginApplication.getContext(), TimeLine.getString());
        RWUtils.checkCurrentTimeLineData(path, new IReadData() {
            @Override
            public void read(String content) {
                if (PluginApplication.getContext() == null) {
                    LogUtil.d(TAG, "checkCurrentTimeLineData null context,already exit, content:" + content);
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    LogUtil.d(TAG, "checkCurrentTimeLineData no content");
                    return;
                }
                // The path is remembered only when there is content to send, so this type 2 post's
                // success handler deletes exactly this file.
                currentTimelinePath = path;
                post(content, 2);
            }
        });
    }

    /**
     * Java picks this overload for one-argument calls such as post(new Event(500)), which send the
     * Event's toString; the varargs and List overloads go through Event.listToString.
     */
    private static void post(Event listEvent) {
        if (listEvent == null) {
            return;
        }
        post(listEvent.toString());
    }

    /**
     * Used for two or three events sent in one request, such as a timer result plus its outcome.
     */
    private static void post(Event... listEvent) {
        if (listEvent == null || listEvent.length == 0) {
            return;
        }
        post(Arrays.asList(listEvent));
    }

    private static void post(List<Event> listEvent) {
        if (listEvent == null || listEvent.size() == 0) {
            return;
        }
        post(Event.listToString(listEvent));
    }

    private static void post(final String event) {
        post(event, 0);
    }

    /**
     * @param event
     * @param type  0normal，1offline，2current time line
     */
    private static void post(final String event, final int type) {
        LogUtil.d(TAG, "post：" + event + ", offline_mode:" + type);

        // Empty strings are dropped before any request is built.
        if (TextUtils.isEmpty(event)) {
            return;
        }

        Params params = new Params();
        params.setPassportUrl("stat/buryData");
        params.setTimeOut(10_000);
        params.setDeviceNo();
        params.setKV("bd", Event.getPostArrString(event));
        params.setKV("mt", Build.MODEL);
        params.setKV("nw", "");

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                LogUtil.d(TAG, "post success：" + event + ", offline_mode:" + type);
                // Type 1 success deletes every cache file under the current timeline string; type
                // 2 deletes only the uploaded file and forgets its path.
                if (type == 1) {
                    RWUtils.deleteAllCacheFile(TimeLine.getString());
                }
                else if (type == 2) {
                    RWUtils.deleteFileByPath(currentTimelinePath);
                    currentTimelinePath = null;
                }
            }

            @Override
            public void failed(int code, String msg) {
                LogUtil.e(TAG, "post failed:" + event + ", offline_mode:" + type + ", error:" + msg);
                // Only type 0 events are cached on failure. Failed type 1 and type 2 posts keep
                // their existing files, so the same data is not written twice.
                if (type == 0) {
                    RWUtils.write(event, TimeLine.get());
                }
            }
        });
    }
}
