/*
 * Wraps the Retrofit service for the chat common endpoints in RxJava Singles. Each call first
 * builds a fresh SignInfo and reads the current user id, then sends appId, userId, time and sign
 * as query parameters. Read calls return a lazy Single whose Result is unwrapped by data(): a
 * null, failed or data-less Result becomes an error. updateUser and upload subscribe at once on
 * the io scheduler and report through logs or a listener. markAsRead blocks the calling thread.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import android.content.Context;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.model.UserSetting;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.impl.Friend;
import com.dalrolio.ecg.chat.filetransfer.FileTransferListener;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chat.service.model.UserRoomInfo;
import com.dalrolio.ecg.chat.user.UserManager;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 聊天公共服务的调用：房间列表、用户资料、用户设置、已读、更新自己的资料、文件上传、卡片状态
 */
public class ChatCommonApiImpl {
    private static final String TAG = "ChatCommonApiImpl";
    /**
     * Built once in the constructor, so the base URL and HTTP client are fixed for the life of
     * this instance.
     */
    private final ChatCommonService service;

    public ChatCommonApiImpl() {
        // The Gson converter parses each Result body, and the RxJava2 adapter lets service methods
        // return Single. Requests run on whatever thread subscribes, unless subscribeOn sets one.
        service = new Retrofit.Builder()
                .baseUrl(ChatConstUrl.getChatCommonUrl())
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(ChatCommonService.class);
    }

    /**
     * A new SignInfo per request, so each call reads the current app id and secret rather than a
     * cached signature.
     */
    private SignInfo sign() {
        return new SignInfo(ChatCommonManager.getInstance().getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
    }

    /**
     * Read per call, so after the current user changes, later requests go out under the new id.
     */
    private static String userId() {
        return UserManager.getInstance().getCurrentUserId();
    }

    /**
     * 成功时取出 data，失败时报错
     */
    private static <T> Function<Result<T>, T> data(final String api) {
        // Throwing inside map turns the Single into an error. For example, a success Result whose
        // data is null still fails as "<api> failed: ...".
        return new Function<Result<T>, T>() {
            @Override
            public T apply(Result<T> result) throws Exception {
                if (result == null || result.isFailed() || result.getData() == null) {
                    throw new IllegalStateException(api + " failed: " + result);
                }
                return result.getData();
            }
        };
    }

    public Single<List<UserRoomInfo>> getUserRooms() {
        SignInfo s = sign();
        // Nothing is sent until the caller subscribes, and no scheduler is chosen here, so the
        // caller decides the thread.
        return service.getUserRooms(s.getAppId(), userId(), s.getTime(), s.getSign()).map(ChatCommonApiImpl.<List<UserRoomInfo>>data("user_rooms"));
    }

    public Single<List<QueryUserInfoData>> getUserInfo(String... userIds) {
        SignInfo s = sign();
        // The varargs become the JSON body list; calling with no ids sends an empty list.
        return service.getUserInfo(s.getAppId(), userId(), s.getTime(), s.getSign(), Arrays.asList(userIds)).map(ChatCommonApiImpl.<List<QueryUserInfoData>>data("user_info"));
    }

    /**
     * 在服务器上按名字模糊查找玩家
     */
    public Single<IFriendList> fuzzyQueryUsers(String name) {
        SignInfo s = sign();
        // The first map unwraps the user list, or errors on failure, before it is turned into an
        // IFriendList.
        return service.searchUsers(s.getAppId(), userId(), s.getTime(), s.getSign(), name).map(ChatCommonApiImpl.<List<UserInfo>>data("search"))
                .map(new Function<List<UserInfo>, IFriendList>() {
                    @Override
                    public IFriendList apply(List<UserInfo> users) {
                        return Friend.listOf(users, false);
                    }
                });
    }

    /**
     * 卡片状态，结果是 {卡片id: 状态} 的 JSON 文本
     */
    public Single<String> getCardMsgStatus(List<String> cardIds) {
        SignInfo s = sign();
        return service.getCardMsgStatus(s.getAppId(), userId(), s.getTime(), s.getSign(), cardIds)
                .map(ChatCommonApiImpl.<Map<String, Object>>data("card_status"))
                .map(new Function<Map<String, Object>, String>() {
                    @Override
                    public String apply(Map<String, Object> map) {
                        // The map from the response is re-serialized through org.json, so callers
                        // get text rather than a map.
                        return new JSONObject(map).toString();
                    }
                });
    }

    /**
     * 拉取用户设置，成功后存一份到本地
     */
    public Single<UserSetting> getUserSetting(Context context) {
        SignInfo s = sign();
        return service.getUserSetting(s.getAppId(), userId(), s.getTime(), s.getSign()).map(ChatCommonApiImpl.<UserSetting>data("user_setting"))
                .map(new Function<UserSetting, UserSetting>() {
                    @Override
                    public UserSetting apply(UserSetting userSetting) {
                        // Runs inside map, so the local copy is saved only after data() accepts
                        // the response, and on the subscribing thread.
                        ChatCommonManager.getInstance().getConfigManager().saveLocalUserSetting(JSONHelper.toJson(userSetting));
                        return userSetting;
                    }
                });
    }

    /**
     * 同步调用（调用方已在后台线程）
     */
    public boolean markAsRead(String channelId, ChannelType channelType) {
        SignInfo s = sign();
        try {
            // blockingGet runs the request on the calling thread, so this must not be called from
            // the main thread.
            Result<Object> result = service.markAsRead(s.getAppId(), userId(), s.getTime(), s.getSign(), channelType.value(), channelId).blockingGet();
            // A Result marked failed gives false just as an exception does, so callers cannot tell
            // the two apart.
            return result != null && !result.isFailed();
        } catch (Exception e) {
            SDKLog.e(TAG, "markAsRead", e);
            return false;
        }
    }

    public void updateUser(UserInfo userInfo) {
        if (userInfo == null) {
            // A null user sends nothing and reports nothing.
            return;
        }
        SignInfo s = sign();
        // Signed with the updated user's own id, not the current user's, and subscribed at once on
        // io. The outcome is only logged, and a failed Result is not treated as an error.
        service.updateUser(s.getAppId(), userInfo.getUserId(), s.getTime(), s.getSign(), userInfo)
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<Result<Object>>() {
                    @Override
                    public void accept(Result<Object> result) {
                        SDKLog.d(TAG, "updateUser " + result);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        SDKLog.e(TAG, "updateUser", e);
                    }
                });
    }

