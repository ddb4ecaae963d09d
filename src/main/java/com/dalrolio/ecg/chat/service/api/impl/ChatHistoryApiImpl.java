/*
 * Fetches chat history over HTTP through Retrofit and applies each returned channel to local chat
 * state. It also pulls "offline kick" messages in pages and provides a time-and-count filter for
 * history messages. SwitchManager flags are read on every call and pick the HTTP client, the Gson
 * converter, which response shape is parsed and which extra steps run. Each query variant maps its
 * response to a Boolean in a Retrofit map step. On success it hands the data to
 * onHandlerHistoryNew or onHandlerHistory; on failure it reports an error through failDotNew or
 * failDot. The history queries store their lastTime in the lastTimeStamp field, and
 * requestOfflineKickMessage later reads that field to choose where its paging starts.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.manager.ECKServerMessageDispatcher;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.RxManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.impl.GroupPushHandler;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.TopMsgInfo;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.dalrolio.ecg.chat.service.api.ChatHistoryApi;
import com.dalrolio.ecg.chat.service.model.BatchHistoryMsgRequestParam;
import com.dalrolio.ecg.chat.service.model.HistoryChannel;
import com.dalrolio.ecg.chat.service.model.HistoryMessageResponse;
import com.dalrolio.ecg.chat.service.model.HistoryParam;
import com.dalrolio.ecg.chat.service.model.RequestUserOfflineMsgs;
import com.dalrolio.ecg.chat.service.model.UserOfflineMsgResponse;
import com.dalrolio.ecg.chat.service.typeadapter.BigDecimalTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.BooleanTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.DoubleTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.FloatTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.IntegerTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.JSONObjectTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.LongTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.MapTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.StringTypeAdapter;
import com.dalrolio.ecg.chat.translate.TranslateHelper;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements ChatHistoryApi with two Retrofit services built in the constructor. The batch and
 * domain variants instead build a fresh Retrofit on each call for the base URL they are given.
 */
public class ChatHistoryApiImpl implements ChatHistoryApi {

    private static final String TAG = "ChatHistoryApiImpl";
    /**
     * Passed as both the tag and the name of each error dot sent by failDotNew and failDot.
     */
    private static final String HISTORY_TAG = "history";

    /**
     * Sets the page size for offline-message requests. A page that comes back with exactly this
     * many messages also triggers a request for the next page.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Built in the constructor only when isSubsequentOptimizeEnable or isOfflineKickMessageEnable
     * is on; otherwise it stays null. Only requestOfflineKickMessage uses it.
     */
    private ChatCommonService chatCommonService = null;


    /**
     * Points at ChatConstUrl.getHistoryUrl() and serves only the single-argument
     * queryHistoryMessage. The other variants build their own services.
     */
    private final ChatHistoryService service;

