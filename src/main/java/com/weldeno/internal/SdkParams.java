/*
 * Holds process-wide SDK state in one lazily created singleton: app id and key, screen
 * orientation, channel source info, device identifiers, login and SMS timing, and UI settings such
 * as the float icon and login backgrounds. getInstance creates the object under a class lock with
 * a double check. The constructor registers each instance through SdkLifeCycle.addExitDispose, and
 * dispose only clears the static reference, so the next getInstance builds a fresh object with
 * every field back at its default. Most members are plain holders that one part of the SDK sets
 * and another reads. The plugin version and the session id are filled in on first read, and the
 * version code is derived from the saved source info.
 */
package com.weldeno.internal;

import android.content.res.Configuration;

import com.weldeno.external.HostConfig;
import com.weldeno.internal.data.SourceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SdkParams implements IDispose {
    /**
     * Fixed at 1 and returned unchanged by getPlatformId; being static, it is not reset when an
     * instance is disposed.
     */
    private static final int sPlatformId = 1;
    /**
     * volatile so the unlocked first read in getInstance sees a fully constructed object stored by
     * another thread, and also sees the null written by dispose.
     */
    private static volatile SdkParams sInstance;
    /**
     * The package-private fields here and below can be read and written directly by other classes
     * in this package, bypassing the accessors.
     */
    boolean hasNotch;
    String clip;
    String clipRedPacket;
    String loginBgUrlP;
    String loginBgUrlL;
    String loadingGif;

    int offlineSecond;
    /**
     * Boxed so that null can mean "not resolved yet"; getPluginVersion fills it from
     * HostConfig.HOST_VERSION on first call.
     */
    Integer pluginVersion;
    boolean privacyNoChecked;
    boolean pwdIntensityOpened;
    private int appId;
    private String appKey;
    private int orientation;
    private String smsLoginPhoneNum;
    private boolean shanyanGetInfoSuccess;
    private boolean shanyanSuccessOpened;
    boolean gusetModeOpened;
    private boolean isFloatGuideOpen;
    private SourceInfo sourceInfo;
    private String macAddress;

    int shanyanGetFailState;
    private String deviceNo;
    private long lastSmsSendTime;
    private boolean switchEnable;
    private Runnable switchAction;
    /**
     * Stays null until the first setSmsSendTime(String); getLastSmsSendTime(String) treats the
     * null map as "never sent" and answers 0.
     */
    private Map<String, Long> lastSmsSendTimeMap;
    private String regUserName;
    int loginType;
    /**
     * 0 means not generated yet; getSessionId creates the value on first read.
     */
    long sessionId;

    /**
     * 自动登陆是否显示出初始化浮标
     */
    boolean showFloat = true;
    String floatIcon;

    /**
     * Every new instance registers itself, so an instance created after a dispose is registered
     * again.
     */
    private SdkParams() {
        SdkLifeCycle.getInstance().addExitDispose(this);
    }

    /**
     * Double-checked creation: the local copy means the common path reads the volatile field only
     * once, and the re-check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static SdkParams getInstance() {
        SdkParams instance = sInstance;
        if (instance == null) {
            synchronized (SdkParams.class) {
                if (sInstance == null) {
                    sInstance = new SdkParams();
                }
                // Taken inside the lock so the caller gets the instance that this thread or a
                // competing one has just stored.
                instance = sInstance;
            }
        }
        return instance;
    }

    /**
     * The first call copies HOST_VERSION into the field and later calls return that cached copy;
     * the Integer is unboxed to int on return.
     */
    public int getPluginVersion(){
        if(pluginVersion == null){
             pluginVersion = HostConfig.HOST_VERSION;
        }
        return pluginVersion;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Only ORIENTATION_LANDSCAPE counts; portrait, or the default 0 (ORIENTATION_UNDEFINED) before
     * setOrientation is called, gives false.
     */
    public boolean isLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * @return The platform id
     */
    public int getPlatformId() {
        return sPlatformId;
    }

    public void saveSourceInfo(SourceInfo info) {
        sourceInfo = info;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public float getVersionCode() {
        // Gives 0 until saveSourceInfo has stored a non-null SourceInfo, then that object's
        // version, e.g. 1.5f.
        if (sourceInfo != null) {
            return sourceInfo.version;
        }

        return 0;
    }

    public void saveMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void saveDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getRegUserName() {
        return regUserName;
    }

    public void saveRegUserName(String userName) {
        regUserName = userName;
    }

    public String getSmsLoginPhoneNum() {
        return smsLoginPhoneNum;
    }

    public void saveSmsLoginPhoneNum(String smsLoginPhoneNum) {
        this.smsLoginPhoneNum = smsLoginPhoneNum;
    }

    public void setShanyanGetInfoSuccess(boolean success) {
        shanyanGetInfoSuccess = success;
    }

    public boolean isShanyanGetInfoSuccess(){
        return shanyanGetInfoSuccess;
    }

    public void setShanyanOpenSuccessed(boolean sucess){
        shanyanSuccessOpened = sucess;
    }

    public boolean isShanyanSuccessOpened(){
        return shanyanSuccessOpened;
    }

    public void setLoginType(int loginType){
        this.loginType = loginType;
    }

    public int getLoginType(){
        return loginType;
    }

    public void setShanyanGetFailState(int shanyanGetFail){
        shanyanGetFailState = shanyanGetFail;
    }

    public int getShanyanGetFailState(){
        return shanyanGetFailState;
    }

    public void setGusetModeOpened(boolean opened){
        gusetModeOpened = opened;
    }

    public boolean isGusetModeOpened(){
        return gusetModeOpened;
    }


    @Override
    public void dispose() {
        // Only the static reference is cleared; this object's fields are not touched, so code
        // still holding it keeps seeing the old values while getInstance hands out a new, empty
        // instance.
        synchronized (SdkParams.class) {
            sInstance = null;
        }
    }

    public void setFloatGuideOpen(boolean open){
        isFloatGuideOpen = open;
    }

    public boolean isFloatGuideOpen(){
        return isFloatGuideOpen;
    }

    public boolean isSwitchEnable() {
        return switchEnable;
    }

    public void setSwitchEnable(boolean switchEnable) {
        this.switchEnable = switchEnable;
    }

    public Runnable getSwitchAction() {
        return switchAction;
    }

    public void setSwitchAction(Runnable switchAction) {
        this.switchAction = switchAction;
    }

    public void setSmsSendTime() {
        // This overload keeps one global timestamp that is separate from the per-number map used
        // by setSmsSendTime(String).
        lastSmsSendTime = System.currentTimeMillis();
    }

    public long getLastSmsSendTime() {
        return lastSmsSendTime;
    }

    public void setSmsSendTime(String phoneNum) {
        if (lastSmsSendTimeMap == null) {
            lastSmsSendTimeMap = new HashMap<>();
        }

        // A repeated phone number overwrites its earlier time, and a null number is stored as
        // well, since HashMap accepts a null key.
        lastSmsSendTimeMap.put(phoneNum, System.currentTimeMillis());
    }

    public long getLastSmsSendTime(String phoneNum) {
        // containsKey is checked before get so that a missing entry is never unboxed from a null
        // Long into long, which would throw NullPointerException.
        if (lastSmsSendTimeMap != null && lastSmsSendTimeMap.containsKey(phoneNum)) {
            return lastSmsSendTimeMap.get(phoneNum);
        }

        return 0;
    }

    public void saveClipData(String clip) {
        this.clip = clip;
    }

    public String getClicpData() {
        return clip;
    }

    public void saveClipDataRedPacket(String clipRedPacket) {
        this.clipRedPacket = clipRedPacket;
    }

    public String getClipRedPacket() {
        return clipRedPacket;
    }

    public long getSessionId() {
        // Built on first read as the current time in milliseconds plus a random offset of 0 to
        // 999, e.g. a clock of 5000 and an offset of 421 give 5421. The value then stays fixed for
        // this instance, and a new instance after dispose builds a new one.
        if (sessionId == 0) {
            sessionId = System.currentTimeMillis() + new Random().nextInt(1000);
        }
        return sessionId;
    }

    public boolean isHasNotch() {
        return hasNotch;
    }

    public void setHasNotch(boolean hasNotch) {
        this.hasNotch = hasNotch;
    }

    public boolean isPrivacyUnChecked() {
        // The accessor pair is named for "unchecked" but reads and writes the field
        // privacyNoChecked.
        return privacyNoChecked;
    }

    public void setPrivacyUnChecked(boolean privacyNoChecked) {
        this.privacyNoChecked = privacyNoChecked;
    }

    public boolean isPwdIntensityOpened() {
        return pwdIntensityOpened;
    }

    public void setPwdIntensityOpened(boolean pwdIntensityOpened) {
        this.pwdIntensityOpened = pwdIntensityOpened;
    }

    public void setOfflineSecond(int time){
        offlineSecond = time;
    }

    public int getOfflineSecond(){
        return offlineSecond;
    }

    public void setLoginBgUrlP(String url){
        loginBgUrlP = url;
    }

    public String getLoginBgUrlP(){
        return loginBgUrlP;
    }

    public void setLoginBgUrlL(String url){
        loginBgUrlL = url;
    }

    public String getLoginBgUrlL(){
        return loginBgUrlL;
    }

    public String getFloatIcon(){
        return floatIcon;
    }

    public void setFloatIcon(String sfloatIcon){
        floatIcon = sfloatIcon;
    }

    public void setShowFloat(boolean show){
        showFloat = show;
    }

    public boolean isShowFloat(){
        return showFloat;
    }

    public void setLoadingGif(String url){loadingGif = url;}

    public String getLoadingGif(){return loadingGif;}

}