    public void uploadVoice(String path, String md5, String localUuid, FileTransferListener listener) {
        upload(path, md5, localUuid, "voice", listener);
    }

    public void uploadImage(String path, String md5, String localUuid, boolean isThumb, FileTransferListener listener) {
        // Thumbnails and full images differ only in the type value sent: "thumb" versus "image".
        upload(path, md5, localUuid, isThumb ? "thumb" : "image", listener);
    }

    /**
     * 上传文件，完成时回调服务器给的 URL；服务器拒绝时回调它的错误信息
     */
    private void upload(String path, String md5, String localUuid, String type, final FileTransferListener listener) {
        final File file = new File(path);
        SignInfo s = sign();
        // The file body is read by OkHttp when the request is written, so a missing or unreadable
        // file shows up as an error in the second consumer, not here.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        // Both listener callbacks run on the io thread, so listeners that touch UI must switch
        // threads themselves.
        service.upload(s.getAppId(), userId(), s.getTime(), s.getSign(), md5, localUuid, type, part)
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<Result<String>>() {
                    @Override
                    public void accept(Result<String> result) {
                        if (result.isFailed()) {
                            listener.onTransferError(result.getMessage(), null);
                        } else {
                            // No per-byte progress is reported; on success the listener gets one
                            // full-length progress call, e.g. (2048, 2048), before completion.
                            listener.onTransferProgress(file.length(), file.length());
                            // The data of the Result is the URL the server assigned to the file.
                            listener.onTransferComplete(result.getData(), null);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // String.valueOf turns a null exception message into the text "null", so
                        // the listener always gets a string.
                        listener.onTransferError(String.valueOf(e.getMessage()), null);
                    }
                });
    }

    /**
     * 下载图片的缓存目录
     */
    public File getImageDir() {
        // Resolves to <app cache>/chat/<userId>/image, using the current persistence's user
        // directory.
        File dir = new File(ChatApiManager.getInstance().getPersistence().getUserCacheDir(), "image");
        dir.mkdirs();
        return dir;
    }
}