    /**
     * Builds both services from the same HTTP client. The switches are read once here, so flags
     * changed later do not affect these two fields.
     */
    public ChatHistoryApiImpl() {
        Retrofit retrofit;
        OkHttpClient fetchHistoryClient;
        // With client switching on, history requests go through the dedicated fetch-history
        // client; otherwise they use the shared general client.
        if (SwitchManager.get().isSupportSwitchClientEnable()) {
            fetchHistoryClient = HttpManager.getInstance().getFetchHistoryClient();
        } else {
            fetchHistoryClient = HttpManager.getInstance().getHttpClient();
        }
        // The adapter Gson decodes fields through the custom type adapters; the plain
        // GsonConverterFactory.create() uses Gson's default decoding.
        if (SwitchManager.get().isGsonAdapterEnable()) {
            Gson adapterGson = getAdapterGson();
            retrofit = new Retrofit.Builder()
                    .baseUrl(ChatConstUrl.getHistoryUrl())
                    .client(fetchHistoryClient)
                    .addConverterFactory(GsonConverterFactory.create(adapterGson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ChatConstUrl.getHistoryUrl())
                    .client(fetchHistoryClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        // Retrofit turns the ChatHistoryService interface into a working proxy, and Single return
        // types are handled by the RxJava2 call adapter factory added above.
        service = retrofit.create(ChatHistoryService.class);

        // The common service always uses the adapter Gson, whatever isGsonAdapterEnable says,
        // because its offline-message responses are decoded as maps.
        if (SwitchManager.get().isSubsequentOptimizeEnable() || SwitchManager.get().isOfflineKickMessageEnable()) {
            Gson adapterGson = getAdapterGson();
            chatCommonService = new Retrofit.Builder()
                    .baseUrl(ChatConstUrl.getChatCommonUrl())
                    .client(fetchHistoryClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(adapterGson))
                    .build().create(ChatCommonService.class);
        }
    }

    /**
     * Builds a new Gson on each call, registering the same primitive, String, BigDecimal and
     * JSONObject adapters in both branches. The two branches differ only in the Map<String,
     * Object> adapter, which the offline-kick switch adds. With the switch on, Map<String, Object>
     * values, such as the offline message maps iterated in requestOfflineKickMessage, are decoded
     * by MapTypeAdapter instead of Gson's default.
     */
    private Gson getAdapterGson() {
        Gson gson;
        if (SwitchManager.get().isOfflineKickMessageEnable()) {
            gson = new GsonBuilder()
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(boolean.class, Boolean.class, new BooleanTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(int.class, Integer.class, new IntegerTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(long.class, Long.class, new LongTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(float.class, Float.class, new FloatTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(double.class, Double.class, new DoubleTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(String.class, new StringTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(BigDecimal.class, new BigDecimalTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(JSONObject.class, new JSONObjectTypeAdapter(new Gson())))
                    .registerTypeAdapter(new TypeToken<Map<String, Object>>(){}.getType(),
                            new MapTypeAdapter())
                    .create();
        } else {
            gson = new GsonBuilder()
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(boolean.class, Boolean.class, new BooleanTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(int.class, Integer.class, new IntegerTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(long.class, Long.class, new LongTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(float.class, Float.class, new FloatTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(double.class, Double.class, new DoubleTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(String.class, new StringTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(BigDecimal.class, new BigDecimalTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(JSONObject.class, new JSONObjectTypeAdapter(new Gson())))
                    .create();
        }
        // The caller owns the returned instance; nothing here caches it between calls.
        return gson;
    }

    /**
     * Queries history from a caller-supplied base URL. This variant does not update lastTimeStamp
     * and does not call restoreIsHistoryFail. The Boolean tells whether non-null data arrived.
     * With isShowToastDelayDisable on, a code other than 1 is reported through failDotNew but
     * still yields true.
     */
    @Override
    public Single<Boolean> batchQueryHistoryMessage(BatchHistoryMsgRequestParam param, String baseUrl) {
        // Taken before the request is built, so the logged duration covers client setup, the
        // network round trip and parsing, up to the map step.
        long start = SystemClock.elapsedRealtime();
        OkHttpClient fetchHistoryClient;

        // A three-way client choice that only this method makes: the newer history client wins
        // over the switchable one, and the shared client is the fallback.
        if (SwitchManager.get().isAndroidHistoryClientOptEnable()) {
            fetchHistoryClient = HttpManager.getInstance().getFetchHistoryClientNew();
        } else if (SwitchManager.get().isSupportSwitchClientEnable()) {
            fetchHistoryClient = HttpManager.getInstance().getFetchHistoryClient();
        } else {
            fetchHistoryClient = HttpManager.getInstance().getHttpClient();
        }
        Retrofit retrofit;
        if (SwitchManager.get().isGsonAdapterEnable()) {
            Gson adapterGson = getAdapterGson();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(fetchHistoryClient)
                    .addConverterFactory(GsonConverterFactory.create(adapterGson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(fetchHistoryClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }

        // The same batch parameters pass straight through as query arguments. getParams carries
        // the batch body the backend expects, and each result is handled by onHandlerHistoryNew,
        // like the single-channel response.
        return retrofit.create(ChatHistoryService.class).batchQueryHistoryMessageNew(param.getAppId(),
                        param.getUserId(),
                        param.getTime(),
                        param.getSign(),
                        param.getParams())
                .map(new Function<Result<HistoryMessageResponse>, Boolean>() {
                    @Override
                    public Boolean apply(Result<HistoryMessageResponse> result) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "batchQueryHistoryMessage queryHistoryMessageNew duration = " + (SystemClock.elapsedRealtime() - start));
                        }
                        // A null result, a failed result or a missing data payload all count as
                        // failure; onHandlerHistoryNew never runs for them.
                        if (result == null || result.isFailed() || result.getData() == null) {
                            failDotNew(param, result, start, "");
                            return false;
                        } else {
                            // With the switch on, only code 1 counts as success. With it off, any
                            // non-failed result with data is handled.
                            if (SwitchManager.get().isShowToastDelayDisable()) {
                                if (result.getCode() != 1) {
                                    failDotNew(param, result, start, "");
                                } else {
                                    onHandlerHistoryNew(result.getData());
                                }
                            } else {
                                onHandlerHistoryNew(result.getData());
                            }

                            return true;
                        }
                    }
                });
    }

    /**
     * Queries history through the prebuilt service. The load-history optimisation switch picks
     * between the newer response shape (HistoryMessageResponse, handled by onHandlerHistoryNew)
     * and the legacy list of HistoryChannel (handled by onHandlerHistory).
     */
    @Override
    public Single<Boolean> queryHistoryMessage(HistoryParam param) {
        long start = SystemClock.elapsedRealtime();
        // Stored before the request is sent, so requestOfflineKickMessage can fall back to this
        // time even when the query fails.
        this.lastTimeStamp = param.getLastTime();
        // The switch is read on each call, so both response shapes stay reachable without
        // rebuilding this object.
        if (SwitchManager.get().isLoadHistoryMsgOptEnable()) {
            return service.queryHistoryMessageNew(param.getAppId(),
                            param.getUserId(),
                            param.getTime(),
                            param.getSign(),
                            param.getLastTime())
                    .map(new Function<Result<HistoryMessageResponse>, Boolean>() {
                        @Override
                        public Boolean apply(Result<HistoryMessageResponse> result) throws Exception {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "queryHistoryMessageNew duration = " + (SystemClock.elapsedRealtime() - start));
                            }
                            // With isShowToastDelayDisable on, each outcome is recorded through
                            // restoreIsHistoryFail: true for a failure, false only for code 1.
                            // With the switch off, that flag is left untouched.
                            if (result == null || result.isFailed() || result.getData() == null) {
                                if (SwitchManager.get().isShowToastDelayDisable()) {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                }
                                failDotNew(param, result, start, "");
                                return false;
                            } else {
                                // A non-failed result that carries data but whose code is not 1 is
                                // still treated as a failure here. It is reported, and the method
                                // still returns true.
                                if (SwitchManager.get().isShowToastDelayDisable()) {
                                    if (result.getCode() != 1) {
                                        ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                        failDotNew(param, result, start, "");
                                    } else {
                                        ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(false);
                                        onHandlerHistoryNew(result.getData());
                                    }
                                } else {
                                    onHandlerHistoryNew(result.getData());
                                }

                                return true;
                            }
                        }
                    });
        }

        // The legacy path parses a bare list of channels with no user-info map, and its failures
        // are reported through failDot instead of failDotNew.
        return service.queryHistoryMessage(param.getAppId(),
                        param.getUserId(),
                        param.getTime(),
                        param.getSign(),
                        param.getLastTime())
                .map(new Function<Result<List<HistoryChannel>>, Boolean>() {
                    @Override
                    public Boolean apply(Result<List<HistoryChannel>> result) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "queryHistoryMessage duration = " + (SystemClock.elapsedRealtime() - start));
                        }
                        // The same failure rules as the newer path. Only the payload type and the
                        // reporting helper differ.
                        if (result == null || result.isFailed() || result.getData() == null) {
                            if (SwitchManager.get().isShowToastDelayDisable()) {
                                ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                            }
                            failDot(param, result, start);
                            return false;
                        } else {
                            if (SwitchManager.get().isShowToastDelayDisable()) {
                                if (result.getCode() != 1) {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                    failDot(param, result, start);
                                } else {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(false);
                                    onHandlerHistory(result.getData());
                                }
                            } else {
                                onHandlerHistory(result.getData());
                            }

                            return true;
                        }
                    }
                });
    }

    /**
     * Shared between the history queries, which write it, and requestOfflineKickMessage, which
     * reads it. A value of 0 or less means no history time is known yet.
     */
    private long lastTimeStamp = 0;

    /**
     * Like the single-argument query with the optimisation switch on, but aimed at the given
     * domain. It builds its own client and Retrofit on each call, and it passes the domain to
     * failDotNew so error reports name the host.
     */
    @Override
    public Single<Boolean> queryHistoryMessage(HistoryParam param, final String domain) {
        // Written before any network work, for the same reason as the single-argument variant.
        this.lastTimeStamp = param.getLastTime();
        OkHttpClient fetchHistoryClient;

        if (SwitchManager.get().isSupportSwitchClientEnable()) {
            fetchHistoryClient = HttpManager.getInstance().getFetchHistoryClient();
        } else {
            fetchHistoryClient = HttpManager.getInstance().getHttpClient();
        }
        Retrofit retrofit;
        if (SwitchManager.get().isGsonAdapterEnable()) {
            Gson adapterGson = getAdapterGson();
            retrofit = new Retrofit.Builder()
                    .baseUrl(domain)
                    .client(fetchHistoryClient)
                    .addConverterFactory(GsonConverterFactory.create(adapterGson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(domain)
                    .client(fetchHistoryClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }

        // This local service hides the field of the same name inside this method only; the
        // prebuilt service is untouched.
        ChatHistoryService service = retrofit.create(ChatHistoryService.class);
        // Unlike the other variants, the clock starts only after the Retrofit setup, so the logged
        // duration leaves out client construction.
        long start = SystemClock.elapsedRealtime();
        return service.queryHistoryMessageNew(param.getAppId(),
                        param.getUserId(),
                        param.getTime(),
                        param.getSign(),
                        param.getLastTime())
                .map(new Function<Result<HistoryMessageResponse>, Boolean>() {
                    @Override
                    public Boolean apply(Result<HistoryMessageResponse> result) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "queryHistoryMessageNew duration = " + (SystemClock.elapsedRealtime() - start));
                        }
                        // A failure here records the history-fail flag only when
                        // isShowToastDelayDisable is on, then reports with the domain.
                        if (result == null || result.isFailed() || result.getData() == null) {
                            if (SwitchManager.get().isShowToastDelayDisable()) {
                                ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                            }
                            failDotNew(param, result, start, domain);
                            return false;
                        } else {
                            if (SwitchManager.get().isShowToastDelayDisable()) {
                                if (result.getCode() != 1) {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                    failDotNew(param, result, start, domain);
                                } else {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(false);
                                    onHandlerHistoryNew(result.getData());
                                }
                            } else {
                                onHandlerHistoryNew(result.getData());
                            }

                            return true;
                        }
                    }
                });
    }

    /**
     * Sends an error dot for a failed newer-shape history request, and only when history dots are
     * enabled. The map collects user and app ids, lastTime (HistoryParam only), the current server
     * id, the start time, the domain, the result's code and message when a result exists, and
     * network state.
     */
    private void failDotNew(BaseUserInfo info, Result<HistoryMessageResponse> result, long time, String domain) {

        if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
            HashMap<String, Object> map = new HashMap<>();
            // A null info leaves out the user fields; the dot is still sent with whatever else is
            // known.
            if (info != null) {
                map.put("userId", info.getUserId());
                map.put("appId", info.getAppId());
                // lastTime is added only when the BaseUserInfo is a HistoryParam, because only
                // that type exposes it.
                if (info instanceof HistoryParam) {
                    map.put("lastTime", ((HistoryParam) info).getLastTime());
                }
            }
            if (UserManager.getInstance().getCurrentUser() != null) {
                map.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            // This is the elapsedRealtime value taken when the request started, not a duration or
            // a wall-clock time.
            map.put("time", time);
            map.put("domain", domain);
            if (result != null) {
                map.put("erroCode", result.getCode());
                map.put("description", result.getMessage());
            }

            //网络状态信息
            try {
                // Any exception while reading network state is swallowed, so the dot is still
                // sent, just without netType and netStatus. A null active network likewise leaves
                // both keys out.
                ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                }
                if (networkInfo != null) {
                    map.put("netType", networkInfo.getType());
                    map.put("netStatus", networkInfo.getState());
                }
            } catch (Exception e) {
            }

            // The null argument fills a slot in the dot call that is not used for history errors;
            // all details travel in the map.
            ChatApiManager.getInstance().getDot().dotError(HISTORY_TAG, HISTORY_TAG, null, map);

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + map.toString());
            }
        }
    }

    /**
     * Legacy-path counterpart of failDotNew. It always includes lastTime when a param exists, and
     * it reports the fixed history URL as the domain.
     */
    private void failDot(HistoryParam param, Result<List<HistoryChannel>> result, long time) {

        if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
            HashMap<String, Object> map = new HashMap<>();
            if (param != null) {
                map.put("userId", param.getUserId());
                map.put("appId", param.getAppId());
                map.put("lastTime", param.getLastTime());
            }
            if (UserManager.getInstance().getCurrentUser() != null) {
                map.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            map.put("time", time);
            // The legacy path always uses the prebuilt service, so the fixed history URL names the
            // host that failed.
            map.put("domain", ChatConstUrl.getHistoryUrl());
            if (result != null) {
                map.put("erroCode", result.getCode());
                map.put("description", result.getMessage());
            }

            //网络状态信息
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                }
                if (networkInfo != null) {
                    map.put("netType", networkInfo.getType());
                    map.put("netStatus", networkInfo.getState());
                }
            } catch (Exception e) {
            }

            ChatApiManager.getInstance().getDot().dotError(HISTORY_TAG, HISTORY_TAG, null, map);

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + map.toString());
            }
        }
    }

    /**
     * Applies a newer-shape history response. Sender profiles are stored first. Then each channel,
     * in response order, is normalised, filtered, dispatched, marked loaded, recorded in
     * persistence, announced to the UI, optionally translated and pruned in the database. After
     * the loop, global follow-ups run once.
     */
    private void onHandlerHistoryNew(HistoryMessageResponse data) {
        long onHandlerHistoryStart = SystemClock.elapsedRealtime();

        // A null payload or an empty channel list returns before any state changes, so neither
        // notifyChatTip nor the lucky-card and offline-kick follow-ups run.
        if (data == null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onHandlerHistoryNew is empty!");
            }
            return;
        }

        List<HistoryChannel> channelMessageList = data.getChannelMessageList();
        if (channelMessageList == null || channelMessageList.isEmpty()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onHandlerHistoryNew is empty!");
            }
            return;
        }


        // Users go into UserManager before any channel is processed, so every channel in this
        // response is handled with its senders already stored.
        onHandlerHistoryMessageSender(data.getUserInfoList());
        // Tracks the greatest lastMsgTime seen so far. Starting at -1 lets the first channel with
        // lastMsgTime of 0 or more count as a new maximum.
        long lastMsgTimeTmp = -1;
        // Holds the messages of the latest channel (by lastMsgTime) that had any, and carries over
        // between iterations. A later, older channel is therefore notified with that newer
        // channel's messages, not its own.
        List<MessageInfo> messageList = null;
        for (HistoryChannel channel : channelMessageList) {
            long lastMsgTime = 0;
            long readTimePoint = 0;
            // Null channels and channels with an empty id are skipped. They affect neither the
            // persisted times nor the notifications.
            if (channel == null) continue;
            String channelId = channel.getChannelId();
            if (TextUtils.isEmpty(channelId)) {
                if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                    ChatApiManager.getInstance().getDot().dotError(TAG, "historyChannel channelId is empty! " + channel.toString());
                }
                continue;
            }
            // For single chats the id is rewritten to the other user's id, and that id is then
            // used for the wrapper lookup, persistence, the UI subject and translation.
            ChannelType channelType = ChannelType.fromInt(channel.getChannelType());
            if (ChannelType.SINGLE == channelType) {
                // Example: "a_b" with current user "a" becomes "b"; with any other current user it
                // becomes "a". An id that does not split into exactly two parts, such as "a_b_c",
                // is kept as it is.
                String[] user = channelId.split("_");
                if (user.length == 2) {
                    String myUserId = UserManager.getInstance().getCurrentUserId();
                    // 私聊频道id由双方id组成，取对方的id
                    if (!TextUtils.isEmpty(user[0]) && user[0].equals(myUserId)) {
                        channelId = user[1];
                    } else {
                        channelId = user[0];
                    }
                }
            } else if (ChannelType.GROUP == channelType
                    || (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {
                // Group info is applied to local state before messages. A group channel without
                // group info is reported when dots are enabled, but its messages are still
                // processed.
                GroupInfo groupInfo = channel.getGroupInfo();
                if (groupInfo != null) {
                    GroupPushHandler.updateGroupInfo(groupInfo);
                } else {
                    if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                        ChatApiManager.getInstance().getDot().dotError(TAG, "historyChannel groupInfo is empty! " + channel.toString());
                    }
                }
            } else {
                //建立空频道消息
                ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType);
            }
            List<MessageInfo> messageInfos;
            // Retention filtering applies only with the V1 clear switch on and when at least one
            // limit is 0 or more. A negative count means no count limit, and a negative day value
            // means no age limit.
            if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                int clearReserveCount = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveCountV1();
                int clearReserveDay = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveDayV1();
                if (clearReserveCount >= 0 || clearReserveDay >= 0) {
                    long nowTimeStamp = TimeManager.getInstance().getCurrentGameServerTimeMS();
                    // Example: clearReserveDay 3 gives clearTime = now - 3 * 86,400,000 ms = now -
                    // 259,200,000 ms. With a negative day value, Long.MIN_VALUE lets every
                    // non-null message pass the age check.
                    long clearTime = clearReserveDay >= 0 ? nowTimeStamp - clearReserveDay * 24 * 60L * 60L * 1000L : Long.MIN_VALUE;

                    // The filtered list comes back newest first, and the steps below receive it in
                    // that order.
                    messageInfos = getFilteredMessages(channel.getMessages(), clearTime, clearReserveCount);
                } else {
                    messageInfos = channel.getMessages();
                }
            } else {
                messageInfos = channel.getMessages();
            }

            // initMessage runs on every kept message before dispatch, so the dispatcher and
            // notifications get initialised messages.
            if (messageInfos != null && !messageInfos.isEmpty()) {
                for (MessageInfo messageInfo : messageInfos) {
                    MessageInfoHelper.initMessage(messageInfo);
                }
            }

            // Fetched again after the type-specific step so it reflects any group info just
            // applied. A null wrapper skips the channel-info updates but still reaches the
            // dispatch and notification steps below.
            ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType);
            readTimePoint = channel.getReadTimePoint();

