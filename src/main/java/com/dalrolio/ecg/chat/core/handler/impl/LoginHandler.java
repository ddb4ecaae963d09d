/*
 * Runs after a successful login: it refreshes the current user, tells the Unity side that chat
 * init is done, registers the server message dispatcher on the transport, and then loads chat
 * history by one of three routes that switches choose. Two routes send one history query:
 * requestHistory tries once, and pollingRequestHistory retries once against a backup URL. The
 * third fetches the user's rooms, splits them into groups, sends one batch request per group and
 * counts the finished batches against requestCount. When the last batch has reported, one
 * completion block runs lucky-card, user-manager and offline-kick follow-ups. The fields hold the
 * counters, the retry attempt and the start time that these callbacks share across threads.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lanvetor.db.ECKDBManager;
import com.lanvetor.manager.ECKServerMessageDispatcher;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.login.LoginListener;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.RxManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.dalrolio.ecg.chat.service.model.BatchHistoryMsgRequestParam;
import com.dalrolio.ecg.chat.service.model.HistoryParam;
import com.dalrolio.ecg.chat.service.model.SingleHistoryMsgRequestParam;
import com.dalrolio.ecg.chat.service.model.UserRoomInfo;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;

import io.reactivex.SingleObserver;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * onLoginFailed is empty, so every piece of work starts from onLoginSuccess.
 */
public class LoginHandler implements LoginListener {
    private static final String TAG = "LoginHandler";
    private static final String HISTORY_TAG = "history";
    /**
     * Counts batches whose request returned true, plus batches with no rooms. When the finish
     * switch is off, completion is detected by comparing this count with requestCount.
     */
    private final AtomicInteger requestSuccessCount = new AtomicInteger(0);
    /**
     * Counts every batch that has ended, whether it succeeded, returned false, had no rooms or
     * failed after its backup retry. When the finish switch is on, completion is detected by
     * comparing this count with requestCount.
     */
    private final AtomicInteger requestFinishedCount = new AtomicInteger(0);
    /**
     * Number of batch requests expected. The V1 split assigns it, while the partitioned path adds
     * to it. It is static, so its value is shared by every instance.
     */
    private volatile static int requestCount;
    /**
     * Set to true only inside a completion block, and nothing in this class sets it back to false.
     */
    public static boolean isHistoryRequestFinished;
    /**
     * Attempt number for pollingRequestHistory. 0 selects the primary URL and any other value the
     * backup. It is incremented before each request and reset to 0 on success or on the final
     * failure.
     */
    private int count;
    /**
     * Taken with elapsedRealtime when the room fetch begins, and read only to log the total
     * duration once all batches complete.
     */
    long startRequestHistory;

