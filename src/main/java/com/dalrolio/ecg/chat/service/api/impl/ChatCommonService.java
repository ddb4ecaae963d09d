/*
 * Declares the Retrofit endpoints of the chat common service, each signed with appId, userId, time
 * and sign query parameters. Paths are relative, so they resolve against the base URL given when
 * the Retrofit instance is built, and Retrofit needs that base URL to end with "/". Every response
 * is wrapped in Result, which callers unwrap themselves. Each method returns a Single that sends
 * one request per subscription.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.config.model.UserSetting;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chat.service.model.RequestUserOfflineMsgs;
import com.dalrolio.ecg.chat.service.model.UserOfflineMsgResponse;
import com.dalrolio.ecg.chat.service.model.UserRoomInfo;

import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 聊天公共服务（基地址 ChatConstUrl.getChatCommonUrl）：离线消息、房间、用户、设置、已读、上传
 */
public interface ChatCommonService {

    /**
     * The body also carries its own appId and userId next to the signed query parameters.
     */
    @POST("offline")
    Single<Result<UserOfflineMsgResponse>> queryUserOfflineMessages(@Query("appId") String appId, @Query("userId") String userId,
                                                                    @Query("time") long time, @Query("sign") String sign,
                                                                    @Body RequestUserOfflineMsgs body);

    @GET("rooms")
    Single<Result<List<UserRoomInfo>>> getUserRooms(@Query("appId") String appId, @Query("userId") String userId,
                                                    @Query("time") long time, @Query("sign") String sign);

    /**
     * The ids to look up travel in the JSON body as a list, while the userId query names the
     * caller.
     */
    @POST("users")
    Single<Result<List<QueryUserInfoData>>> getUserInfo(@Query("appId") String appId, @Query("userId") String userId,
                                                        @Query("time") long time, @Query("sign") String sign,
                                                        @Body List<String> userIds);

    @GET("search")
    Single<Result<List<UserInfo>>> searchUsers(@Query("appId") String appId, @Query("userId") String userId,
                                               @Query("time") long time, @Query("sign") String sign, @Query("name") String name);

    /**
     * Here the userId query is the user being updated, and the whole UserInfo is the JSON body.
     */
    @POST("user")
    Single<Result<Object>> updateUser(@Query("appId") String appId, @Query("userId") String userId,
                                      @Query("time") long time, @Query("sign") String sign, @Body UserInfo userInfo);

    @GET("setting")
    Single<Result<UserSetting>> getUserSetting(@Query("appId") String appId, @Query("userId") String userId,
                                               @Query("time") long time, @Query("sign") String sign);

    /**
     * The channel type is sent as its int value, and the call returns no data of its own.
     */
    @POST("read")
    Single<Result<Object>> markAsRead(@Query("appId") String appId, @Query("userId") String userId,
                                      @Query("time") long time, @Query("sign") String sign,
                                      @Query("channelType") int channelType, @Query("channelId") String channelId);

    /**
     * Card ids go in the body; the response maps each id to a loosely typed status value.
     */
    @POST("cardStatus")
    Single<Result<Map<String, Object>>> getCardMsgStatus(@Query("appId") String appId, @Query("userId") String userId,
                                                         @Query("time") long time, @Query("sign") String sign,
                                                         @Body List<String> cardIds);

    @Multipart
    @POST("upload")
    Single<Result<String>> upload(@Query("appId") String appId, @Query("userId") String userId,
                                  @Query("time") long time, @Query("sign") String sign,
                                  @Query("md5") String md5, @Query("localUuid") String localUuid,
                                  @Query("type") String type, @Part MultipartBody.Part file);
}