            // Per-user conversation settings are applied only when the split user-setting API
            // switch is on.
            if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
                if (SwitchManager.get().isSplitUserSettingApiEnable()) {
                    ChatApiManager.getInstance().getUserSettingManager().setConversationUserSetting(channelInfoWrapper);
                }
                ChannelInfo channelInfo = channelInfoWrapper.channelInfo;
                //处理置顶消息
                if (SwitchManager.get().isTopMsgEnable()) {
                    // With the switch on, the channel's top message is always overwritten,
                    // including with null when the response has none. The top message id is set
                    // only when a top message and its msg exist.
                    TopMsgInfo topMsgInfo = channel.getTopMessage();
                    channelInfoWrapper.channelInfo.setTopMsg(topMsgInfo);
                    if (topMsgInfo != null && topMsgInfo.getMsg() != null) {
                        channelInfoWrapper.channelInfo.setTopMsgId(topMsgInfo.getMsg().getServerUUID());
                    }
                }
                // The read point only moves forward. A server value older than the local one
                // leaves the local value unchanged.
                if (channelInfo.getLastReadMessageTime() < readTimePoint) {
                    channelInfo.setLastReadMessageTime(readTimePoint);
                }
            }

            // Dispatch also happens for a channel with no messages if it has a top message, so the
            // top message reaches the dispatcher even when the message list is null or empty.
            if ((messageInfos != null && !messageInfos.isEmpty())
                    || (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null && channelInfoWrapper.channelInfo.getTopMsg() != null)) {
                ECKServerMessageDispatcher.getInstance().onHandlerHistoryMessage(channelInfoWrapper, messageInfos);
            }

            // Uses wall-clock time, unlike the elapsedRealtime timings logged in this class.
            long loadTime = System.currentTimeMillis();

            if (channelInfoWrapper != null) {
                channelInfoWrapper.loadHistoryMessage(loadTime, 1);
            }
            lastMsgTime = channel.getLastMsgTime();

            // Example: channels with lastMsgTime 5, 3 and 9 in that order persist 5, then 9. The
            // global history time ends at the largest value, and the per-channel record is written
            // only for channels that raised the maximum.
            if (lastMsgTimeTmp < lastMsgTime) {
                if (messageInfos != null && !messageInfos.isEmpty()) {
                    messageList = messageInfos;
                }
                lastMsgTimeTmp = lastMsgTime;
                updateLastUpdateTime(lastMsgTime);
                // The per-channel record stores the numeric channel type and the id as rewritten
                // above, so single chats are keyed by the other user's id.
                updateLastUpdateTimeWithChannelInfo(lastMsgTime, channelType.value(), channelId);
            }


            if (!TextUtils.isEmpty(channelId)) {
                //更新对话框
                ChatApiManager.getInstance().getConversationManager().getChatSubject().onNext(channelId);
            }

            //通知聊天消息
            ChatApiManager.getInstance().getGameManager().notifyLastMessage(channelInfoWrapper, messageList);

            // Auto-translation runs only outside both mainland China configurations and only with
            // the history auto-translate switch on. translateHistoryMsgs then applies its own
            // checks.
            if(!ChatSDKManager.getInstance().isMainlandChina() && !ChatSDKManager.getInstance().isMainlandChinaTencent() && SwitchManager.get().isAndroidHistoryAutoTranslateEnable()){
                translateHistoryMsgs(channelType, channelId);
            }

            // Database pruning runs after dispatch and notification for this channel. The V1
            // delete takes priority over the older clear switch, and only one of them runs.
            if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
                ChannelInfo channelInfo = channelInfoWrapper.channelInfo;
                if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                    DBManager.getInstance().deleteMessagesV1(channelInfo);
                } else if (SwitchManager.get().isNeedClearHistory()) {
                    DBManager.getInstance().deleteMessages(channelInfo);
                }
            }
        }

        // Runs once after all channels, even if every channel was skipped.
        ChatApiManager.getInstance().getGameManager().notifyChatTip(true);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onHandlerHistory duration = " + (SystemClock.elapsedRealtime() - onHandlerHistoryStart));
        }

        //获取幸运卡信息
        if (!SwitchManager.get().isAndroidHistoryBatchOptEnable()) {
            // These follow-ups run only when the batch optimisation switch is off, because both
            // start more network work after each handled response.
            LuckyCardManager.getInstance().requestLuckyCardStatus(ECKDBManager.getInstance().getLuckyCardMessageDB().getAllNotFinishedLuckyCardInfosIds(), Schedulers.io());
            // The offline-kick request goes through ChatApiManager's ChatHistoryApi instance, so
            // it reads that instance's lastTimeStamp. Its result is ignored, and an error is only
            // logged.
            if (SwitchManager.get().isOfflineKickMessageEnable()) {
                ChatApiManager.getInstance().getChatHistoryApi().requestOfflineKickMessage()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.e(TAG, e.toString());
                                }
                            }
                        });
            }
        }


    }

    /**
     * 获取离线消息
     */
    @Override
    public Single<Boolean> requestOfflineKickMessage() {

        // Fetches offline "kick" messages in pages. The start is the persisted offline time when
        // it is above 0; otherwise it is the lastTimeStamp from the last history query.
        long offlineMsgTime = ChatApiManager.getInstance().getPersistence().getLastOfflineMsgTime();
        // When neither time is known, a single message is requested in descending order only to
        // learn the server's latest time point. That message is not dispatched.
        final boolean isRequestOne = this.lastTimeStamp <= 0 && offlineMsgTime <= 0;
        long fromTime;
        if (offlineMsgTime <= 0) {
            fromTime = this.lastTimeStamp;
        } else {
            fromTime = offlineMsgTime;
        }

        // The signature is built from the app id and the server API secret, and its app id, time
        // and sign travel as query arguments beside the request body.
        SignInfo signInfo = new SignInfo(ChatCommonManager.getInstance().getAppId(),
                                        ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        RequestUserOfflineMsgs message;
        // Example: with no known times the request is ("desc", 1, 0); with a persisted offline
        // time T it is ("asc", 100, T).
        message = new RequestUserOfflineMsgs(ChatCommonManager.getInstance().getAppId(), UserManager.getInstance().getCurrentUserId(),
                isRequestOne ? "desc" : "asc", isRequestOne ? 1 : PAGE_SIZE, fromTime);
        // chatCommonService is built in the constructor when isSubsequentOptimizeEnable or
        // isOfflineKickMessageEnable is on; otherwise it is null here.
        return chatCommonService.queryUserOfflineMessages(signInfo.getAppId(), UserManager.getInstance().getCurrentUserId(),
                signInfo.getTime(), signInfo.getSign(), message).map(new Function<Result<UserOfflineMsgResponse>, Boolean>() {
            @Override
            public Boolean apply(Result<UserOfflineMsgResponse> result) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "requestOfflineKickMessage ");
                }
                // A failed or null result returns false without touching the persisted offline
                // time, so the next call retries from the same point.
                if (result != null && !result.isFailed()) {
                    // An empty page moves the persisted offline time to the current game server
                    // time. The next request then starts from now.
                    if (result.getData() == null || result.getData().getMessages() == null || result.getData().getMessages().size() == 0) {
                        ChatApiManager.getInstance().getPersistence().putLastOfflineMsgTime(TimeManager.getInstance().getCurrentGameServerTimeMS());
                    } else {
                        // In the single-message probe mode the returned time point is only
                        // persisted. The next call finds it above 0 and pages in ascending order
                        // from there.
                        if (isRequestOne) {
                            ChatApiManager.getInstance().getPersistence().putLastOfflineMsgTime(result.getData().getLastTimePoint());
                        } else {
                            // Each message map goes through the WebSocket receive path, so offline
                            // messages are handled the same way as live ones.
                            for (Map<String, Object> map : result.getData().getMessages()) {
                                ChatTransportManager.getInstance().onWebSocketReceiveMessage(map);
                            }
                            ChatApiManager.getInstance().getPersistence().putLastOfflineMsgTime(result.getData().getLastTimePoint());
                            // A full page means more may follow. The next request reads the time
                            // point just persisted and runs on the io scheduler, fire-and-forget.
                            // A page of 99 ends the chain; a page of exactly 100 whose successor
                            // is empty ends it one call later.
                            if (result.getData().getMessages().size() == PAGE_SIZE) {
                                requestOfflineKickMessage()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(Schedulers.io())
                                        .subscribe();
                            }
                        }
                    }
                } else {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "requestOfflineKickMessage fail");
                    }
                    return false;
                }

                return true;
            }
        });
    }

    /**
     * Copies the values of the sender map into a new list and hands it to UserManager. A null or
     * empty map stores nothing.
     */
    private void onHandlerHistoryMessageSender(Map<String, UserInfo> userInfoMap) {
        if (userInfoMap == null || userInfoMap.isEmpty()) {
            return;
        }
        List<UserInfo> initUsers = new ArrayList<>(userInfoMap.values());
        UserManager.getInstance().insertUsers(initUsers);

    }

    /**
     * Applies a legacy-shape history response. It matches onHandlerHistoryNew in its filtering,
     * dispatch, read-point, persistence, notification and pruning steps, but it has no sender map,
     * top messages, user settings, per-channel time record, translation or lucky-card and
     * offline-kick follow-ups.
     */
    private void onHandlerHistory(List<HistoryChannel> historyChannelList) {

        long onHandlerHistoryStart = SystemClock.elapsedRealtime();

        // An empty or null list returns before notifyChatTip, as in the newer handler.
        if (historyChannelList == null || historyChannelList.isEmpty()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onHandlerHistory is empty!");
            }
            return;
        }

        // Same running-maximum bookkeeping as the newer handler; only the global history time is
        // persisted here.
        long lastMsgTimeTmp = -1;
        List<MessageInfo> messageList = null;
        for (HistoryChannel channel : historyChannelList) {
            long lastMsgTime = 0;
            long readTimePoint = 0;
            if (channel == null) continue;
            String channelId = channel.getChannelId();
            if (TextUtils.isEmpty(channelId)) {
                if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                    ChatApiManager.getInstance().getDot().dotError(TAG, "historyChannel channelId is empty! " + channel.toString());
                }
                continue;
            }
            ChannelType channelType = ChannelType.fromInt(channel.getChannelType());
            if (ChannelType.SINGLE == channelType) {
                String[] user = channelId.split("_");
                if (user.length == 2) {
                    String myUserId = UserManager.getInstance().getCurrentUserId();
                    // 私聊频道id由双方id组成，取对方的id
                    if (!TextUtils.isEmpty(user[0]) && user[0].equals(myUserId)) {
                        channelId = user[1];
                    } else {
                        channelId = user[0];
                    }
                }
            } else if (ChannelType.GROUP == channelType
                    || (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {
                GroupInfo groupInfo = channel.getGroupInfo();
                if (groupInfo != null) {
                    GroupPushHandler.updateGroupInfo(groupInfo);
                } else {
                    if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                        ChatApiManager.getInstance().getDot().dotError(TAG, "historyChannel groupInfo is empty! " + channel.toString());
                    }
                }
            } else {
                //建立空频道消息
                ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType);
            }

            List<MessageInfo> messageInfos;
            if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                int clearReserveCount = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveCountV1();
                int clearReserveDay = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveDayV1();
                if (clearReserveCount >= 0 || clearReserveDay >= 0) {
                    long nowTimeStamp = TimeManager.getInstance().getCurrentGameServerTimeMS();
                    long clearTime = clearReserveDay >= 0 ? nowTimeStamp - clearReserveDay * 24 * 60L * 60L * 1000L : Long.MIN_VALUE;

                    messageInfos = getFilteredMessages(channel.getMessages(), clearTime, clearReserveCount);
                } else {
                    messageInfos = channel.getMessages();
                }
            } else {
                messageInfos = channel.getMessages();
            }

            if (messageInfos != null && !messageInfos.isEmpty()) {
                for (MessageInfo messageInfo : messageInfos) {
                    MessageInfoHelper.initMessage(messageInfo);
                }
            }

            ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType);
            readTimePoint = channel.getReadTimePoint();
            // The read point only moves forward; the before and after values are logged in debug
            // builds.
            if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
                ChannelInfo channelInfo = channelInfoWrapper.channelInfo;
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "readTimePoint:" + channelInfo.getLastReadMessageTime());
                }
                if (channelInfo.getLastReadMessageTime() < readTimePoint) {
                    channelInfo.setLastReadMessageTime(readTimePoint);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "readTimePoint:" + readTimePoint);
                    }
                }
            }

            // Without top messages, a channel is dispatched only when it has at least one kept
            // message.
            if (messageInfos != null && !messageInfos.isEmpty()) {
                ECKServerMessageDispatcher.getInstance().onHandlerHistoryMessage(channelInfoWrapper, messageInfos);
            }

            long loadTime = System.currentTimeMillis();

            if (channelInfoWrapper != null) {
                channelInfoWrapper.loadHistoryMessage(loadTime, 1);
            }
            lastMsgTime = channel.getLastMsgTime();

            // Example: lastMsgTime 5, 3, 9 persists 5, then 9.
            if (lastMsgTimeTmp < lastMsgTime) {
                if (messageInfos != null && !messageInfos.isEmpty()) {
                    messageList = messageInfos;
                }
                lastMsgTimeTmp = lastMsgTime;
                updateLastUpdateTime(lastMsgTime);
            }


            if (!TextUtils.isEmpty(channelId)) {
                //更新对话框
                ChatApiManager.getInstance().getConversationManager().getChatSubject().onNext(channelId);
            }

            //通知聊天消息
            ChatApiManager.getInstance().getGameManager().notifyLastMessage(channelInfoWrapper, messageList);

            // Same pruning order as the newer handler: the V1 delete first, otherwise the older
            // clear switch.
            if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
                ChannelInfo channelInfo = channelInfoWrapper.channelInfo;
                if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                    DBManager.getInstance().deleteMessagesV1(channelInfo);
                } else if (SwitchManager.get().isNeedClearHistory()) {
                    DBManager.getInstance().deleteMessages(channelInfo);
                }
            }
        }

        // Runs once after the loop, even if every channel was skipped.
        ChatApiManager.getInstance().getGameManager().notifyChatTip(true);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onHandlerHistory duration = " + (SystemClock.elapsedRealtime() - onHandlerHistoryStart));
        }
    }

    /**
     * Queues automatic translation of the latest loaded messages of one channel. It returns early
     * unless the auto-translate switch and the user's stored auto_translate preference are both
     * on, and only country, alliance and switch-enabled battlefield or room channel types qualify.
     */
    private void translateHistoryMsgs(ChannelType channelType, String channelId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "translateHistoryMsgs channelType: " + channelType + ", channelId: " + channelId);
        }
        // The server switch is checked before the stored preference, so a disabled switch
        // overrides the user's setting.
        if (!SwitchManager.get().isAutoTranslateEnable()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "translateHistoryMsgs isAutoTranslateDisable");
            }
            return;
        }
        //是否打开自动翻译
        if (!SPUtil.getBoolean("auto_translate")) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "translateHistoryMsgs getBoolean not");
            }
            return;
        }
        // Each battlefield, room, migration and plunder type needs its own switch; country and
        // alliance channels need none.
        if (ChannelType.COUNTRY == channelType || ChannelType.ALLIANCE == channelType
                || (SwitchManager.get().isTwdBattlefieldKvkenable() && ChannelType.BATTLEFIELD_KVK == channelType)
                || (SwitchManager.get().isTwdBattlefieldCorpsenable() && ChannelType.BATTLEFIELD_CORPS == channelType)
                || (SwitchManager.get().isTwdBattlefieldTvtenable() && ChannelType.BATTLEFIELD_TVT == channelType)
                || (SwitchManager.get().isTwdBattlefieldDtcEnable() && ChannelType.BATTLEFIELD_DTC == channelType)
                || (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable() && ChannelType.TvTCreateRoom == channelType)
                || (SwitchManager.get().isTwdMigrateServerRoomEnable() && ChannelType.MigrateServer == channelType)
                || (SwitchManager.get().isPlunderLandEnable() && ChannelType.PLUNDER_LAND == channelType)
                || (SwitchManager.get().isTwdBattlefieldCampenable() && ChannelType.BATTLEFIELD_CAMP == channelType)
        ) {
            SingleObserver<IConversation> observer = new SingleObserver<IConversation>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(IConversation t) {
                    // The conversation is queried off the caller's thread, and the last
                    // historyCount messages of its list are translated.
                    List messages = t.getMessages();
                    if (messages == null || messages.isEmpty()) return;
                    // historyCount sets how many of the most recent messages are sent for
                    // translation.
                    int historyTranslateCount = ChatApiManager.getInstance().getConfigManager().getConfig().getHistoryCount();
                    int translateFromPos = 0;
                    int translateToPos = messages.size() - 1;

                    List<IMessage> tempMessages = new ArrayList<>();
                    // Example: 50 messages with historyCount 20 gives from 30 to 49, so 20
                    // messages. With historyCount 0 or less, from becomes 50 or more and the list
                    // passed on is empty.
                    translateFromPos = messages.size() <= historyTranslateCount ? 0 : messages.size() - historyTranslateCount;

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "translateHistoryMsgs historyTranslateCount: " + historyTranslateCount + ", translateFromPos: " + translateFromPos + ", translateToPos: " + translateToPos);
                    }

                    // The raw list is cast element by element to IMessage, so each element has to
                    // be an IMessage.
                    for (int index = translateFromPos; index <= translateToPos; index++) {
                        tempMessages.add((IMessage) messages.get(index));
                    }
                    //翻译
                    TranslateHelper.autoMultiTranslate(channelType, channelId, tempMessages);
                }

                @Override
                public void onError(Throwable e) {
                }
            };

            // Wrapping the query in a Single lets the database read run on the scheduler chosen
            // below, not on the calling thread.
            Single<IConversation> single = Single.create(new SingleOnSubscribe<IConversation>() {
                @Override
                public void subscribe(SingleEmitter<IConversation> emitter) throws Exception {
                    emitter.onSuccess(ConversationHelper.queryConversation(channelId, channelType));
                }
            });

            // With the thread optimisation on, the query and translation use the dedicated
            // translate executor; otherwise they use the shared io scheduler.
            if (SwitchManager.get().isAndroidChatThreadOptEnable()) {
                single.subscribeOn(RxManager.getTranslateExecutorScheduler())
                        .observeOn(RxManager.getTranslateExecutorScheduler())
                        .subscribe(observer);
            } else {
                single.subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(observer);
            }
        }
    }

    /**
     * Overwrites the global last-history time; callers pass only new maxima within one response.
     */
    private static void updateLastUpdateTime(long time) {
        ChatApiManager.getInstance().getPersistence().putLastHistoryTime(time);
    }

    /**
     * Stores the time under the numeric channel type and the id, which for single chats is the
     * other user's id.
     */
    private static void updateLastUpdateTimeWithChannelInfo(long time, int channelType, String channelId) {
        ChatApiManager.getInstance().getPersistence().putLastHistoryTime(time, channelType, channelId);
    }

    /**
     * Keeps messages newer than clearTime and returns up to clearReserveCountV1 of them, newest
     * first. A negative count means no limit. Example: server times 5, 10, 20, 30 with clearTime 8
     * and count 2 return 30 and 20.
     */
    public static List<MessageInfo> getFilteredMessages(List<MessageInfo> messageInfos, long clearTime, int clearReserveCountV1) {
        // Null or empty input returns the shared empty list, not a new list.
        if (messageInfos == null || messageInfos.isEmpty()) {
            return Collections.emptyList();
        }

        // 仅在 Android 7.0 及以上系统使用 Stream API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Uses strict greater-than, so a message exactly at clearTime is dropped. A count of 0
            // yields an empty list.
            return messageInfos.stream()
                    .filter(info -> info != null && info.getServerTime() > clearTime)
                    .sorted((t1, t2) -> Long.compare(t2.getServerTime(), t1.getServerTime())) // 按时间戳倒序
                    .limit(clearReserveCountV1 >= 0 ? clearReserveCountV1 : Long.MAX_VALUE) // 保留最新的 N 条消息
                    .collect(Collectors.toList());
        } else {
            // The pre-API-24 path applies the same rules with a loop and Collections.sort.
            List<MessageInfo> filteredMessages = new ArrayList<MessageInfo>();
            for (MessageInfo messageInfo : messageInfos) {
                if (messageInfo != null && messageInfo.getServerTime() > clearTime) {
                    filteredMessages.add(messageInfo);
                }
            }

            // Long.compare with the arguments swapped sorts from the largest server time to the
            // smallest, the same as the stream branch.
            Collections.sort(filteredMessages, new Comparator<MessageInfo>() {
                @Override
                public int compare(MessageInfo t1, MessageInfo t2) {
                    return Long.compare(t2.getServerTime(), t1.getServerTime());
                }
            });

            // subList returns a view backed by filteredMessages, trimmed to the newest N; shorter
            // lists are returned whole.
            if (clearReserveCountV1 >= 0 && filteredMessages.size() > clearReserveCountV1) {
                return filteredMessages.subList(0, clearReserveCountV1);
            }

            return filteredMessages;
        }
    }

}
