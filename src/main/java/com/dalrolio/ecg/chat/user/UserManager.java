/*
 * Keeps chat user profiles for the app: getUser tries the logged-in user, alliance members, an
 * in-memory cache and the local database in turn, and on a miss starts a server fetch and returns
 * a placeholder. When the user-manager switch is on, missed ids go into a pending set that is sent
 * in batches of up to 100. A single-thread scheduler checks the set every 10 seconds, and adds,
 * enables, idle checks and finished batches also trigger checks; isNetworkRequesting allows only
 * one batch in flight. Nothing is sent until enableNetworkRequest has been called and the login
 * history request has finished. Fetched users flow through insertUsers into the cache and,
 * asynchronously, into the database. The class also reads special battlefield chat ids and end
 * times from the current user's channel list, gated by feature switches.
 */
package com.dalrolio.ecg.chat.user;

import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.util.ECKMapJsonUtil;
import com.dalrolio.chat.common.core.destroyeduserlist.DestroyedUserManager;
import com.dalrolio.chat.common.core.destroyeduserlist.listener.DestroyedUserListListener;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.RxManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.impl.LoginHandler;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理类
 * 采用主线程空闲期批量网络请求优化方案
 */
public class UserManager implements DestroyedUserListListener {

    private static final String TAG = "UserManager";

    /**
     * Ids with a fetch outstanding; getUser skips re-requesting an id found here. Entries are
     * added and removed only when the get-net-user switch is on, so with that switch off the set
     * stays empty and blocks nothing.
     */
    private final Set<String> queryingUsers = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Ids waiting for the next batched fetch. Compound steps such as check-then-act or
     * copy-then-removeAll hold this set's own monitor, the same lock the synchronized wrapper
     * uses, so iteration in executeNetworkRequest cannot interleave with adds.
     */
    private final Set<String> pendingNetworkUsers = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Master gate for batched fetches. It starts false, so queued ids wait until
     * enableNetworkRequest is called.
     */
    private final AtomicBoolean isNetworkRequestEnabled = new AtomicBoolean(false);

    /**
     * True while one batch is in flight. It is claimed by compare-and-set in executeNetworkRequest
     * and cleared on each completion path, so at most one batch runs at a time.
     */
    private final AtomicBoolean isNetworkRequesting = new AtomicBoolean(false);

    /**
     * Single-thread executor that runs the periodic scan and the delayed follow-up checks; it
     * stays null when the user-manager switch is off at construction.
     */
    private ScheduledExecutorService networkRequestScheduler;

    /**
     * Handle of the in-flight batch, set in onSubscribe and cleared on completion. It is read and
     * written under networkRequestDisposableLock so that pause can dispose it.
     */
    private volatile Disposable currentNetworkRequestDisposable;

    private final Object networkRequestDisposableLock = new Object();

    /**
     * Maximum ids per batch, and also the pending count at which any trigger sends a batch at
     * once.
     */
    private static final int BATCH_SIZE = 100;

    /**
     * Scan period in seconds, used as both the initial delay and the fixed delay between scans.
     */
    private static final long SCAN_INTERVAL = 10L;

    private final Object networkRequestLock = new Object();

    /**
     * Pooled holder for an id list, a reason and a timestamp; reset restores the same state as a
     * new instance, so pooled objects are interchangeable.
     */
    private static class BatchRequestData {
        List<String> userIds = new ArrayList<>();
        String reason = "";
        long createTime = System.currentTimeMillis();

        void reset() {
            userIds.clear();
            reason = "";
            createTime = System.currentTimeMillis();
        }

        /**
         * The linear contains check keeps ids unique and in insertion order, at O(n) per add:
         * adding a, b, a yields [a, b].
         */
        void addUser(String userId) {
            if (!userIds.contains(userId)) {
                userIds.add(userId);
            }
        }

        void addUsers(List<String> users) {
            for (String userId : users) {
                addUser(userId);
            }
        }
    }

    /**
     * Pooled holder for one batch response. reset nulls the references so a released result no
     * longer keeps the response list or the requested-id list reachable.
     */
    private static class NetworkRequestResult {
        List<QueryUserInfoData> data;
        List<String> requestedUsers;
        boolean success;
        Throwable error;
        long processTime;

        void reset() {
            data = null;
            requestedUsers = null;
            success = false;
            error = null;
            processTime = 0;
        }
    }

    /**
     * Bounded pool guarded by one ReentrantLock. Objects are handed out from available, tracked in
     * inUse while held, and come back through release, which resets them via the factory.
     */
    private static class ObjectPool<T> {
        interface ObjectFactory<T> {
            T create();
            void reset(T obj);
        }

        private final List<T> available = new ArrayList<>();
        /**
         * Identity-based set, because pooled ArrayLists compare equal by content. In a normal
         * HashSet two empty lists would collapse into one entry, and release could match the wrong
         * instance.
         */
        private final Set<T> inUse = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
        private final ObjectFactory<T> factory;
        private final int maxSize;
        private final ReentrantLock lock = new ReentrantLock();

        /**
         * Creates initialSize objects eagerly so the first acquisitions reuse them instead of
         * allocating.
         */
        public ObjectPool(ObjectFactory<T> factory, int maxSize, int initialSize) {
            this.factory = factory;
            this.maxSize = maxSize;

            for (int i = 0; i < initialSize; i++) {
                available.add(factory.create());
            }
        }