    @Override
    public void onLoginSuccess() {

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "login success.");
        }
        // Logs how many messages are waiting on the main looper at the moment login succeeds.
        SDKLog.d(TAG, "login success.handler 消息数量" + ChatThreadPoolManager.getMainLooperMessageCount());
        ChatApiManager.getInstance().getUserOpApi().updateUser(UserManager.getInstance().getCurrentUser());
        UnityManager.get().getAPI().notifyChatInitFinish();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "notifyChatInitFinish");
        }
        // The dispatcher is added before any history request is issued below.
        ChatTransportManager.getInstance().addObserver(ECKServerMessageDispatcher.getInstance());
        // Choosing the route: polling on with Android opt on uses the room batches, polling on
        // with opt off uses the two-attempt query, and polling off uses the single query.
        if (SwitchManager.get().isPollingLoadHistoryMsgOptEnable()) {
            if (SwitchManager.get().isAndroidGetHistoryOptEnable()) {
                pollingRequestHistoryRooms();
            } else {
                pollingRequestHistory();
            }
        } else {
            requestHistory();
        }
    }

    /**
     * Sends one query for all history since the persisted last history time, with no retry.
     * Success initializes the user manager, while failure may flag the history failure and sends a
     * report through failDot.
     */
    private void requestHistory() {
        long startTime = System.currentTimeMillis();
        // Built outside the observer so that the onError callback can pass the same parameters to
        // failDot.
        HistoryParam param = new HistoryParam(ChatCommonManager.getInstance().getAppId(),
                UserManager.getInstance().getCurrentUserId(),
                ChatApiManager.getInstance().getPersistence().getLastHistoryTime());
        ChatApiManager.getInstance().getChatHistoryApi().queryHistoryMessage(param)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull Boolean result) {
                        SDKLog.d(TAG, "result:" + result);
                        UserManager.getInstance().init();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "Throwable:" + (e != null ? e.toString() : ""));
                        }
                        if (SwitchManager.get().isShowToastDelayDisable()) {
                            ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                        }
                        failDot(param, startTime, e);
                    }
                });
    }

    /**
     * Fetches the user's room list on a new thread and handles the result on the io scheduler. It
     * then splits the rooms into batch groups and dispatches them, which sets requestCount before
     * any batch is sent.
     */
    private void pollingRequestHistoryRooms() {
        startRequestHistory = SystemClock.elapsedRealtime();
        ChatApiManager.getInstance().getChatOp().getUserRooms().subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io()).subscribe(new SingleObserver<List<UserRoomInfo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull List<UserRoomInfo> userRoomInfos) {
                        // A null or empty list is only flagged and reported. Execution still falls
                        // through to the split and dispatch below.
                        if (userRoomInfos == null || userRoomInfos.isEmpty()) {
                            if (SwitchManager.get().isShowToastDelayDisable()) {
                                ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                            }
                            if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("Api", "user_rooms");
                                map.put("userId", UserManager.getInstance().getCurrentUserId());
                                map.put("appId", ChatCommonManager.getInstance().getAppId());
                                map.put("message", "empty result");
                                ChatApiManager.getInstance().getDot().dotError(HISTORY_TAG, HISTORY_TAG + ":user_rooms", null, map);
                            }
                        }
                        Map<String, List<UserRoomInfo>> roomMap = splitUserRoomInfos(userRoomInfos);
                        requestHistoryRoomsMessages(roomMap);
                        // With this switch on, the user manager is initialized as soon as the
                        // rooms arrive. The completion block in requestRoomMessages skips its own
                        // init under the same switch, so only one of the two places runs it.
                        if (SwitchManager.get().isAndroidUserManagerInitOptEnable()) {
                            UserManager.getInstance().init();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        SDKLog.d(TAG, "获取历史房间失败列:" + e.getMessage());
                        if (SwitchManager.get().isShowToastDelayDisable()) {
                            ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                        }
                        if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("Api", "user_rooms");
                            map.put("userId", UserManager.getInstance().getCurrentUserId());
                            map.put("appId", ChatCommonManager.getInstance().getAppId());
                            ChatApiManager.getInstance().getDot().dotError(HISTORY_TAG, HISTORY_TAG + ":user_rooms", e, map);
                        }

                    }
                });
    }

    /**
     * With the batch switch on, the V1 dispatcher is used. Otherwise Group, Single and Others are
     * each cut into chunks of the configured partition size, and requestCount is increased by the
     * number of requests before any request is sent.
     */
    private void requestHistoryRoomsMessages(Map<String, List<UserRoomInfo>> infoMap) {
        if (SwitchManager.get().isAndroidHistoryBatchOptEnable()) {
            requestHistoryRoomsMessagesV1(infoMap);
        } else {
            if (infoMap == null) {
                return;
            }
            // Chunk size for partition. The same config value sets the chunk size in
            // splitUserRoomInfosV1.
            int partition = ChatApiManager.getInstance().getConfigManager().getConfig().getHistoryPartitionConfig();
            Map<Integer, List<UserRoomInfo>> groupMap = new HashMap<>();
            Map<Integer, List<UserRoomInfo>> others = new HashMap<>();
            Map<Integer, List<UserRoomInfo>> singleMap = new HashMap<>();
            if (infoMap.containsKey("Group")) {
                groupMap = partition(infoMap.get("Group"), partition);
            }
            if (infoMap.containsKey("Others")) {
                others = partition(infoMap.get("Others"), partition);
            }
            if (infoMap.containsKey("Single")) {
                singleMap = partition(infoMap.get("Single"), partition);
            }
            List<UserRoomInfo> userRoomInfos = new ArrayList<>();
            if (infoMap.containsKey("Special")) {
                userRoomInfos = infoMap.get("Special");
                if (userRoomInfos != null && !userRoomInfos.isEmpty()) {
                    requestCount++;
                }
            }
            // Example: Special holds 3 rooms, Group holds 25 with a partition size of 10, Single
            // is empty and Others holds 5. That gives 1 + 3 + 0 + 1, so requestCount increases by
            // 5.
            requestCount += (groupMap.size() + others.size() + singleMap.size());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "共需要请求：" + requestCount + "次");
            }
            // A non-empty Special list is sent as a single request whatever its size; only Group,
            // Single and Others are partitioned.
            if (userRoomInfos != null && !userRoomInfos.isEmpty()) {
                requestRoomMessages(userRoomInfos, "Special", 0);
            }
            if (!groupMap.isEmpty()) {
                requestPartitionRooms(groupMap, "Group");
            }
            if (!singleMap.isEmpty()) {
                requestPartitionRooms(singleMap, "Single");
            }
            if (!others.isEmpty()) {
                requestPartitionRooms(others, "Others");
            }
        }

    }

    /**
     * Each key of the map becomes one request, so requestCount is set to the key count before any
     * thread starts. Callbacks compare their counters against it, which means it must already be
     * in place when the first batch reports.
     */
    private void requestHistoryRoomsMessagesV1(Map<String, List<UserRoomInfo>> infoMap) {
        if (infoMap == null) {
            return;
        }
        requestCount = infoMap.size();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "共需要请求：" + requestCount + "次");
        }
        if (infoMap.containsKey("Special")) {
            // The Special list is copied before its key is removed, so the loop below skips it and
            // the thread works on its own list. The remove also changes the map the caller passed
            // in.
            final List<UserRoomInfo> userRoomInfos = new ArrayList<>(infoMap.get("Special"));
            infoMap.remove("Special");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    requestRoomMessages(userRoomInfos, "Special", 0);
                }
            });
            // Priority 7 is above Thread.NORM_PRIORITY (5), so the Special batch runs on a
            // dedicated thread that is favoured over the executor tasks.
            thread.setPriority(7);
            thread.start();
        }
        for (final Map.Entry<String, List<UserRoomInfo>> entry : infoMap.entrySet()) {
            final String countKey = entry.getKey();
            final List<UserRoomInfo> value = entry.getValue();
            // Every other group runs as a separate task on the shared history executor, and each
            // task uses its map key as countKey.
            HttpManager.getInstance().getHistoryExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    requestRoomMessages(value, countKey, 0);
                }
            });
        }
    }

    @Deprecated
    private void requestPartitionRooms(Map<Integer, List<UserRoomInfo>> roomMap, String countName) {
        if (!roomMap.isEmpty()) {
            for (Map.Entry<Integer, List<UserRoomInfo>> entry : roomMap.entrySet()) {
                String countKey = countName + entry.getKey();
                requestRoomMessages(entry.getValue(), countKey, 0);
            }
        }
    }

    /**
     * count is the attempt number: 0 uses the primary history URL and 1 uses the backup URL.
     * countKey appears only in the debug log.
     */
    private void requestRoomMessages(final List<UserRoomInfo> roomInfos, final String countKey, final int count) {
        // A null or empty group sends no request. It counts as both succeeded and finished, then
        // returns without reaching the completion check in onSuccess.
        if (roomInfos == null || roomInfos.isEmpty()) {
            requestSuccessCount.incrementAndGet();
            requestFinishedCount.incrementAndGet();
            return;
        }
        String url;
        if (count == 0) {
            url = ChatConstUrl.getHistoryUrl();
        } else {
            url = ChatConstUrl.getHistoryBackupUrl();
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "requestRoomMessages 请求参数：countKey：" + countKey + " count:" + count + " url:" + url);
            SDKLog.d(TAG, "requestRoomMessages 当前主handler消息数量:" + ChatThreadPoolManager.getMainLooperMessageCount());
        }
        // Start time of this attempt, passed to failDot as the "time" entry.
        final long startTime = System.currentTimeMillis();
        // The parameters are built once per attempt and shared by the request and the failure
        // report.
        final BatchHistoryMsgRequestParam param = getBatchHistoryMsgRequestParam(roomInfos);
        ChatApiManager.getInstance().getChatHistoryApi().batchQueryHistoryMessage(param, url)
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull Boolean result) {
                        SDKLog.d(TAG, "result:" + result);
                        // A false result counts the batch as finished but not as succeeded.
                            // The values returned by incrementAndGet are compared, so when batches
                            // finish on several threads only the callback that makes the count
                            // equal requestCount runs the completion block.
                            int requestSuccess = result ? requestSuccessCount.incrementAndGet() : requestSuccessCount.get();
                            int requestFinish = requestFinishedCount.incrementAndGet();
                            SDKLog.d(TAG, "已经请求历史消息 " + requestSuccessCount + "次");
                            // Choosing the completion test: with the finish switch on, the
                            // finished count is compared with requestCount and the block also
                            // covers user-manager init and the offline-kick request. With it off,
                            // the success count is compared instead, so the block runs only after
                            // every batch has returned true or was empty.
                            if (SwitchManager.get().isAndroidHistoryMsgFinishOptEnable()) {
                                if (requestFinish == requestCount) {
                                    isHistoryRequestFinished = true;
                                    // Asks for the status of lucky cards the local database lists
                                    // as not finished, running the request on the io scheduler.
                                    LuckyCardManager.getInstance().requestLuckyCardStatus(ECKDBManager.getInstance().getLuckyCardMessageDB().getAllNotFinishedLuckyCardInfosIds(),
                                            Schedulers.io());
                                    if (!SwitchManager.get().isAndroidUserManagerInitOptEnable()) {
                                        UserManager.getInstance().init();
                                    }
                                    if (SwitchManager.get().isAndroidUserManagerOptEnable()) {
                                        UserManager.getInstance().enableNetworkRequest();
                                    }
                                    // Requested only in batch mode with the offline-kick switch
                                    // on. The result is ignored, and errors only reach the debug
                                    // log.
                                    if (SwitchManager.get().isAndroidHistoryBatchOptEnable() && SwitchManager.get().isOfflineKickMessageEnable()) {
                                        ChatApiManager.getInstance().getChatHistoryApi().requestOfflineKickMessage().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new SingleObserver<Boolean>() {
                                            @Override
                                            public void onSubscribe(@NonNull Disposable d) {

                                            }

                                            @Override
                                            public void onSuccess(@NonNull Boolean aBoolean) {

                                            }

                                            @Override
                                            public void onError(@NonNull Throwable e) {
                                                if (SDKLog.isDebugLoggable()) {
                                                    SDKLog.e(TAG, e.toString());
                                                }
                                            }
                                        });
                                    }
                                    SDKLog.d(TAG, "请求所有历史频道处理完成：共计" + requestCount + "次，共耗时：" + (SystemClock.elapsedRealtime() - startRequestHistory));
                                }
                            } else {
                                if (requestSuccess == requestCount) {
                                    isHistoryRequestFinished = true;
                                    LuckyCardManager.getInstance().requestLuckyCardStatus(ECKDBManager.getInstance().getLuckyCardMessageDB().getAllNotFinishedLuckyCardInfosIds(),
                                            Schedulers.io());
                                    if (SwitchManager.get().isAndroidUserManagerOptEnable()) {
                                        UserManager.getInstance().enableNetworkRequest();
                                    }
                                    SDKLog.d(TAG, "请求所有历史频道处理完成：共计" + requestCount + "次，共耗时：" + (SystemClock.elapsedRealtime() - startRequestHistory));
                                }
                            }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // This is the second failure, on the backup URL. The batch counts as
                        // finished but not as succeeded, and no further retry is made. With the
                        // finish switch on, the completion block in onSuccess runs from here;
                        // otherwise only the network-request enable is checked.
                        if (count >= 1) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "Throwable:" + (e != null ? e.toString() : ""));
                            }
                            if (SwitchManager.get().isAndroidHistoryMsgFinishOptEnable()) {
                                // Example: requestCount is 3, two batches have succeeded, and the
                                // third fails on both URLs. onSuccess(false) makes the finished
                                // count 3 while success stays at 2, so the completion block runs
                                // under this switch.
                                onSuccess(false);
                            } else {
                                requestFinishedCount.incrementAndGet();
                                // The counter is read again after the increment, so when several
                                // threads are adding to it, more than one of them can see the
                                // final value.
                                if (SwitchManager.get().isAndroidUserManagerOptEnable() && requestFinishedCount.get() == requestCount) {
                                    UserManager.getInstance().enableNetworkRequest();
                                }
                            }
                            if (SwitchManager.get().isShowToastDelayDisable()) {
                                ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                            }
                        } else {
                            // first failure: retry once against the backup url after a delay
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The delay runs on the main looper, but the retry itself is
                                    // handed to the history executor, so the main thread only
                                    // handles scheduling.
                                    HttpManager.getInstance().getHistoryExecutorService().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestRoomMessages(roomInfos, countKey, 1);
                                        }
                                    });
                                }
                            }, 3000);
                        }
                        // Runs after every failure, the first attempt as well as the backup
                        // attempt, so a batch that fails twice is reported twice.
                        failDot(param, startTime, e);
                    }
                });
    }

    /**
     * Builds one per-channel entry for each room and wraps them with the app id and current user
     * id.
     */
    private BatchHistoryMsgRequestParam getBatchHistoryMsgRequestParam(List<UserRoomInfo> infos) {
        List<SingleHistoryMsgRequestParam> params = new ArrayList<>();
        long lastHistoryTime = 0;
        // Without the batch switch, every room uses the single global last history time, read
        // once. With it, each room reads its own channel's last time inside the loop.
        if (!SwitchManager.get().isAndroidHistoryBatchOptEnable()) {
            lastHistoryTime = ChatApiManager.getInstance().getPersistence().getLastHistoryTime();
        }
        for (UserRoomInfo info : infos) {
            if (SwitchManager.get().isAndroidHistoryBatchOptEnable()) {
                lastHistoryTime = ChatApiManager.getInstance().getPersistence().getLastHistoryTimeByChannel(info.getChannelType(), info.getChannelId());
            }
            SingleHistoryMsgRequestParam param = new SingleHistoryMsgRequestParam(info.getChannelType(), info.getChannelId(), lastHistoryTime);
            // When this switch is on, each entry is marked "desc".
            if (SwitchManager.get().isAndroidHistoryRoomsDescEnable()) {
                param.setOrder("desc");
            }
            params.add(param);
        }
        return new BatchHistoryMsgRequestParam(ChatCommonManager.getInstance().getAppId(), UserManager.getInstance().getCurrentUserId(), params);
    }

    /**
     * Cuts the list into consecutive chunks, each holding at most partitionCount rooms, keyed by
     * chunk index from 0. A null or empty list gives an empty map.
     */
    @Deprecated
    private Map<Integer, List<UserRoomInfo>> partition(List<UserRoomInfo> list, int partitionCount) {
        Map<Integer, List<UserRoomInfo>> partitionMap = new HashMap<>();
        if (list == null || list.isEmpty()) {
            return partitionMap;
        }

        int size = list.size();
        // Example: 25 rooms with partitionCount 10 give 25 / 10 + 1 = 3 chunks, covering [0,10),
        // [10,20) and [20,25). Math.min clamps the end of the last chunk to 25.
        int totalPartitions = size / partitionCount + 1;

        for (int i = 0; i < totalPartitions; i++) {
            int fromIndex = i * partitionCount;
            int toIndex = Math.min(fromIndex + partitionCount, size);
            // Each subList view is copied, so the chunk does not depend on the source list
            // afterwards.
            List<UserRoomInfo> partitionList = new ArrayList<>(list.subList(fromIndex, toIndex));
            partitionMap.put(i, partitionList);
        }
        return partitionMap;
    }

    /**
     * The legacy split always puts all four keys, even for empty lists, so the containsKey checks
     * in requestHistoryRoomsMessages always match.
     */
    private Map<String, List<UserRoomInfo>> splitUserRoomInfos(List<UserRoomInfo> infoList) {
        if (SwitchManager.get().isAndroidHistoryBatchOptEnable()) {
            return splitUserRoomInfosV1(infoList);
        } else {
            Map<String, List<UserRoomInfo>> roomMap = new HashMap<>();
            List<UserRoomInfo> specialRooms = new ArrayList<>();
            List<UserRoomInfo> groupRooms = new ArrayList<>();
            List<UserRoomInfo> singleRooms = new ArrayList<>();
            List<UserRoomInfo> otherRooms = new ArrayList<>();
            if (infoList != null) {
                for (UserRoomInfo roomInfo : infoList) {
                    if (roomInfo == null) {
                        continue;
                    }
                    // The special-channel test comes first, so a special channel goes to Special
                    // even when its type is GROUP or SINGLE. Null entries are skipped.
                    if (ChannelManager.isSpecialChannel(ChannelType.fromInt(roomInfo.getChannelType()))) {
                        specialRooms.add(roomInfo);
                    } else if (roomInfo.getChannelType() == ChannelType.GROUP.value()) {
                        groupRooms.add(roomInfo);
                    } else if (roomInfo.getChannelType() == ChannelType.SINGLE.value()) {
                        singleRooms.add(roomInfo);
                    } else {
                        otherRooms.add(roomInfo);
                    }
                }
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d("UserRoomsT", "Special有房间数：" + specialRooms.size() + "\nGroup有房间数：" + groupRooms.size() + "\nSingle有房间数：" + singleRooms.size() + "\nOthers有房间数：" + otherRooms.size());
            }
            roomMap.put("Special", specialRooms);
            roomMap.put("Group", groupRooms);
            roomMap.put("Single", singleRooms);
            roomMap.put("Others", otherRooms);

            return roomMap;
        }
    }

    /**
     * GROUP and SINGLE rooms are pooled into "Custom_n" chunks and every other type into
     * "Others_n" chunks, each flushed as soon as it reaches the configured size. Special is added
     * only when it is not empty. Example: with size 10, 23 group or single rooms, 4 others and 2
     * special give Custom_1 (10 rooms), Custom_2 (10), Custom_3 (3), Others_1 (4) and Special (2),
     * which is 5 keys and 5 requests.
     */
    private Map<String, List<UserRoomInfo>> splitUserRoomInfosV1(List<UserRoomInfo> infoList) {
        Map<String, List<UserRoomInfo>> roomMap = new HashMap<>();
        int partitionConfig = ChatApiManager.getInstance().getConfigManager().getConfig().getHistoryPartitionConfig();
        List<UserRoomInfo> specialRooms = new ArrayList<>();
        List<UserRoomInfo> rooms = new ArrayList<>(partitionConfig);
        List<UserRoomInfo> others = new ArrayList<>(partitionConfig);
        int customIndex = 0;
        int othersIndex = 0;
        for (UserRoomInfo roomInfo : infoList) {
            if (roomInfo == null) {
                continue;
            }
            if (ChannelManager.isSpecialChannel(ChannelType.fromInt(roomInfo.getChannelType()))) {
                specialRooms.add(roomInfo);
            } else if (roomInfo.getChannelType() == ChannelType.GROUP.value() || roomInfo.getChannelType() == ChannelType.SINGLE.value()) {
                rooms.add(roomInfo);
                if (rooms.size() >= partitionConfig) {
                    customIndex++;
                    // The full chunk is copied before the working list is cleared and refilled.
                    // Without the copy, every key would share one list.
                    roomMap.put("Custom_" + customIndex, new ArrayList<>(rooms));
                    rooms.clear();
                }
            } else {
                others.add(roomInfo);
                if (others.size() >= partitionConfig) {
                    othersIndex++;
                    roomMap.put("Others_" + othersIndex, new ArrayList<>(others));
                    others.clear();
                }
            }
        }
        if (!specialRooms.isEmpty()) {
            roomMap.put("Special", specialRooms);
        }
        // Any rooms left over form the final chunk. These lists are put in directly because the
        // loop no longer uses them.
        if (!rooms.isEmpty()) {
            customIndex++;
            roomMap.put("Custom_" + customIndex, rooms);
        }
        if (!others.isEmpty()) {
            othersIndex++;
            roomMap.put("Others_" + othersIndex, others);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d("UserRoomsT", "Special有房间数：" + specialRooms.size() + " 共有房间数：" + infoList.size() + " 共需要请求次数：" + roomMap.size());
        }
        return roomMap;
    }

    /**
     * 轮询历史
     */
    private void pollingRequestHistory() {
        // Example trace: the first call sees count 0, uses the primary URL and sets count to 1. On
        // error 1 < 2, so it retries. The second call uses the backup URL and sets count to 2. A
        // second error then reaches the count >= 2 branch, resets count and gives up.
        String url;
        if (count == 0) {
            url = ChatConstUrl.getHistoryUrl();
        } else {
            url = ChatConstUrl.getHistoryBackupUrl();
        }
        count++;
        final long startTime = System.currentTimeMillis();
        final HistoryParam param = new HistoryParam(ChatCommonManager.getInstance().getAppId(),
                UserManager.getInstance().getCurrentUserId(),
                ChatApiManager.getInstance().getPersistence().getLastHistoryTime());
        // The two branches differ only in which scheduler they use and in how they wait 3000 ms
        // before retrying.
        if (SwitchManager.get().isAndroidChatThreadOptEnable()) {
            ChatApiManager.getInstance().getChatHistoryApi().queryHistoryMessage(param, url)
                    .subscribeOn(RxManager.getUiDataScheduler())
                    .observeOn(RxManager.getUiDataScheduler())
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onSuccess(@NonNull Boolean result) {
                            // Resetting count means a later call starts again from the primary
                            // URL.
                            count = 0;
                            SDKLog.d(TAG, "result:" + result);
                            UserManager.getInstance().init();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (count >= 2) {
                                count = 0;
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, "Throwable:" + (e != null ? e.toString() : ""));
                                }
                                if (SwitchManager.get().isShowToastDelayDisable()) {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                }
                            } else {
                                ChatThreadPoolManager.getInstance().runOnNetThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An interruption during the sleep is ignored, and the
                                        // retry runs anyway.
                                        try {
                                            Thread.sleep(3000);
                                        } catch (Exception e) {
                                        }
                                        pollingRequestHistory();
                                    }
                                });
                            }

                            failDot(param, startTime, e);
                        }
                    });
        } else {
            ChatApiManager.getInstance().getChatHistoryApi().queryHistoryMessage(param, url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onSuccess(@NonNull Boolean result) {
                            count = 0;
                            SDKLog.d(TAG, "result:" + result);
                            UserManager.getInstance().init();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (count >= 2) {
                                count = 0;
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, "Throwable:" + (e != null ? e.toString() : ""));
                                }
                                if (SwitchManager.get().isShowToastDelayDisable()) {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                }
                            } else {
                                // The delay is posted on the main looper, and the retry then runs
                                // on a new thread.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pollingRequestHistory();
                                            }
                                        }).start();
                                    }
                                }, 3000);
                            }

                            failDot(param, startTime, e);
                        }
                    });


        }
    }

    /**
     * Reports nothing unless history reporting is enabled. Only a HistoryParam contributes
     * "lastTime". A batch parameter adds only the user and app ids it inherits from BaseUserInfo.
     */
    private void failDot(BaseUserInfo info, final long startTime, Throwable e) {
        if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
            Map<String, Object> map = new HashMap<>();
            if (info != null) {
                map.put("userId", info.getUserId());
                map.put("appId", info.getAppId());
                if (info instanceof HistoryParam) {
                    map.put("lastTime", ((HistoryParam) info).getLastTime());
                }
            }
            if (UserManager.getInstance().getCurrentUser() != null) {
                map.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            map.put("time", startTime);
            // The domain entry always holds the primary history URL.
            map.put("domain", ChatConstUrl.getHistoryUrl());
            map.put("description", e != null ? e.getMessage() : "");
            // Any exception while reading the active network is ignored, which leaves the network
            // entries out of the report.
            try {
                ConnectivityManager conn = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conn.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                }

                if (networkInfo != null) {
                    map.put("netType", networkInfo.getType());
                    map.put("netStatus", networkInfo.getState());
                }
            } catch (Exception e1) {

            }

            // The throwable is passed as null, so the failure reaches the report only as the
            // message text under "description".
            ChatApiManager.getInstance().getDot().dotError(HISTORY_TAG, HISTORY_TAG, null, map);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + map.toString());
            }
        }
    }

    @Override
    public void onLoginFailed() {

    }
}
