/*
 * Keeps a process-wide cache of lucky card statuses keyed by card id and notifies registered
 * listeners when it changes. requestLuckyCardStatus fetches statuses from the chat API and hands
 * the JSON object it gets back to updateLuckyCardStatus. That method parses the JSON on an io
 * thread and merges it into mLuckyCardIdStateCache. It can also write each status into the message
 * found through the local lucky card table, and it sends a server-UUID-to-status map to
 * OnLuckyCardCallback listeners on the main thread; any failure ends in resetCache.
 * getMemoryStatus reads the cache before the database, jumpLuckyCard opens the chat screen holding
 * a card's message, and failDot reports failed fetches.
 */
package com.dalrolio.ecg.chatui.luckycard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.lanvetor.db.ECKDBManager;
import com.lanvetor.util.ECKMapJsonUtil;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.LuckyCardInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is one instance, made by the lazy holder class below; its fields are shared between the
 * caller's thread, the io threads started by updateLuckyCardStatus and the main thread that
 * receives results.
 */
public class LuckyCardManager {

    private static final String TAG = "LuckyCardManager";
    private static final String LUCKY_CARD_TAG = "luckyCard";
    /**
     * Soft references let a listener be collected once nothing else holds it; cleared entries are
     * skipped when notifying and are removed only by removeOnLuckyCardCallback.
     */
    private List<SoftReference<OnLuckyCardCallback>> callbacks = new ArrayList<>();
    /**
     * Weak references, so a position listener can be collected as soon as no strong reference to
     * it remains; the same pruning rule applies as for callbacks.
     */
    private List<WeakReference<OnLuckyCardPositionCallback>> luckyCardPositionCallbacks = new ArrayList<>();
    /**
     * Set only through setmNumJson; clearLuckyCardCache empties it and nothing else in this class
     * reads it.
     */
    private String mNumJson;
    private String mServerUUId;
    /**
     * Set to -1 by clearLuckyCardCache, which marks the status as unknown rather than as a real
     * value.
     */
    private int mStatus;
    @Deprecated
    private String luckyCardStatusJson;
    /**
     * Server UUID of the message that jumpLuckyCard last opened; clearLuckCardMsgIdCache empties
     * it.
     */
    private String mLuckyCardMsgId;
    /**
     * Last map from server UUID to status built by updateLuckyCardMessageDB; it is assigned on an
     * io thread and becomes null when that method gets an empty cache.
     */
    private Map<String, Integer> messageStatusMap;

    /**
     * Number of cached cards whose status is the Integer 0. Only the rebuild branch of
     * updateLuckyCardStatus recomputes it; resetCache sets it to 0 and clearLuckyCardCache to -1.
     */
    private AtomicInteger mLuckyCardNumsAtomic = new AtomicInteger(0);
    //内存缓存
    private ConcurrentHashMap<String, Object> mLuckyCardIdStateCache;

    private LuckyCardManager() {
    }

