/*
 * Declares the Retrofit endpoints for history messages, each signed with appId, userId, time and
 * sign query parameters and wrapped in Result. Two endpoints take a lastTime and differ in
 * response shape. The batch endpoint takes per-room requests in its body. Each call sends one
 * request per subscription.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.service.model.HistoryChannel;
import com.dalrolio.ecg.chat.service.model.HistoryMessageResponse;
import com.dalrolio.ecg.chat.service.model.SingleHistoryMsgRequestParam;

import java.util.List;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 历史消息服务（基地址 ChatConstUrl.getHistoryUrl）
 */
public interface ChatHistoryService {

    /**
     * Returns the channels together with a sender-profile map, unlike the list endpoint below,
     * which returns channels only.
     */
    @GET("new")
    Single<Result<HistoryMessageResponse>> queryHistoryMessageNew(@Query("appId") String appId, @Query("userId") String userId,
                                                                  @Query("time") long time, @Query("sign") String sign,
                                                                  @Query("lastTime") long lastTime);

    @GET("list")
    Single<Result<List<HistoryChannel>>> queryHistoryMessage(@Query("appId") String appId, @Query("userId") String userId,
                                                             @Query("time") long time, @Query("sign") String sign,
                                                             @Query("lastTime") long lastTime);

    /**
     * Each list entry carries its own channel and lastTime, so one request can cover several rooms
     * at different points.
     */
    @POST("batch")
    Single<Result<HistoryMessageResponse>> batchQueryHistoryMessageNew(@Query("appId") String appId, @Query("userId") String userId,
                                                                       @Query("time") long time, @Query("sign") String sign,
                                                                       @Body List<SingleHistoryMsgRequestParam> params);
}