        /**
         * Reuses the most recently released object first (LIFO). Otherwise it creates one while
         * fewer than maxSize are checked out, and otherwise returns null so callers must allocate
         * themselves. With maxSize 50 and initialSize 10, the first 10 calls reuse objects, calls
         * 11 to 50 create new ones, and call 51 returns null until something is released.
         */
        public T acquire() {
            lock.lock();
            try {
                T obj;

                if (!available.isEmpty()) {
                    obj = available.remove(available.size() - 1);
                } else if (inUse.size() < maxSize) {
                    obj = factory.create();
                } else {
                    return null;
                }

                inUse.add(obj);
                return obj;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Only objects this pool handed out and still tracks are reset and kept. Anything else is
         * ignored, including fallback objects allocated after a null acquire and objects held
         * across clear(). A reset object is kept only while fewer than maxSize objects sit in
         * available.
         */
        public void release(T obj) {
            if (obj == null) return;

            lock.lock();
            try {
                if (inUse.remove(obj)) {
                    factory.reset(obj);

                    if (available.size() < maxSize) {
                        available.add(obj);
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        public int getAvailableCount() {
            lock.lock();
            try {
                return available.size();
            } finally {
                lock.unlock();
            }
        }

        public int getInUseCount() {
            lock.lock();
            try {
                return inUse.size();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Drops both lists. Objects still held by callers are forgotten, so releasing them later
         * does nothing.
         */
        public void clear() {
            lock.lock();
            try {
                available.clear();
                inUse.clear();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * The three pools exist only when the user-manager switch is on at construction; otherwise all
     * are null and callers check for null before using them.
     */
    private final ObjectPool<BatchRequestData> batchRequestPool;
    private final ObjectPool<NetworkRequestResult> networkResultPool;
    private final ObjectPool<ArrayList<String>> stringListPool;

    /**
     * Each pool starts with 10 objects and caps both checked-out and idle objects at 50.
     */
    private static final int INITIAL_POOL_SIZE = 10;
    private static final int MAX_POOL_SIZE = 50;

    /**
     * Delay in ms before the main_thread_idle check that addToPendingNetworkRequest schedules
     * after queuing an id from the main thread.
     */
    private static final long MAIN_THREAD_IDLE_CHECK_DELAY = 100L;
    /**
     * Minimum gap in ms between two true results from isMainThreadIdleFallback.
     */
    private static final long IDLE_CHECK_INTERVAL = 5000L;
    /**
     * Milliseconds without user interaction after which a foreground app counts as idle.
     */
    private static final long USER_IDLE_THRESHOLD = 3000L;
    /**
     * Time of the last fallback idle check that returned true; the starting value of 0 lets the
     * first fallback call succeed.
     */
    private volatile long lastMainThreadIdleCheck = 0L;
    private volatile boolean handlerExecuted = false;
    private volatile long handlerPostTime = 0L;

    /**
     * Holder idiom: the class is initialized on the first getInstance call, so the singleton is
     * built lazily and exactly once without explicit locking.
     */
    private static final class Instance {
        public static final UserManager instance = new UserManager();
    }

    public static UserManager getInstance() {
        return Instance.instance;
    }

    /**
     * Reads the user-manager switch once. The pools and the scan scheduler are built only when it
     * is on, and a later switch change does not create them.
     */
    private UserManager() {
        if (SwitchManager.get().isAndroidUserManagerOptEnable()) {
            this.batchRequestPool = new ObjectPool<>(new ObjectPool.ObjectFactory<BatchRequestData>() {
                @Override
                public BatchRequestData create() {
                    return new BatchRequestData();
                }

                @Override
                public void reset(BatchRequestData obj) {
                    obj.reset();
                }
            }, MAX_POOL_SIZE, INITIAL_POOL_SIZE);

            this.networkResultPool = new ObjectPool<>(new ObjectPool.ObjectFactory<NetworkRequestResult>() {
                @Override
                public NetworkRequestResult create() {
                    return new NetworkRequestResult();
                }

                @Override
                public void reset(NetworkRequestResult obj) {
                    obj.reset();
                }
            }, MAX_POOL_SIZE, INITIAL_POOL_SIZE);

            this.stringListPool = new ObjectPool<>(new ObjectPool.ObjectFactory<ArrayList<String>>() {
                @Override
                public ArrayList<String> create() {
                    return new ArrayList<>(BATCH_SIZE);
                }

                @Override
                public void reset(ArrayList<String> obj) {
                    obj.clear();
                }
            }, MAX_POOL_SIZE, INITIAL_POOL_SIZE);

            initNetworkRequestScheduler();
        } else {
            this.batchRequestPool = null;
            this.networkResultPool = null;
            this.stringListPool = null;
        }
    }

    private void initObjectPools() {
    }

    /**
     * Starts the periodic scan. Every 10 seconds, with the first run 10 seconds after
     * construction, a check with trigger scheduled_scan sends whatever is pending regardless of
     * count, subject to the gates in checkAndExecuteNetworkRequest. scheduleWithFixedDelay
     * measures each delay from the end of the previous run.
     */
    private void initNetworkRequestScheduler() {
        networkRequestScheduler = Executors.newSingleThreadScheduledExecutor();

        networkRequestScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                checkAndExecuteNetworkRequest("scheduled_scan");
            }
        }, SCAN_INTERVAL, SCAN_INTERVAL, TimeUnit.SECONDS);
    }

    /**
     * Only delegates to the relation manager; the batching state is set up in the constructor, not
     * here.
     */
    public void init() {
        mUserRelation.initUserRelation();
    }

    public void enableNetworkRequest() {
        enableNetworkRequest("manual_enable");
    }

    /**
     * Only the false-to-true transition logs and runs a check. That check uses trigger
     * enable_trigger, which sends at once only when at least 100 ids are pending, so smaller
     * queues wait for the next scan or idle check.
     */
    public void enableNetworkRequest(String reason) {
        if (isNetworkRequestEnabled.compareAndSet(false, true)) {
            SDKLog.d(TAG, "Network request enabled, reason: " + reason);
            checkAndExecuteNetworkRequest("enable_trigger");
        }
    }

    public void pauseNetworkRequest() {
        pauseNetworkRequest("manual_pause");
    }

    /**
     * Only the true-to-false transition cancels the in-flight batch and logs state; repeated
     * pauses just log. Ids already pending stay queued until batching is enabled again.
     */
    public void pauseNetworkRequest(String reason) {
        if (isNetworkRequestEnabled.compareAndSet(true, false)) {
            SDKLog.d(TAG, "Network request paused, reason: " + reason);

            cancelCurrentNetworkRequest(reason);

            logPauseState(reason);
        } else {
            SDKLog.d(TAG, "Network request already paused, reason: " + reason);
        }
    }

    /**
     * Disposing a Single stops delivery to its observer, so neither onSuccess nor onError will
     * clear isNetworkRequesting; it is reset here so the next check can start a new batch. The
     * field keeps the disposed handle until the next onSubscribe or destroy replaces it.
     */
    private void cancelCurrentNetworkRequest(String reason) {
        synchronized (networkRequestDisposableLock) {
            if (currentNetworkRequestDisposable != null && !currentNetworkRequestDisposable.isDisposed()) {
                currentNetworkRequestDisposable.dispose();
                SDKLog.d(TAG, "Cancelled current network request due to: " + reason);
                isNetworkRequesting.set(false);
            }
        }
    }

    /**
     * Runs both on the scheduler thread and on threads calling getUser, so each gate is re-read
     * here: the history request must be finished, batching enabled, no batch in flight and
     * something pending. At 100 or more pending ids any trigger sends. scheduled_scan sends any
     * nonzero count, while main_thread_idle and app_state_check send only when
     * isGoodTimeForNetworkRequest agrees. Other triggers, such as user_added, enable_trigger and
     * batch_complete_check, wait. For example, 30 pending ids with trigger user_added send
     * nothing, but the next scan sends all 30.
     */
    private void checkAndExecuteNetworkRequest(String trigger) {
        if (!LoginHandler.isHistoryRequestFinished) {
            SDKLog.d(TAG, "History request not finished, skip network request");
            return;
        }

        if (!isNetworkRequestEnabled.get()) {
            SDKLog.d(TAG, "Network request disabled, skip");
            return;
        }

        if (isNetworkRequesting.get()) {
            SDKLog.d(TAG, "Network request in progress, skip");
            return;
        }

        // Holding the set's lock across the decision and executeNetworkRequest keeps the size seen
        // here from changing before the ids are copied; the nested lock taken there is reentrant.
        synchronized (pendingNetworkUsers) {
            if (pendingNetworkUsers.isEmpty()) {
                return;
            }

            boolean shouldExecute = false;
            String executeReason = "";

            if (pendingNetworkUsers.size() >= BATCH_SIZE) {
                shouldExecute = true;
                executeReason = "batch_size_reached";
            } else if ("scheduled_scan".equals(trigger)) {
                shouldExecute = true;
                executeReason = "scheduled_scan";
            } else if ("main_thread_idle".equals(trigger) || "app_state_check".equals(trigger)) {
                if (isGoodTimeForNetworkRequest()) {
                    shouldExecute = true;
                    executeReason = "good_time_for_request";
                }
            }

            if (shouldExecute) {
                executeNetworkRequest(executeReason);
            }
        }
    }

    /**
     * Asks the app-state heuristic first. When that says no, on API 23 and above the main
     * MessageQueue is asked directly and its answer is returned as is; the timed fallback runs
     * only below API 23 or when the queue query throws.
     */
    private boolean isGoodTimeForNetworkRequest() {
        if (AppStateManager.isGoodTimeForNetworkRequest()) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Looper.getQueue() exists only from API 23 (M), hence the version check.
                return Looper.getMainLooper().getQueue().isIdle();
            } catch (Exception e) {
                SDKLog.w(TAG, "Failed to check main thread idle: " + e.getMessage());
            }
        }

        return isMainThreadIdleFallback();
    }

    /**
     * Rate-limited yes: returns true at most once per 5 seconds and records when. With the last
     * true at 10000 ms, a call at 13000 returns false, and a call at 15001 returns true and stores
     * 15001.
     */
    private boolean isMainThreadIdleFallback() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastMainThreadIdleCheck > IDLE_CHECK_INTERVAL) {
            lastMainThreadIdleCheck = currentTime;
            return true;
        }
        return false;
    }

    /**
     * Claims the in-flight flag, moves up to 100 ids out of the pending set into a list, and sends
     * one getUserInfo call for all of them; each exit path clears the flag again. With 250 pending
     * ids, one call takes 100 and leaves 150 for later checks.
     */
    private void executeNetworkRequest(String reason) {
        // Another thread already holds the in-flight slot; returning keeps the one-batch-at-a-time
        // rule.
        if (!isNetworkRequestingCompareAndSet()) {
            return;
        }

        // Uses a pooled list when pools exist and one is free, and a fresh list otherwise; release
        // later ignores the fresh one.
        ArrayList<String> usersToRequest = stringListPool == null ? null : stringListPool.acquire();
        if (usersToRequest == null) {
            usersToRequest = new ArrayList<>();
        }

        synchronized (pendingNetworkUsers) {
            // The set may have drained between the caller's check and now, so the claim on the
            // flag is undone here.
            if (pendingNetworkUsers.isEmpty()) {
                if (stringListPool != null) {
                    stringListPool.release(usersToRequest);
                }
                isNetworkRequesting.set(false);
                return;
            }

            // Set iteration order is unspecified, so which 100 ids go first is arbitrary.
            int count = 0;
            for (String userId : pendingNetworkUsers) {
                usersToRequest.add(userId);
                count++;
                if (count >= BATCH_SIZE) {
                    break;
                }
            }

            // Ids leave the pending set before the call. A getUser miss for the same id during the
            // request re-queues it unless queryingUsers already holds that id.
            pendingNetworkUsers.removeAll(usersToRequest);
        }

        // Reached only if the copy produced nothing.
        if (usersToRequest.isEmpty()) {
            if (stringListPool != null) {
                stringListPool.release(usersToRequest);
            }
            isNetworkRequesting.set(false);
            return;
        }

        SDKLog.d(TAG, "Executing batch network request for " + usersToRequest.size() + " users, reason: " + reason);

        final ArrayList<String> finalUsersToRequest = usersToRequest;
        // The id array is built now, so later reuse of the pooled list cannot change what is sent.
        Single<List<QueryUserInfoData>> networkSingle = ChatApiManager.getInstance().getChatOp()
                .getUserInfo(finalUsersToRequest.toArray(new String[0]));

        SingleObserver<List<QueryUserInfoData>> observer = new SingleObserver<List<QueryUserInfoData>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Published under the lock so that cancelCurrentNetworkRequest sees it.
                synchronized (networkRequestDisposableLock) {
                    currentNetworkRequestDisposable = d;
                }
            }

            @Override
            public void onSuccess(List<QueryUserInfoData> queryUserInfoData) {
                synchronized (networkRequestDisposableLock) {
                    currentNetworkRequestDisposable = null;
                }

                // The response is handled before the list is released, because release clears the
                // pooled list that handleBatchNetworkResponse iterates.
                handleBatchNetworkResponse(queryUserInfoData, finalUsersToRequest);

                if (stringListPool != null) {
                    stringListPool.release(finalUsersToRequest);
                }

                // Cleared only after handling, so a new batch cannot start while this one is still
                // writing its results.
                isNetworkRequesting.set(false);

                // Schedules a follow-up check one second later with trigger batch_complete_check.
                // That trigger sends only if 100 or more ids are still pending, so a remainder of
                // 150 goes out a second later while a remainder of 20 waits for the scan.
                if (!pendingNetworkUsers.isEmpty() && isNetworkRequestEnabled.get()) {
                    networkRequestScheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            checkAndExecuteNetworkRequest("batch_complete_check");
                        }
                    }, 1L, TimeUnit.SECONDS);
                }
            }