    public static LuckyCardManager getInstance() {
        return Instance.instance;
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which gives lazy, thread-safe
     * creation of the single instance without explicit locking.
     */
    private static class Instance {
        public static final LuckyCardManager instance = new LuckyCardManager();
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice until it is removed.
     */
    public void addOnLuckyCardCallback(OnLuckyCardCallback callback) {
        SoftReference<OnLuckyCardCallback> c = new SoftReference<>(callback);
        callbacks.add(c);
    }

    public void removeOnLuckyCardCallback(OnLuckyCardCallback callback) {
        if (callbacks != null) {
            // Walks backwards so a removal does not shift the entries still to be visited; every
            // entry holding this listener goes, and cleared references are dropped along the way.
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                SoftReference<OnLuckyCardCallback> reference = callbacks.get(i);
                if (reference.get() != null) {
                    if (reference.get() == callback) {
                        // List.remove compares with equals, which for a Reference is identity, so
                        // exactly this entry is removed.
                        callbacks.remove(reference);
                    }
                } else {
                    callbacks.remove(reference);
                }
            }
        }
    }

    public void addOnLuckyCardPositionCallback(OnLuckyCardPositionCallback callback){
        WeakReference<OnLuckyCardPositionCallback> c = new WeakReference<>(callback);
        luckyCardPositionCallbacks.add(c);
    }

    /**
     * Same backward walk as removeOnLuckyCardCallback, removing every matching entry and any
     * cleared reference.
     */
    public void removeOnLuckyCardPositionCallback(OnLuckyCardPositionCallback callback){
        if (luckyCardPositionCallbacks != null) {
            for (int i = luckyCardPositionCallbacks.size() - 1; i >= 0; i--) {
                WeakReference<OnLuckyCardPositionCallback> reference = luckyCardPositionCallbacks.get(i);
                if (reference.get() != null) {
                    if (reference.get() == callback) {
                        luckyCardPositionCallbacks.remove(reference);
                    }
                } else {
                    luckyCardPositionCallbacks.remove(reference);
                }
            }
        }
    }

    public String getNumJson() {
        return mNumJson;
    }

    public String getServerUUId() {
        return mServerUUId;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Can return -1 after clearLuckyCardCache; callers can tell that apart from a real count of 0.
     */
    public int getLuckyCardNums() {
        return mLuckyCardNumsAtomic != null ? mLuckyCardNumsAtomic.get() : 0;
    }

    @Deprecated
    public void setluckyCardStatusJson(String luckyCardStatusJson) {
        this.luckyCardStatusJson = luckyCardStatusJson;
    }

    @Deprecated
    public String getluckyCardStatusJson() {
        return luckyCardStatusJson;
    }

    public String getmLuckyCardMsgId() {
        return mLuckyCardMsgId;
    }

    public void setmLuckyCardMsgId(String mLuckyCardMsgId) {
        this.mLuckyCardMsgId = mLuckyCardMsgId;
    }

    public void setmServerUUId(String mServerUUId) {
        this.mServerUUId = mServerUUId;
    }

    public void setmNumJson(String mNumJson) {
        this.mNumJson = mNumJson;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public Map<String, Integer> getMessageStatusMap() {
        return messageStatusMap;
    }

    public void setMessageStatusMap(Map<String, Integer> messageStatusMap) {
        this.messageStatusMap = messageStatusMap;
    }

    public void setmLuckyCardNums(int mLuckyCardNums) {
        if (mLuckyCardNumsAtomic != null) {
            this.mLuckyCardNumsAtomic.set(mLuckyCardNums);
        }
    }


    /**
     * Marks status and count with -1 and empties the JSON and UUID strings; it leaves
     * mLuckyCardIdStateCache and messageStatusMap untouched.
     */
    public void clearLuckyCardCache() {
        setmStatus(-1);
        setmLuckyCardNums(-1);
        setmNumJson("");
        setmServerUUId("");
    }

    public void clearLuckCardMsgIdCache() {
        setmLuckyCardMsgId("");
    }

    /**
     * Returns at once: the parsing and database work run on Schedulers.io() and listeners hear the
     * outcome on the main thread. The duration logged at the end therefore covers only the
     * scheduling.
     */
    public void updateLuckyCardStatus(final String numJson) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "updateLuckyCardStatus:" + numJson);

        long start = SystemClock.elapsedRealtime();

        // With the lucky card switch on, work is done only when the update optimization switch is
        // also on; otherwise nothing happens after the empty check.
        if (SwitchManager.get().isLuckyCardEnable()) {
            if (TextUtils.isEmpty(numJson)) {
                return;
            }
            if (SwitchManager.get().isAndroidLuckyCardUpdateOptEnable()) {
                if (!TextUtils.isEmpty(numJson)) {
                    // The cache and counter are created on the caller's thread before the
                    // background task that uses them is scheduled.
                    if (mLuckyCardIdStateCache == null) {
                        mLuckyCardIdStateCache = new ConcurrentHashMap<>();
                    }

                    if (mLuckyCardNumsAtomic == null) {
                        mLuckyCardNumsAtomic = new AtomicInteger(0);
                    }

                    // Merge path: ids in numJson are added or overwritten, ids missing from it
                    // stay in the cache, and the zero-status count is not recomputed here.
                    Single.create(new SingleOnSubscribe<Map<String, Integer>>() {
                        @Override
                        public void subscribe(SingleEmitter<Map<String, Integer>> emitter) throws Exception {
                            try {
                                if (!TextUtils.isEmpty(numJson)) {
                                    // A malformed string makes the JSONObject constructor throw
                                    // JSONException, which the catch below turns into an error so
                                    // that resetCache runs.
                                    Map<String, Object> paramJsonObject = ECKMapJsonUtil.mapForJsonObject(new JSONObject(numJson));
                                    mLuckyCardIdStateCache.putAll(paramJsonObject);
                                }
                                // With the DB switch on, an empty cache makes
                                // updateLuckyCardMessageDB return null, which is turned into an
                                // error. With it off, an empty map is emitted, and notifyLuckyUI
                                // then calls no listener.
                                if (SwitchManager.get().isSupportTapUpdateLuckyCardMessageDB()) {
                                    messageStatusMap = updateLuckyCardMessageDB(mLuckyCardIdStateCache);
                                    if (messageStatusMap == null) {
                                        emitter.onError(new NullPointerException());
                                    } else {
                                        emitter.onSuccess(messageStatusMap);
                                    }
                                } else {
                                    emitter.onSuccess(new ConcurrentHashMap<String, Integer>());
                                }


                            } catch (JSONException e) {
                                emitter.onError(e);
                            }

                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SingleObserver<Map<String, Integer>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(Map<String, Integer> stringIntegerMap) {
                                    notifyLuckyUI(stringIntegerMap);
                                }

                                @Override
                                public void onError(Throwable e) {

                                    resetCache();
                                }
                            });
                }
            }


        } else {
            // This path rebuilds from scratch. The cache and the count are emptied at the start of
            // the background work, and rebuilds run one at a time.
            if (!TextUtils.isEmpty(numJson)) {
                if (mLuckyCardIdStateCache == null) {
                    mLuckyCardIdStateCache = new ConcurrentHashMap<>();
                }
                if (mLuckyCardNumsAtomic == null) {
                    mLuckyCardNumsAtomic = new AtomicInteger(0);
                }
                Single.create(new SingleOnSubscribe<Map<String, Integer>>() {
                    @Override
                    public void subscribe(SingleEmitter<Map<String, Integer>> emitter) throws Exception {
                        // Locks the manager instance, the same monitor the synchronized resetCache
                        // uses, so a reset cannot run in the middle of a rebuild.
                        synchronized (LuckyCardManager.this) {
                        mLuckyCardIdStateCache.clear();
                        mLuckyCardNumsAtomic.set(0);
                        try {
                            if (!TextUtils.isEmpty(numJson)) {
                                Map<String, Object> paramJsonObject = ECKMapJsonUtil.mapForJsonObject(new JSONObject(numJson));
                                mLuckyCardIdStateCache.putAll(paramJsonObject);
                                //统计未领取的红包的数量
                                Set<Map.Entry<String, Object>> entrySet = mLuckyCardIdStateCache.entrySet();
                                for (Map.Entry<String, Object> entry : entrySet) {
                                    if (null != entry) {
                                        if (SDKLog.isDebugLoggable())
                                            SDKLog.i(TAG, "redPacageId = " + entry.getKey() + ", status = " + entry.getValue());
                                        //如果value为数字的0
                                        if (entry.getValue() instanceof Integer && (Integer) entry.getValue() == 0) {
                                            mLuckyCardNumsAtomic.incrementAndGet();
                                        }
                                    }
                                }
                            }

                            // Still inside the lock, so one rebuild finishes its database writes
                            // before the next one clears the cache.
                            if (SwitchManager.get().isSupportTapUpdateLuckyCardMessageDB()) {
                                messageStatusMap = updateLuckyCardMessageDB(mLuckyCardIdStateCache);
                                if (messageStatusMap == null) {
                                    emitter.onError(new NullPointerException());
                                } else {
                                    emitter.onSuccess(messageStatusMap);
                                }
                            } else {
                                emitter.onSuccess(new ConcurrentHashMap<String, Integer>());
                            }


                        } catch (JSONException e) {
                            emitter.onError(e);
                        }
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Map<String, Integer>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Map<String, Integer> stringIntegerMap) {
                                notifyLuckyUI(stringIntegerMap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                resetCache();
                            }
                        });
            }
        }
        if(SDKLog.isDebugLoggable()){
            Log.d(TAG,"LuckyCardManager updateLuckyCardStatus duration = " + (SystemClock.elapsedRealtime() - start));
        }
    }


    /**
     * Skips cleared references, and skips every listener when the map is null or empty; it is
     * reached on the main thread through observeOn.
     */
    private void notifyLuckyUI(Map<String, Integer> stringIntegerMap) {
        if (callbacks != null && callbacks.size() > 0) {
            for (SoftReference<OnLuckyCardCallback> c : callbacks) {
                if (c != null && c.get() != null && stringIntegerMap != null && stringIntegerMap.size() > 0) {
                    c.get().onLuckyUI(stringIntegerMap);
                }
            }
        }
    }


    /**
     * Tells each live listener the count is 0, then clears the cache and the count. With no
     * listener registered it returns without clearing anything.
     */
    private synchronized void resetCache() {
        if (callbacks != null && callbacks.size() > 0) {
            for (SoftReference<OnLuckyCardCallback> c : callbacks) {
                if (c != null && c.get() != null) {
                    c.get().onLuckyNum(0);
                }
            }

            if (mLuckyCardIdStateCache != null) {
                mLuckyCardIdStateCache.clear();
            }

            mLuckyCardNumsAtomic.set(0);
        }
    }


    /**
     * For each card id, looks up the card in the local lucky card table, finds its message by
     * channel, server UUID, local UUID and card status, writes the new status into it, and records
     * server UUID → status. Cards missing from the table or without a server UUID are skipped, so
     * the result can be empty for non-empty input; null comes only from null or empty input.
     */
    private Map<String, Integer> updateLuckyCardMessageDB(Map<String, Object> luckyDatas) {
        if (luckyDatas != null && luckyDatas.size() > 0) {
            Map<String, Integer> resultMap = new ConcurrentHashMap<>();
            Set<Map.Entry<String, Object>> entrySet = luckyDatas.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                String redPacageId = entry.getKey();
                LuckyCardInfo card = ECKDBManager.getInstance().getLuckyCardMessageDB().getLuckCardInfo(redPacageId);
                if (null != card) {
                    String serverUUID = card.getServerUUid();
                    ChannelInfo luckyChannelInfo = new ChannelInfo();
                    luckyChannelInfo.setChannelId(card.getChannelId());
                    luckyChannelInfo.setChannelType(card.getChannelType());
                    luckyChannelInfo.setRoomId(card.getRoomId());
                    if (!TextUtils.isEmpty(serverUUID)) {
                        MessageInfo messageInfo = ECKDBManager.getInstance().getMessageDB().getMessage(luckyChannelInfo, serverUUID, card.getLocalMessageUuid(), card.getStatus());
                        // Each value must be an Integer; anything else makes this cast or unboxing
                        // throw, and Single.create passes that to onError, so resetCache runs.
                        int status = (Integer) luckyDatas.get(redPacageId);
                        notifyLuckyStatusDB(messageInfo, card, status);
                        // Recorded even when no message was found, because notifyLuckyStatusDB
                        // simply ignores a null message.
                        resultMap.put(serverUUID, status);
                    }
                }
            }
            return resultMap;
        }
        return null;
    }

    /**
     * Only messages that already carry an app extra are changed. The status is set on that extra,
     * and the message is saved under a channel built from the card's own channel id, type and
     * room.
     */
    private void notifyLuckyStatusDB(MessageInfo info, LuckyCardInfo luckyCardInfo, int status) {
        if (info != null && info.getAppExtra() != null && luckyCardInfo != null) {
            MessageInfoExtra extra = info.getAppExtra();
            extra.setStatus(status);
            info.setAppExtra(extra);

            ChannelInfo luckyChannelInfo = new ChannelInfo();
            luckyChannelInfo.setChannelId(luckyCardInfo.getChannelId());
            luckyChannelInfo.setChannelType(luckyCardInfo.getChannelType());
            luckyChannelInfo.setRoomId(luckyCardInfo.getRoomId());
            ECKDBManager.getInstance().getMessageDB().updateMessage(luckyChannelInfo, info);
        }
    }


    /**
     * Passes the flag to every live position listener; cleared weak references are skipped but
     * stay in the list.
     */
    public void switchRedPackagePosition(boolean notify) {
        if(luckyCardPositionCallbacks!=null && luckyCardPositionCallbacks.size()>0){
            for(WeakReference<OnLuckyCardPositionCallback> c : luckyCardPositionCallbacks){
                if (c != null && c.get() != null ) {
                    c.get().onLuckyCardPosition(notify);
                }
            }
        }
    }

    /**
     * Resolves a card id to its message and opens the chat screen on it, passing hasJump and
     * luckyNumDeltaY through, then stores the message's server UUID. A missing card, server UUID,
     * message, channel type or channel id falls back to the country channel with an empty id.
     */
    public void jumpLuckyCard(String redPackageId, boolean hasJump, float luckyNumDeltaY) {
        //通过redPackageId从本地数据库中去拿serverUUID
        LuckyCardInfo cardInfo = ECKDBManager.getInstance().getLuckyCardMessageDB().getLuckCardInfo(redPackageId);
        if (cardInfo != null) {
            String serverUUID = cardInfo.getServerUUid();
            ChannelInfo luckyChannelInfo = new ChannelInfo();
            luckyChannelInfo.setChannelId(cardInfo.getChannelId());
            luckyChannelInfo.setChannelType(cardInfo.getChannelType());
            luckyChannelInfo.setRoomId(cardInfo.getRoomId());
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG,"jumpLuckyCard luckyChannelInfo: "+luckyChannelInfo.toString());
            if (!TextUtils.isEmpty(serverUUID)) {
                MessageInfo messageInfo = ECKDBManager.getInstance().getMessageDB().getMessage(luckyChannelInfo, serverUUID, cardInfo.getLocalMessageUuid(), cardInfo.getStatus());
                if (messageInfo != null && messageInfo.getChannelType() != null && !TextUtils.isEmpty(messageInfo.getChannelId())) {
                    ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), messageInfo.getChannelType().value(), messageInfo.getChannelId(), hasJump, luckyNumDeltaY);
                    // getInstance returns this same object, so this is the same as setting the
                    // field directly.
                    LuckyCardManager.getInstance().setmLuckyCardMsgId(messageInfo.getServerUUID());
                } else {
                    //查不到对应消息时直接跳转到国家频道
                    ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), ChannelType.COUNTRY.value(), "");
                }
            } else {
                //查不到 serverUUID 时直接跳转到国家频道
                ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), ChannelType.COUNTRY.value(), "");
            }
        } else {
            //查不到红包信息时直接跳转到国家频道
            ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), ChannelType.COUNTRY.value(), "");
        }
    }

    /**
     * Checks the cache first, then the database, then falls back to defaultValue. Example: a
     * cached Integer 2 becomes "2" and returns 2, while a cached "x" fails parseInt, the failure
     * is swallowed, and the card's database status is returned instead.
     */
    public int getMemoryStatus(String redPackageId, int defaultValue) {
        if (TextUtils.isEmpty(redPackageId)) {
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "getMemoryStatus:eventId is empty,return default value 0");
            // An empty id returns 0, not defaultValue.
            return 0;
        }
        if (mLuckyCardIdStateCache != null && !TextUtils.isEmpty(redPackageId) && mLuckyCardIdStateCache.containsKey(redPackageId)) {
            //中间环节防空防异常
            Object tmp_status = mLuckyCardIdStateCache.get(redPackageId);
            if (tmp_status != null) {
                String tmps = String.valueOf(tmp_status);
                if (!TextUtils.isEmpty(tmps)) {
                    try {
                        return Integer.parseInt(tmps);
                    } catch (Exception nfe) {
                    }
                }
            }
        }
        LuckyCardInfo cardInfo = ECKDBManager.getInstance().getLuckyCardMessageDB().getLuckCardInfo(redPackageId);
        if (cardInfo != null) {
            return cardInfo.getStatus();
        }
        return defaultValue;
    }


    /**
     * The network call runs on a new thread, and scheduler picks the thread on which the result
     * reaches updateLuckyCardStatus. A null or empty list is dropped with no request and no error
     * report.
     */
    public void requestLuckyCardStatus(final List<String> luckyIds, Scheduler scheduler) {
        final long startTime = System.currentTimeMillis();
        if (luckyIds == null || luckyIds.isEmpty()) {
            SDKLog.d(TAG, "requestLuckyCardStatus paramsLuckIds is empty,dropped request");
            return;
        }
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "requestLuckyCardStatus luckyIds size " + luckyIds.size());
        // Logs every id through android Log, whether or not SDKLog debug logging is on.
        for (int i = 0; i < luckyIds.size(); i++) {
            Log.d(TAG,"requestLuckyCardStatus luckyId position: "+i + " value:"+luckyIds.get(i));
        }
        ChatApiManager.getInstance().getChatOp().getCardMsgStatus(luckyIds).subscribeOn(Schedulers.newThread())
                .observeOn(scheduler)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (SDKLog.isDebugLoggable())
                            SDKLog.d(TAG, "requestLuckyCardStatus[SUCCESS]  success result: " + result);
                        if (!TextUtils.isEmpty(result)) {
                            // An empty result string is ignored, so the cache and listeners stay
                            // as they were.
                            LuckyCardManager.getInstance().updateLuckyCardStatus(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (SDKLog.isDebugLoggable())
                            SDKLog.d(TAG, "requestLuckyCardStatus[ERROR] error msg:" + e.getMessage());
                        // startTime is the wall-clock time when the request was made and goes out
                        // as the report's time field, not as a duration.
                        failDot(luckyIds, startTime, e, ChatConstUrl.getChatCommonUrl());
                    }
                });
    }


    /**
     * Does nothing unless lucky card reporting is enabled; cardSize is left out for an empty list
     * and serverId when there is no current user.
     */
    private void failDot(List<String> redPackageIds, long time, Throwable e, String host) {
        if (ChatApiManager.getInstance().getDot().isLuckyCardDotEnable()) {
            Map<String, Object> map = new HashMap<>();
            if (redPackageIds != null && !redPackageIds.isEmpty()) {
                map.put("cardSize", redPackageIds.size());
            }
            if (UserManager.getInstance().getCurrentUser() != null) {
                map.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            map.put("time", time);
            map.put("domain", host);
            map.put("description", null != e ? e.getMessage() : "");
            // Any failure while reading network state is swallowed, so the report is still sent,
            // just without netType and netStatus.
            try {
                ConnectivityManager connManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable())
                    SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                if (networkInfo != null) {
                    map.put("netType", networkInfo.getType());
                    map.put("netStatus", networkInfo.getState());
                }
            } catch (Exception ignored) {
            }
            ChatApiManager.getInstance().getDot().dotError("luckyCard", "luckyCard", null, map);
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "map:" + map.toString());
        }
    }

    /**
     * onLuckyUI receives the server UUID to status map from updateLuckyCardStatus, and onLuckyNum
     * is called only with 0, from resetCache; this class never calls onLuckyCardUI.
     */
    public interface OnLuckyCardCallback {
        @Deprecated
        public void onLuckyCardUI(String channelId, String serverUUID, int status);

        public void onLuckyNum(int nums);

        public void onLuckyUI(Map<String, Integer> status);
    }

    /**
     * Receives the flag passed to switchRedPackagePosition.
     */
    public interface OnLuckyCardPositionCallback{
        void onLuckyCardPosition(boolean isShow);
    }

}