            @Override
            public void onError(Throwable e) {
                synchronized (networkRequestDisposableLock) {
                    currentNetworkRequestDisposable = null;
                }

                SDKLog.e(TAG, "Batch getUserInfo error: ", e);

                // While batching is on, the failed ids go back into the pending set for a later
                // retry and keep their queryingUsers entries. While paused they are dropped and
                // unmarked, so a later getUser can queue them again.
                if (isNetworkRequestEnabled.get()) {
                    synchronized (pendingNetworkUsers) {
                        pendingNetworkUsers.addAll(finalUsersToRequest);
                    }
                } else {
                    if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                        for (String userId : finalUsersToRequest) {
                            queryingUsers.remove(userId);
                        }
                    }
                }

                if (stringListPool != null) {
                    stringListPool.release(finalUsersToRequest);
                }

                isNetworkRequesting.set(false);
            }
        };

        // The switch only chooses which scheduler performs the subscription and the network call;
        // the observer runs on whatever thread the Single emits on.
        if (SwitchManager.get().isAndroidChatThreadOptEnable()) {
            networkSingle.subscribeOn(RxManager.getUserManagerScheduler()).subscribe(observer);
        } else {
            networkSingle.subscribeOn(Schedulers.io()).subscribe(observer);
        }
    }

    /**
     * Atomic claim of the in-flight slot: returns true only for the caller that flips it from
     * false to true.
     */
    private boolean isNetworkRequestingCompareAndSet() {
        return isNetworkRequesting.compareAndSet(false, true);
    }

    /**
     * Inserts each returned non-null user into the cache and database in one insertUsers call. It
     * then releases the queryingUsers entries both for ids that came back and for requested ids
     * the server left out, so those ids can be asked for again. When the pools were not created at
     * construction, it returns without processing the response.
     */
    private void handleBatchNetworkResponse(List<QueryUserInfoData> response, List<String> requestedUsers) {
        if (networkResultPool == null) {
            return;
        }
        NetworkRequestResult result = networkResultPool.acquire();
        if (result == null) {
            result = new NetworkRequestResult();
        }

        try {
            result.data = response;
            result.requestedUsers = requestedUsers;
            // A null or empty reply counts as failure: nothing is inserted, and every requested id
            // is unmarked.
            result.success = (response != null && !response.isEmpty());
            result.processTime = System.currentTimeMillis();

            if (result.success) {
                List<UserInfo> userList = new ArrayList<>();
                // Collects the ids the server answered, to find requested ids missing from the
                // reply.
                Set<String> receivedUserIds = new HashSet<>();

                for (QueryUserInfoData data : response) {
                    if (data != null && data.getUserInfo() != null) {
                        UserInfo user = data.getUserInfo();
                        userList.add(user);
                        receivedUserIds.add(user.getUserId());

                        if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                            queryingUsers.remove(user.getUserId());
                        }
                    }
                }

                if (!userList.isEmpty()) {
                    insertUsers(userList);
                    SDKLog.d(TAG, "Batch update: received " + userList.size() + " users");
                }

                if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                    for (String requestedId : requestedUsers) {
                        if (!receivedUserIds.contains(requestedId)) {
                            queryingUsers.remove(requestedId);
                        }
                    }
                }
            } else {
                if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                    for (String userId : requestedUsers) {
                        queryingUsers.remove(userId);
                    }
                }
            }

        } finally {
            // The result object is reset and returned even if processing throws. Its fields are
            // only bookkeeping, because the users were already passed to insertUsers.
            networkResultPool.release(result);
        }
    }

    /**
     * Queues one id, then checks at once with trigger user_added, which sends only at the 100
     * mark. When called on the main thread, it also schedules a main_thread_idle check 100 ms
     * later on the scan thread, which sends a smaller batch if the app or the main queue looks
     * idle by then. It relies on networkRequestScheduler, which exists only when the constructor
     * built it.
     */
    private void addToPendingNetworkRequest(String userId) {
        synchronized (pendingNetworkUsers) {
            // Duplicates collapse because the target is a set.
            pendingNetworkUsers.add(userId);
            SDKLog.d(TAG, "Added user to pending network request: " + userId + ", total pending: " + pendingNetworkUsers.size());
        }

        checkAndExecuteNetworkRequest("user_added");

        if (Looper.myLooper() == Looper.getMainLooper()) {
            networkRequestScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    checkAndExecuteNetworkRequest("main_thread_idle");
                }
            }, MAIN_THREAD_IDLE_CHECK_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Process-wide static state, fed by setAppInForeground and setUserInteracting and read by
     * isGoodTimeForNetworkRequest.
     */
    private static class AppStateManager {
        private static volatile boolean isAppInForeground = true;
        /**
         * Starts at class-load time, so for the first 3 seconds after first use a foreground app
         * is not yet treated as idle.
         */
        private static volatile long lastUserInteractionTime = System.currentTimeMillis();
        private static volatile boolean isUserInteracting = false;

        public static void setAppInForeground(boolean foreground) {
            isAppInForeground = foreground;
        }

        /**
         * The timestamp moves only when an interaction starts. Ending an interaction leaves it
         * unchanged, so idleness is measured from when the most recent interaction began.
         */
        public static void setUserInteracting(boolean interacting) {
            isUserInteracting = interacting;
            if (interacting) {
                lastUserInteractionTime = System.currentTimeMillis();
            }
        }

        /**
         * A background app always counts as a good time. A foreground app counts only when no
         * interaction is active and more than 3000 ms have passed. Example: an interaction began
         * at 1000 ms and has ended; at 3500 the gap is 2500, so false, and at 4001 the gap is
         * 3001, so true.
         */
        public static boolean isGoodTimeForNetworkRequest() {
            if (!isAppInForeground) {
                return true;
            }

            if (isUserInteracting) {
                return false;
            }

            long timeSinceLastInteraction = System.currentTimeMillis() - lastUserInteractionTime;
            return timeSinceLastInteraction > USER_IDLE_THRESHOLD;
        }
    }

    /**
     * Static entry points for the host app to report foreground and touch state to
     * AppStateManager.
     */
    public static void setAppInForeground(boolean isInForeground) {
        AppStateManager.setAppInForeground(isInForeground);
    }

    public static void setUserInteracting(boolean interacting) {
        AppStateManager.setUserInteracting(interacting);
    }

    /**
     * Builds the snapshot only when debug logging is on. Each pool line shows available/in-use
     * counts, and -1 marks a pool that was never created.
     */
    private void logPauseState(String reason) {
        if (SDKLog.isDebugLoggable()) {
            synchronized (pendingNetworkUsers) {
                StringBuilder stateInfo = new StringBuilder();
                stateInfo.append("Network request paused state:\n")
                        .append("Reason: ").append(reason).append("\n")
                        .append("Pending users count: ").append(pendingNetworkUsers.size()).append("\n")
                        .append("Querying users count: ").append(queryingUsers.size()).append("\n");

                stateInfo.append("Object pool status - BatchRequest: ")
                        .append(batchRequestPool == null ? -1 : batchRequestPool.getAvailableCount()).append("/")
                        .append(batchRequestPool == null ? -1 : batchRequestPool.getInUseCount()).append("\n");
                stateInfo.append("Object pool status - NetworkResult: ")
                        .append(networkResultPool == null ? -1 : networkResultPool.getAvailableCount()).append("/")
                        .append(networkResultPool == null ? -1 : networkResultPool.getInUseCount()).append("\n");
                stateInfo.append("Object pool status - StringList: ")
                        .append(stringListPool == null ? -1 : stringListPool.getAvailableCount()).append("/")
                        .append(stringListPool == null ? -1 : stringListPool.getInUseCount()).append("\n");

                SDKLog.d(TAG, stateInfo.toString());
            }
        }
    }

    public boolean isNetworkRequestEnabled() {
        return isNetworkRequestEnabled.get();
    }

    public boolean isNetworkRequestInProgress() {
        return isNetworkRequesting.get();
    }

    public int getPendingNetworkUsersCount() {
        synchronized (pendingNetworkUsers) {
            return pendingNetworkUsers.size();
        }
    }

    /**
     * One-line diagnostic in which pool pairs read available/in-use and -1 means the pool was not
     * created. It is formatted under the pending set's lock, so the pending count matches the
     * moment of formatting.
     */
    public String getNetworkRequestStatus() {
        synchronized (pendingNetworkUsers) {
            return String.format("Enabled: %s, InProgress: %s, Pending: %d, Querying: %d, Pools: B%d/%d N%d/%d S%d/%d",
                    isNetworkRequestEnabled.get(),
                    isNetworkRequesting.get(),
                    pendingNetworkUsers.size(),
                    queryingUsers.size(),
                    batchRequestPool == null ? -1 : batchRequestPool.getAvailableCount(),
                    batchRequestPool == null ? -1 : batchRequestPool.getInUseCount(),
                    networkResultPool == null ? -1 : networkResultPool.getAvailableCount(),
                    networkResultPool == null ? -1 : networkResultPool.getInUseCount(),
                    stringListPool == null ? -1 : stringListPool.getAvailableCount(),
                    stringListPool == null ? -1 : stringListPool.getInUseCount());
        }
    }

    /**
     * Relation data is owned by a helper that receives this manager; init and destroy forward to
     * it.
     */
    private final UserRelationManager mUserRelation = new UserRelationManager(this);

    /**
     * In-memory user cache keyed by user id. ConcurrentHashMap rejects null keys and values, so
     * every id put here must be non-null.
     */
    private final Map<String, UserInfo> mUserCache = new ConcurrentHashMap<>();

    /**
     * Logged-in user, kept apart from mUserCache; volatile so that readers on other threads see
     * the latest assignment.
     */
    private volatile UserInfo mCurrentUser;

    private long mBanToTime;

    /**
     * Serves as the dot event name, the dot parameter key and the log tag in getUserCount.
     */
    private static final String USER_TAG = "getUserSize";

    public String getCurrentUserId() {
        UserInfo userInfo = getCurrentUser();
        return userInfo != null ? userInfo.getUserId() : null;
    }

    /**
     * Returns -1 when no current user is set.
     */
    public int getCurrentUserServerId() {
        UserInfo user = getCurrentUser();
        return user != null ? user.getServerId() : -1;
    }

    /**
     * Returns the season chat id from the current user's extra data, or an empty string when the
     * KVK switch is off, no user or extra data is set, or the id is empty.
     */
    public String getKvkId() {
        if (SwitchManager.get().isTwdBattlefieldKvkenable()) {
            UserInfo userInfo = getCurrentUser();
            if (userInfo != null && userInfo.getExtra() != null
                    && !TextUtils.isEmpty(userInfo.getExtra().getSeasonChatId())) {
                return userInfo.getExtra().getSeasonChatId();
            }
        }
        return "";
    }

    /**
     * True if any one grant applies: group owner for group channels, always for single chats, the
     * per-type flag in the current user's extra data for other types, or, with the permission
     * switch on, the current user appearing in the channel's manager list. With that switch on,
     * channelType is parsed by Integer.valueOf, so it must be a decimal integer string or
     * NumberFormatException is thrown.
     */
    public boolean isTopMsgEnable(String channelType, String channelId) {
        UserInfo user = getCurrentUser();
        boolean isGroupOwner = false;
        boolean isCurrentUser = false;
        boolean groupTopMsgEnable = false;
        boolean isCurrentManger = false;
        if (ChannelType.GROUP.toString().equals(channelType)) {
            isGroupOwner = GroupHelper.isGroupOwner(channelId);
        } else if (ChannelType.SINGLE.toString().equals(channelType)) {
            isCurrentUser = true;
        } else if (user != null && user.getExtra() != null) {
            groupTopMsgEnable = user.getExtra().isTopMsgEnable(channelType);
        }
        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            ChannelInfo channelInfo = ChannelInfoWrapper.getChannelInfo(Integer.valueOf(channelType), channelId);
            if (channelInfo != null && channelInfo.getManagers() != null && channelInfo.getManagers().size() > 0) {
                if (channelInfo.getManagers().contains(UserManager.getInstance().getCurrentUserId())) {
                    isCurrentManger = true;
                }
            }
        }
        return isGroupOwner || isCurrentUser || groupTopMsgEnable || isCurrentManger;
    }

    public String getCorpsChatId() {
        return getCorpsChatId(getCurrentUser());
    }

    /**
     * Shown only when the current user has a non-empty camp chat id and the camp has not ended;
     * the isShow methods below follow the same pattern for their channels.
     */
    public boolean isShowCamp() {
        return !(TextUtils.isEmpty(UserManager.getInstance().getCampChatId())
                || UserManager.getInstance().isCampEnd());
    }

    public boolean isShowCorps() {
        return !(TextUtils.isEmpty(UserManager.getInstance().getCorpsChatId())
                || UserManager.getInstance().isCorpsEnd());
    }

    public boolean isShowTvt() {
        return !(TextUtils.isEmpty(UserManager.getInstance().getTvtChatId())
                || UserManager.getInstance().isTvtEnd());
    }

    public boolean isShowDtc() {
        return !(TextUtils.isEmpty(UserManager.getInstance().getDtcChatId())
                || UserManager.getInstance().isDtcEnd());
    }

    public boolean isShowTvtCr() {
        return !(TextUtils.isEmpty(UserManager.getInstance().getTvtCreateRoomChatId())
                || UserManager.getInstance().isTvtCrEnd());
    }

    public boolean isShowMigrateServerRoom() {
        return !(TextUtils.isEmpty(UserManager.getInstance().getMigrateServerRoomChatId())
                || UserManager.getInstance().isMigrateServerRoomEnd());
    }

    public boolean isShowPlunder() {
        return !(TextUtils.isEmpty(UserManager.getInstance().getPlunderLandChatId())
                || UserManager.getInstance().isPlunderEnd());
    }

    /**
     * Current-user shortcuts that forward to getSpecialChatId with the matching channel type.
     */
    public String getTvtChatId() {
        return getTvtChatId(getCurrentUser());
    }

    public String getDtcChatId() {
        return getDtcChatId(getCurrentUser());
    }

    public String getTvtCreateRoomChatId() {
        return getTvtCreateRoomChatId(getCurrentUser());
    }

    public String getMigrateServerRoomChatId() {
        return getMigrateServerRoomChatId(getCurrentUser());
    }

    /**
     * Returns "" when the type's own switch is off. The entry keyed by channelType.toString() must
     * hold a "channelId".
     */
    public String getSpecialChatId(UserInfo userInfo, ChannelType channelType) {
        // Gate per channel type: each listed type returns an empty string when its switch is off,
        // and types not listed here go straight to the lookup.
        if (channelType == ChannelType.BATTLEFIELD_CORPS && !SwitchManager.get().isTwdBattlefieldCorpsenable()) {
            return "";
        } else if (channelType == ChannelType.BATTLEFIELD_TVT && !SwitchManager.get().isTwdBattlefieldTvtenable()) {
            return "";
        } else if (channelType == ChannelType.BATTLEFIELD_DTC && !SwitchManager.get().isTwdBattlefieldDtcEnable()) {
            return "";
        } else if (channelType == ChannelType.BATTLEFIELD_CAMP && !SwitchManager.get().isTwdBattlefieldCampenable()) {
            return "";
        } else if (channelType == ChannelType.PLUNDER_LAND && (!SwitchManager.get().isPlunderLandEnable())) {
            return "";
        } else if (channelType == ChannelType.TvTCreateRoom && !SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable()) {
            return "";
        } else if (channelType == ChannelType.MigrateServer && !SwitchManager.get().isTwdMigrateServerRoomEnable()) {
            return "";
        }

            // The raw map is round-tripped through a JSONObject and
            // ECKMapJsonUtil.mapForJsonObject, and each type's entry is expected to be a nested
            // HashMap. For an entry keyed by the type's string whose map holds channelId "c1", the
            // result is "c1". A missing entry, a non-map value or a JSONException gives an empty
            // string.
            if (userInfo != null && userInfo.getExtra() != null
                    && userInfo.getExtra().getChannelList() != null) {
                HashMap hashMap = userInfo.getExtra().getChannelList();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "getCorpsChatId channelList = " + hashMap);
                }
                try {
                    Map<String, Object> channelList = ECKMapJsonUtil.mapForJsonObject(new JSONObject(hashMap));
                    if (channelList != null) {
                        for (Map.Entry<String, Object> entry : channelList.entrySet()) {
                            if (entry != null) {
                                String key = entry.getKey();
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.e(TAG, "key = " + entry.getKey() + ", value = " + entry.getValue());
                                }
                                if (channelType.toString().equals(key)) {
                                    HashMap<String, Object> channelInfoMap = null;
                                    try {
                                        // A ClassCastException from a non-HashMap value is
                                        // swallowed, leaving null and skipping the entry.
                                        channelInfoMap = (HashMap<String, Object>) entry.getValue();
                                    } catch (Exception e) {

                                    }
                                    if (channelInfoMap != null && channelInfoMap.containsKey("channelId")) {
                                        // The channelId value is cast to String without a catch,
                                        // so a non-string value throws ClassCastException to the
                                        // caller.
                                        return (String) channelInfoMap.get("channelId");
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        return "";
    }

    public String getCorpsChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.BATTLEFIELD_CORPS);
    }

    public String getTvtChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.BATTLEFIELD_TVT);
    }

    public String getDtcChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.BATTLEFIELD_DTC);
    }

    public String getTvtCreateRoomChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.TvTCreateRoom);
    }

    public String getMigrateServerRoomChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.MigrateServer);
    }

    /**
     * Current-user shortcuts that forward to isSpecialChannelEnd with the matching channel type.
     */
    public boolean isCorpsEnd() {
        return isSpecialChannelEnd(ChannelType.BATTLEFIELD_CORPS, UserManager.getInstance().getCurrentUser());
    }

    public boolean isCampEnd() {
        return isSpecialChannelEnd(ChannelType.BATTLEFIELD_CAMP, UserManager.getInstance().getCurrentUser());
    }

    public boolean isTvtEnd() {
        return isSpecialChannelEnd(ChannelType.BATTLEFIELD_TVT, UserManager.getInstance().getCurrentUser());
    }

    public boolean isDtcEnd() {
        return isSpecialChannelEnd(ChannelType.BATTLEFIELD_DTC, UserManager.getInstance().getCurrentUser());
    }

    public boolean isTvtCrEnd() {
        return isSpecialChannelEnd(ChannelType.TvTCreateRoom, UserManager.getInstance().getCurrentUser());
    }

    public boolean isMigrateServerRoomEnd() {
        return isSpecialChannelEnd(ChannelType.MigrateServer, UserManager.getInstance().getCurrentUser());
    }

    public boolean isPlunderEnd() {
        return isSpecialChannelEnd(ChannelType.PLUNDER_LAND, UserManager.getInstance().getCurrentUser());
    }

    /**
     * A channel has ended when its entry has an endTime, a decimal string in the same unit as
     * getCurrentGameServerTimeMS, that is below the current game-server time. With endTime 1000
     * and server time 2000 it returns true; with server time 500 it returns false. A switched-off
     * type, missing user data, a missing entry or an unparseable endTime all count as not ended.
     * MigrateServer has no switch gate here, unlike in getSpecialChatId.
     */
    public boolean isSpecialChannelEnd(ChannelType channelType, UserInfo userInfo) {
        if (channelType == ChannelType.BATTLEFIELD_CORPS && !SwitchManager.get().isTwdBattlefieldCorpsenable()) {
            return false;
        } else if (channelType == ChannelType.BATTLEFIELD_TVT && !SwitchManager.get().isTwdBattlefieldTvtenable()) {
            return false;
        } else if (channelType == ChannelType.BATTLEFIELD_DTC && !SwitchManager.get().isTwdBattlefieldDtcEnable()) {
            return false;
        } else if (channelType == ChannelType.TvTCreateRoom && !SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable()) {
            return false;
        } else if (channelType == ChannelType.BATTLEFIELD_CAMP && !SwitchManager.get().isTwdBattlefieldCampenable()) {
            return false;
        } else if (channelType == ChannelType.PLUNDER_LAND && (!SwitchManager.get().isPlunderLandEnable())) {
            return false;
        }


        if (userInfo != null && userInfo.getExtra() != null
                && userInfo.getExtra().getChannelList() != null) {
            HashMap hashMap = userInfo.getExtra().getChannelList();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "getTvtChatId channelList = " + hashMap);
            }
            try {
                Map<String, Object> channelList = ECKMapJsonUtil.mapForJsonObject(new JSONObject(hashMap));
                if (channelList != null) {
                    for (Map.Entry<String, Object> entry : channelList.entrySet()) {
                        if (entry != null) {
                            String key = entry.getKey();
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.e(TAG, "key = " + entry.getKey() + ", value = " + entry.getValue());
                            }
                            if (channelType.toString().equals(key)) {
                                HashMap<String, Object> channelInfoMap = null;
                                try {
                                    channelInfoMap = (HashMap<String, Object>) entry.getValue();
                                } catch (Exception e) {

                                }
                                // The first matching entry that carries endTime decides the
                                // result; a matching entry without endTime falls through, and the
                                // method returns false.
                                if (channelInfoMap != null && channelInfoMap.containsKey("endTime")) {
                                    String endTime = (String) channelInfoMap.get("endTime");
                                    if (!TextUtils.isEmpty(endTime)) {
                                        long currentGameServerTimeMS = TimeManager.getInstance().getCurrentGameServerTimeMS();
                                        try {
                                            // Long.valueOf throws for non-numeric text; that
                                            // exception is swallowed and the channel counts as not
                                            // ended.
                                            if (Long.valueOf(endTime) < currentGameServerTimeMS)
                                                return true;
                                        } catch (Exception e) {

                                        }
                                    }
                                    return false;
                                }
                            }
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public String getCampChatId() {
        return getCampChatId(getCurrentUser());
    }

    public String getPlunderLandChatId() {
        return getPlunderLandChatId(getCurrentUser());
    }

    public String getPlunderLandChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.PLUNDER_LAND);
    }

    public String getCampChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.BATTLEFIELD_CAMP);
    }

    public String getCurrentUserAllianceId() {
        UserInfo userInfo = getCurrentUser();
        return userInfo != null ? userInfo.getAllianceId() : "";
    }

    public UserInfo getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(UserInfo suser) {
        this.mCurrentUser = suser;
    }

    /**
     * Ids failing UserUtil.check never match. Otherwise the id is compared with the current user's
     * id, which is null when no user is set, so the result is then false.
     */
    public boolean isCurrentUser(String userId) {
        if (!UserUtil.check(userId)) {
            return false;
        }
        String currentUserId = getCurrentUserId();
        return userId.equals(currentUserId);
    }

    /**
     * Looks only at in-memory sources: the current user, alliance members, then mUserCache. Unlike
     * getUser, it never reads the database or starts a fetch.
     */
    public boolean hasUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        if (isCurrentUser(userId)) {
            return true;
        }

        UserInfo allianceMember = AllianceManager.getInstance().getAllianceMember(userId);
        if (allianceMember != null) {
            return true;
        }

        if (mUserCache.containsKey(userId)) {
            return true;
        }

        return false;
    }

    public UserInfo getUser(String userId) {
        return getUser(userId, true);
    }

    /**
     * Walks the sources in order and returns the first hit: current user, alliance member (only
     * with fromCache and a non-empty name), mUserCache, the local database, then a server fetch.
     * On a full miss it queues the fetch and returns a placeholder UserInfo that holds only the
     * id. Callers therefore never get null for a valid id and must read again later for real data,
     * which insertUsers places in mUserCache. Database reads run synchronously on the calling
     * thread.
     */
    public UserInfo getUser(String userId, boolean fromCache) {
        UserInfo cacheUser = null;
        UserInfo temp = null;

        if (!UserUtil.check(userId)) {
            return null;
        }

        if (isCurrentUser(userId)) {
            return getCurrentUser();
        }

        if (fromCache) {
            cacheUser = AllianceManager.getInstance().getAllianceMember(userId);
            if (cacheUser != null && !TextUtils.isEmpty(cacheUser.getUserName())) {
                // Repairs the alliance copy's extra data, using the cache, before it is returned.
                FixUserInfoExtraInfoBugHelper.fixUserExtraInfoBug(cacheUser, userId, mUserCache);
                // When the destroy switch is on, each source marks the object it returns as
                // destroyed if the id is on the destroyed list.
                if (SwitchManager.get().isUserDestroyEnable()) {
                    if (DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains(userId)) {
                        cacheUser.setDestroyed(1);
                    }
                }
                // With the name-bug-fix-disable switch on, the alliance hit is not returned yet;
                // it is compared with the cache entry below.
                if (!SwitchManager.get().isUserNameBugFixDisable()) {
                    return cacheUser;
                }
            } else {
                cacheUser = null;
            }
        }

        if (mUserCache.containsKey(userId)) {
            temp = mUserCache.get(userId);
            if (SwitchManager.get().isUserDestroyEnable()) {
                if (DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains(userId)) {
                    temp.setDestroyed(1);
                }
            }
            if (!SwitchManager.get().isUserNameBugFixDisable()) {
                return temp;
            }
        }

        // The newer copy wins by lastUpdateTime, and ties go to the mUserCache entry: an alliance
        // copy at 5 and a cache copy at 5 return the cache copy, while an alliance copy at 7 is
        // returned over a cache copy at 5.
        if (SwitchManager.get().isUserNameBugFixDisable()) {
            if (cacheUser != null && temp != null) {
                return cacheUser.getLastUpdateTime() <= temp.getLastUpdateTime() ? temp : cacheUser;
            } else if (cacheUser != null || temp != null) {
                return cacheUser == null ? temp : cacheUser;
            }
        }

        // With the system-user-info switch on, configured system ids get a bare UserInfo before
        // any database read. With it off, the same check runs only after the database misses.
        if (SwitchManager.get().isAndroidSysUserInfoOptEnable() && SwitchManager.get().isFixSystemUserRequestEnable()) {
            if (isSystemUser(userId)) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "系统用户");
                }
                return new UserInfo(userId);
            }
        }

        UserInfo userInfo = ECKDBManager.getInstance().getUserDB().queryUser(userId);
        if (userInfo != null) {
            if (SwitchManager.get().isUserDestroyEnable()) {
                if (DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains(userId)) {
                    userInfo.setDestroyed(1);
                }
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getUser from db:" + mUserCache.size());
            }
            // Database hits are cached so the next lookup skips the query.
            mUserCache.put(userId, userInfo);
            return userInfo;
        }

        if (!SwitchManager.get().isAndroidSysUserInfoOptEnable()) {
            if (SwitchManager.get().isFixSystemUserRequestEnable()) {
                if (isSystemUser(userId)) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "系统用户");
                    }
                    return new UserInfo(userId);
                }
            }
        }

        // Batched path: marks the id as in flight when the net-user switch is on and hands it to
        // the pending queue; the request itself happens later, from a scan or another trigger.
        if (SwitchManager.get().isAndroidUserManagerOptEnable()) {
            if (!queryingUsers.contains(userId)) {
                if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                    queryingUsers.add(userId);
                }

                addToPendingNetworkRequest(userId);
            } else {
                Log.d(TAG, "已经在请求" + userId + "的用户信息，请稍候重试。。。。");
            }
        } else {
            // Direct path: one getUserInfo call per missed id, sent at once.
            if (!queryingUsers.contains(userId)) {
                if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                    queryingUsers.add(userId);
                }
                Single<List<QueryUserInfoData>> single = ChatApiManager.getInstance().getChatOp().getUserInfo(userId);
                SingleObserver<List<QueryUserInfoData>> getUserInfoSubscriber = new SingleObserver<List<QueryUserInfoData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.e(TAG, "getUserInfo result err: ", e);
                        }
                        if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                            if (queryingUsers.contains(userId)) {
                                queryingUsers.remove(userId);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(List<QueryUserInfoData> queryUserInfoData) {
                        if (queryUserInfoData != null && !queryUserInfoData.isEmpty()) {
                            // Only the first element of the reply is used, since this call asked
                            // for a single id.
                            UserInfo userInfo = queryUserInfoData.get(0).getUserInfo();
                            if (userInfo != null) {
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, "updateUserName queryUserInfo: " + userInfo.toString());
                                }
                                insertUsers(Collections.singletonList(userInfo));
                            }
                            if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                                if (userInfo != null) {
                                    if (queryingUsers.contains(userInfo.getUserId())) {
                                        queryingUsers.remove(userInfo.getUserId());
                                    }
                                }
                            }
                        }
                        // The requested id is unmarked as well, which covers a reply that is empty
                        // or holds a different id.
                        if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                            queryingUsers.remove(userId);
                        }
                    }
                };
                if (SwitchManager.get().isAndroidChatThreadOptEnable()) {
                    single.subscribeOn(RxManager.getUserManagerScheduler()).subscribe(getUserInfoSubscriber);
                } else {
                    single.subscribeOn(Schedulers.io()).subscribe(getUserInfoSubscriber);
                }
            } else {
                Log.d(TAG, "已经在请求" + userId + "的用户信息，请稍候重试。。。。");
            }
        }

        // The placeholder is returned for every miss that reaches here, whether or not a fetch was
        // just started.
        temp = createTemUser(userId);
        if (SwitchManager.get().isUserDestroyEnable()) {
            if (DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains(userId)) {
                temp.setDestroyed(1);
            }
        }
        return temp;
    }

    /**
     * Merges info into the stored copy through updateOrInsert. For the current user the merge
     * targets mCurrentUser. For anyone else the base comes from getUser with fromCache false,
     * which skips alliance members and, on a full miss, starts a fetch and returns a placeholder
     * that info is merged into before it is cached.
     */
    public void updateOrInsertUserInfo(UserInfo info) {
        String userId;
        UserInfo userInfo;

        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return;
        }

        userId = info.getUserId();
        if (isCurrentUser(userId)) {
            if (mCurrentUser == null) {
                mCurrentUser = info;
            }
            // When info is the same object as mCurrentUser, the timestamp test in updateOrInsert
            // fails unless the destroyed rule applies, so nothing is copied or written.
            userInfo = mCurrentUser;
            updateOrInsert(userInfo, info);
        } else {
            userInfo = getUser(userId, false);
            if (userInfo == null) {
                userInfo = info;
            }
            updateOrInsert(userInfo, info);
            // The merged base object is what gets cached; info itself is cached only when getUser
            // returned null.
            mUserCache.put(userId, userInfo);
        }
    }

    /**
     * Updates only the alliance tag and its background color on a cached user, clearing both when
     * info carries no tag; if the id is not cached, info itself is cached. Nothing is written to
     * the database. info must be non-null, because its id is read first.
     */
    public void updateCachedUserAllianceTag(UserInfo info) {
        if (mUserCache.containsKey(info.getUserId())) {
            UserInfo userInfo = mUserCache.get(info.getUserId());
            if (userInfo.getExtra() == null) {
                userInfo.setExtra(new UserExtraInfo());
            }
            if (info == null || info.getExtra() == null || TextUtils.isEmpty(info.getExtra().getAllianceTag())) {
                userInfo.getExtra().setAllianceTag("");
                userInfo.getExtra().setAllianceTagBgColor("");
            } else {
                userInfo.getExtra().setAllianceTag(info.getExtra().getAllianceTag());
                userInfo.getExtra().setAllianceTagBgColor(info.getExtra().getAllianceTagBgColor());
            }
        } else {
            mUserCache.put(info.getUserId(), info);
        }
    }

    /**
     * Copies fields from info onto userInfo in place, but only when info is strictly newer by
     * lastUpdateTime or, with the destroy switch on, isDestrayed() is true. A stored copy at 100
     * with an incoming one at 200 is updated; an incoming one at 100 is ignored. String fields and
     * extra are copied only when non-null and numeric fields always, and the merged object is
     * written to the database asynchronously. userInfo must be non-null.
     */
    public void updateOrInsert(UserInfo userInfo, UserInfo info) {
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return;
        }

        // Mismatched ids are ignored, so one user's data never lands on another user's object.
        if (!info.getUserId().equals(userInfo.getUserId())) {
            return;
        }

        if (info.getLastUpdateTime() > userInfo.getLastUpdateTime() || (SwitchManager.get().isUserDestroyEnable() && info.isDestrayed())) {
            if (info.getUserName() != null) {
                userInfo.setUserName(info.getUserName());
            }
            if (info.getPhotoUrl() != null) {
                userInfo.setPhotoUrl(info.getPhotoUrl());
            }
            userInfo.setServerId(info.getServerId());
            userInfo.setCityLevel(info.getCityLevel());
            userInfo.setLordLevel(info.getLordLevel());
            if (info.getUserLanguage() != null) {
                userInfo.setUserLanguage(info.getUserLanguage());
            }
            if (info.getAllianceId() != null) {
                userInfo.setAllianceId(info.getAllianceId());
            }

            if (info.getAllianceName() != null) {
                userInfo.setAllianceName(info.getAllianceName());
            }

            userInfo.setAllianceRank(info.getAllianceRank());
            if (info.getExtra() != null) {
                userInfo.setExtra(info.getExtra());
            }
            userInfo.setLastUpdateTime(info.getLastUpdateTime());
            if (SwitchManager.get().isUserDestroyEnable()) {
                if (info.isDestrayed()) {
                    userInfo.setDestroyed(info.getDestroyed());
                }
            }

            // The database write is fire-and-forget; its result is only logged.
            ECKDBManager.getInstance().getUserDB().asyncUpdateOrInsertUser(userInfo)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "asyncUpdateOrInsertUser result:" + result);
                            }
                        }
                    });
        }
    }

    public UserRelationManager getUserRelation() {
        return mUserRelation;
    }

    private UserInfo createTemUser(String userId) {
        return new UserInfo(userId);
    }

    /**
     * Returns at most contactListLimitCount cached users that pass UserUtil.check, in the cache's
     * iteration order, which ConcurrentHashMap does not define. With a limit of 2 and 5 valid
     * users, 2 are returned: count keeps rising, but adding stops once it passes the limit.
     */
    List<UserInfo> getUserList() {
        int count = 0;
        int contactListLimitCount = ChatApiManager.getInstance().getConfigManager().getConfig().getContactListLimitCount();
        List<UserInfo> list = new ArrayList<>(mUserCache.size());

        for (Map.Entry<String, UserInfo> entry : mUserCache.entrySet()) {
            if (UserUtil.check(entry.getValue())) {
                count++;
                if (count <= contactListLimitCount) {
                    list.add(entry.getValue());
                }
            }
        }
        return list;
    }

    public void insertUsers(List<UserInfo> users) {
        insertUsers(users, false);
    }

    /**
     * Caches each non-null user synchronously, then, unless isCacheOnly is set, writes the same
     * list to the database on a background scheduler. That write reads the list later, so callers
     * must not change it after this call.
     */
    public void insertUsers(List<UserInfo> users, boolean isCacheOnly) {
        if (users != null && !users.isEmpty()) {
            int size = users.size();
            for (int i = 0; i < size; i++) {
                UserInfo userInfo = users.get(i);
                if (userInfo != null) {
                    // A later insert for the same id replaces the cached object instead of merging
                    // into it, unlike updateOrInsert.
                    mUserCache.put(userInfo.getUserId(), userInfo);
                }
            }
            if (isCacheOnly) {
                return;
            }
            Single<Boolean> single =
                    Single.create(new SingleOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "users.size: " + users.size());
                            }
                            boolean result = DBManager.getInstance().insertUsers(users);
                            e.onSuccess(result);
                        }
                    });
            Consumer<Boolean> consumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    if (SwitchManager.get().isUserCountEnable()) {
                        getUserCount();
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "insertUsers result: " + result);
                    }
                }
            };
            // Both the subscription and the result callback run on the chosen scheduler, so the
            // count query and logging stay off the caller's thread.
            if (SwitchManager.get().isAndroidChatThreadOptEnable()) {
                single.subscribeOn(RxManager.getUserManagerScheduler())
                        .observeOn(RxManager.getUserManagerScheduler())
                        .subscribe(consumer);
            } else {
                single.subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(consumer);
            }
        }
    }

    /**
     * Reads the stored user count asynchronously and, when user dotting is enabled, reports it
     * through dotError, with USER_TAG as both the event and the parameter key.
     */
    private void getUserCount() {
        ECKDBManager.getInstance().getChannelDB().asyncGetUserCount()
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer count) throws Exception {
                        if (ChatApiManager.getInstance().getDot().isUserDotEnable()) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put(USER_TAG, count);
                            ChatApiManager.getInstance().getDot().dotError(USER_TAG, USER_TAG, null, params);
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(USER_TAG, "getUserCount:" + count);
                        }
                    }
                });
    }

    public void setBanToTime(long banToTime) {
        this.mBanToTime = banToTime;
    }

    public long getBanToTime() {
        return mBanToTime;
    }

    /**
     * Tears down in order: pause and cancel the batch, stop the scheduler, then drop all queued
     * ids, in-flight marks, flags and pooled objects, and finally clear the current user, ban
     * time, cache and relations. Pausing first means a check still running on the scheduler sees
     * batching disabled. The user-data cleanup at the end runs whether or not the batching switch
     * is on.
     */
    public void destroy() {
        if (SwitchManager.get().isAndroidUserManagerOptEnable()) {
            pauseNetworkRequest("destroy");
            synchronized (networkRequestDisposableLock) {
                if (currentNetworkRequestDisposable != null && !currentNetworkRequestDisposable.isDisposed()) {
                    currentNetworkRequestDisposable.dispose();
                    currentNetworkRequestDisposable = null;
                }
            }

            if (networkRequestScheduler != null) {
                networkRequestScheduler.shutdown();
                try {
                    // Waits up to one second on the calling thread for a running scan to finish
                    // before forcing shutdown.
                    if (!networkRequestScheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                        networkRequestScheduler.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag after forcing shutdown, so callers still see the
                    // interruption.
                    networkRequestScheduler.shutdownNow();
                    Thread.currentThread().interrupt();
                }
            }

            synchronized (pendingNetworkUsers) {
                pendingNetworkUsers.clear();
            }
            queryingUsers.clear();
            isNetworkRequestEnabled.set(false);
            isNetworkRequesting.set(false);

            if (batchRequestPool != null) {
                batchRequestPool.clear();
            }
            if (networkResultPool != null) {
                networkResultPool.clear();
            }
            if (stringListPool != null) {
                stringListPool.clear();
            }
        }

        mCurrentUser = null;
        mBanToTime = 0;
        mUserCache.clear();
        mUserRelation.clearUserRelation();
    }

    /**
     * Marks each non-empty id as destroyed and merges it through updateOrInsertUserInfo. For
     * unknown ids, getUser may itself queue a fetch and return a placeholder, which is then stored
     * with the destroyed flag.
     */
    @Override
    public void onDestroyedUserListReceived(List<String> userIds) {
        if (userIds != null && userIds.size() > 0) {
            for (String userId : userIds) {
                if (!TextUtils.isEmpty(userId)) {
                    UserInfo userInfo = getUser(userId);
                    if (userInfo == null) {
                        userInfo = new UserInfo(userId);
                    }
                    userInfo.setDestroyed(1);
                    updateOrInsertUserInfo(userInfo);
                }
            }
        }
    }

    /**
     * True only when the configured system-id list is non-empty and contains userId.
     */
    public boolean isSystemUser(String userId) {
        List<String> systemUserIds = ChatApiManager.getInstance().getConfigManager().getConfig().getSystemUserIds();
        if (systemUserIds != null && systemUserIds.size() > 0) {
            return systemUserIds.contains(userId);
        }
        return false;
    }
}
