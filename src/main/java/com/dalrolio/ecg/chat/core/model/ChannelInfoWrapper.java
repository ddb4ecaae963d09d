package com.dalrolio.ecg.chat.core.model;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.lanvetor.db.api.DBUpdate;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.common.ECKSafe;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.RedPackageDispatcherManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.listener.ChannelListener;
import com.dalrolio.ecg.chat.core.listener.MessageWrapper;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.filetransfer.FileTransferAdapter;
import com.dalrolio.ecg.chat.filetransfer.FileTransferListener;
import com.dalrolio.ecg.chat.helper.BitmapUtils;
import com.dalrolio.ecg.chat.helper.DateUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dialog.SendImageDialog;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.widget.InputView;
import com.soundcloud.android.crop.CropUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ChannelInfoWrapper {
    private static final String TAG = "ChannelInfoWrapper";
    public ChannelInfo channelInfo;
    private final List<ChannelListener> channelControllerListeners = new CopyOnWriteArrayList<>();

    private long lastSendTime = 0L;

    public ChannelInfoWrapper(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "hash = " + this.hashCode() + ",ChannelInfoWrapper channleType = " + channelInfo.getChannelType() + ", channelId = " + channelInfo.getChannelId());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "channelInfo------------" + (this.channelInfo));
        }
    }

    public void addListener(ChannelListener listener) {
        if (listener == null) {
            return;
        }
        if (!channelControllerListeners.contains(listener)) {
            this.channelControllerListeners.add(listener);
        }
    }

    public void removeListener(ChannelListener listener) {
        this.channelControllerListeners.remove(listener);
    }

    public void notifyListenerReceiveMessage(MessageInfo messageItem) {
        for (ChannelListener controllerListener : channelControllerListeners) {
            controllerListener.receiveMessage(messageItem);
        }
        MessageWrapper.getInstance().onReceive(this.channelInfo);
    }

    public void notifyListenerLoadHistoryMessageFinish(String channelId, ChannelType channelType, boolean hasMoreMessage) {
        for (ChannelListener controllerListener : channelControllerListeners) {
            controllerListener.loadHistoryMessageFinish(channelId, channelType, hasMoreMessage);
        }
    }

    public void notifyListenerSendMessageSuccess(MessageInfo messageInfo) {
        for (ChannelListener controllerListener : channelControllerListeners) {
            controllerListener.sendMessageSuccess(messageInfo);
        }
    }


    /**
     * 发送文字消息
     */
    public void sendText(String content, boolean sendToAll, MessageInfoExtra extra, ArrayList<String> uids, MessageInfo replyMessage) {
        if (TextUtils.isEmpty(content)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "消息不能为空！！！");
            }
            return;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "hash = " + this.hashCode() + ",sendText channelType = " + channelInfo.getChannelType() + ", channelId = " + channelInfo.getChannelId());
        }

        MessageInfo messageInfo = MessageInfoHelper.createTextMessage(channelInfo.getChannelId(), channelInfo.getRoomId(), channelInfo.getChannelType(), content, sendToAll, extra, uids, replyMessage);
        if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
            if (!SwitchManager.get().isVertifySendMsgOpDisable()) {
                handleMessageBeforeSend(messageInfo);
            }
        } else {
            handleMessageBeforeSend(messageInfo);
        }

        long sendTime = TimeManager.getInstance().getCurrentTimeMS();

        //发送聊天消息
        ChatTransportManager.getInstance().sendChatMessage("chat.send", sendTime, messageInfo, new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "serverData: " + serverData);
                }

                if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
                    if (SwitchManager.get().isVertifySendMsgOpDisable()) {
                        vertifySendMsg(messageInfo, serverData);
                    } else {
                        handleMessageAfterSendSuccess(messageInfo, serverData, true);
                    }
                } else {
                    handleMessageAfterSendSuccess(messageInfo, serverData, true);
                }

            }

            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
                handleMessageAfterSendFailed(messageInfo, true);
            }
        });
        //发送简化消息dot
        ChatApiManager.getInstance().getDot().sendMessageDot(channelInfo, messageInfo);
    }

    public void sendTextV1(String content, boolean sendToAll, MessageInfoExtra extra, ArrayList<String> uids, MessageInfo replyMessage) {
        if (TextUtils.isEmpty(content)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "消息不能为空！！！");
            }
            return;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "hash = " + this.hashCode() + ",sendText channelType = " + channelInfo.getChannelType() + ", channelId = " + channelInfo.getChannelId());
        }

        MessageInfo messageInfo = MessageInfoHelper.createTextMessage(channelInfo.getChannelId(), channelInfo.getRoomId(), channelInfo.getChannelType(), content, sendToAll, extra, uids, replyMessage);
        if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
            if (!SwitchManager.get().isVertifySendMsgOpDisable()) {
                handleMessageBeforeSendV1(messageInfo);
            }
        } else {
            handleMessageBeforeSendV1(messageInfo);
        }

        long sendTime = TimeManager.getInstance().getCurrentTimeMS();

        //发送聊天消息
        ChatTransportManager.getInstance().sendChatMessage("chat.send", sendTime, messageInfo, new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "serverData: " + serverData);
                }

                if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
                    if (SwitchManager.get().isVertifySendMsgOpDisable()) {
                        vertifySendMsgV1(messageInfo, serverData);
                    } else {
                        handleMessageAfterSendSuccessV1(messageInfo, serverData, true);
                    }
                } else {
                    handleMessageAfterSendSuccessV1(messageInfo, serverData, true);
                }

            }

            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
                handleMessageAfterSendFailedV1(messageInfo, true);
            }
        });
        //发送简化消息dot
        ChatApiManager.getInstance().getDot().sendMessageDot(channelInfo, messageInfo);
    }

    private void handleMessageBeforeSendV1(MessageInfo messageInfo) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleMessageBeforeSendV1 channelType:" + channelInfo.getChannelType() + ", channelId: " + channelInfo.getChannelId());
        }
        MessageInfo latestMessage = channelInfo.getLastMessage();
        //防止消息错乱，serverTime都设置成比上一条消息大1的数值
        if (latestMessage != null) {
            messageInfo.setServerTime(latestMessage.getServerTime() + 1);
        } else {
            messageInfo.setServerTime(TimeManager.getInstance().getCurrentTimeMS());
        }
        messageInfo.setStatus(2);
        ECKDBManager.getInstance().getMessageDB().insertMessageV1(channelInfo, messageInfo);
        messageInfo.setStatus(1);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendTextV1 localMessageUuid:" + messageInfo.getLocalUUID() + ", sendLocalTime: " + messageInfo.getSendLocalTime() + ", serverTime: " + messageInfo.getServerTime());
        }
        // 更新最后消息
        updateChannelInfoWithLatestMessageInfoV1(messageInfo, false);
        // 通知UI展示消息
        notifyListenerSendMessageSuccess(messageInfo);
    }

    private void handleMessageAfterSendSuccessV1(MessageInfo messageInfo, Map<String, Object> result, boolean updateChannel) {
        messageInfo.updateAfterSendSuccess(result);
        if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
            if (SwitchManager.get().isVertifySendMsgOpDisable()) {
                Map<String, Object> resultObj = (Map<String, Object>) result.get("result");
                if (resultObj != null) {
                    messageInfo.content = ECKSafe.stringForMapKey(resultObj, "content");
                }
            }
        }
        if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
            if (SwitchManager.get().isVertifySendMsgOpDisable()) {
                ECKDBManager.getInstance().getMessageDB().insertMessageV1(channelInfo, messageInfo);
            } else {
                ECKDBManager.getInstance().getMessageDB().updateMessageV1(channelInfo, messageInfo);
            }
        } else {
            ECKDBManager.getInstance().getMessageDB().updateMessageV1(channelInfo, messageInfo);
        }
        notifyListenerSendMessageSuccess(messageInfo);
        notifyGameMessageSendSuccess(messageInfo);
        if (updateChannel) {
            updateChannelInfoWithLatestMessageInfoV1(messageInfo, false);
        }
    }

    private void handleMessageAfterSendFailedV1(MessageInfo messageInfo, boolean updateChannel) {
        messageInfo.setStatus(2);
        ECKDBManager.getInstance().getMessageDB().updateMessageV1(channelInfo, messageInfo);
        notifyListenerSendMessageSuccess(messageInfo);
        if (updateChannel) {
            updateChannelInfoWithLatestMessageInfoV1(messageInfo, false);
        }
    }

    private void vertifySendMsgV1(MessageInfo messageInfo, Map<String, Object> result) {
        if (result != null && result.containsKey("result")) {
            HashMap obj = (HashMap) result.get("result");
            if (obj != null) {
                if (obj.containsKey("errorCode")) {
                    if (((int) obj.get("errorCode")) == 100001) {
                        // 当检测到发言被禁时，弹出tips
                        long banEndServerTimeMs = ECKSafe.longForMapKey(obj, "banEndUnixTime");
                        String errorMessage = ECKSafe.stringForMapKey(obj, "errorMessage");
                        if (!TextUtils.isEmpty(errorMessage) && banEndServerTimeMs > 0) {
                            ToastUtil.showShortToastCenter(LanguageManager.getLangKey(errorMessage, DateUtil.getTime(banEndServerTimeMs)));
                        } else {
                            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("105513"));
                        }
                    } else {
                        String errorMessage = ECKSafe.stringForMapKey(obj, "errorMessage");
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtil.showShortToastCenter(LanguageManager.getLangKey(errorMessage));
                        }
                    }
                } else {
                    handleMessageAfterSendSuccessV1(messageInfo, result, true);
                }
            }
        }
    }

    private void vertifySendMsg(MessageInfo messageInfo, Map<String, Object> result) {
        if (result != null && result.containsKey("result")) {
            HashMap obj = (HashMap) result.get("result");
            if (obj != null) {
                if (obj.containsKey("errorCode")) {
                    if (((int) obj.get("errorCode")) == 100001) {
                        // 当检测到发言被禁时，弹出tips
                        long banEndServerTimeMs = ECKSafe.longForMapKey(obj, "banEndUnixTime");
                        String errorMessage = ECKSafe.stringForMapKey(obj, "errorMessage");
                        if (!TextUtils.isEmpty(errorMessage) && banEndServerTimeMs > 0) {
                            ToastUtil.showShortToastCenter(LanguageManager.getLangKey(errorMessage, DateUtil.getTime(banEndServerTimeMs)));
                        } else {
                            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("105513"));
                        }
                    } else {
                        String errorMessage = ECKSafe.stringForMapKey(obj, "errorMessage");
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtil.showShortToastCenter(LanguageManager.getLangKey(errorMessage));
                        }
                    }
                } else {
                    handleMessageAfterSendSuccess(messageInfo, result, true);
                }
            }
        }
    }


    public void recallMessage(RecallMessage recallMessage) {
        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("chat.sdkRecallMessage", sendTime, recallMessage, new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "recallMessage-serverData:" + serverData.toString());
                }
            }
        });
    }

    public void resendMessage(IMessage messageItem) {
        if (!(messageItem.getMessage() instanceof MessageInfo)) {
            return;
        }

        MessageInfo messageInfo = (MessageInfo) messageItem.getMessage();
        messageInfo.setDataVersion(1);
        messageInfo.setSenderServerId(UserManager.getInstance().getCurrentUserServerId());
        MessageInfoHelper.setMessageExtraInfo(messageInfo);


        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText localMessageUuid:" + messageInfo.getLocalUUID() + ", sendLocalTime: " + messageInfo.getSendLocalTime() + ", serverTime: " + messageInfo.getServerTime());
        }


        if (InputView.sendMsgLimit(messageInfo.getContent(), channelInfo.getChannelType(), lastSendTime)) {
            if (messageInfo.getShowType() == 5) {
                FileTransferListener uploadListener = messageInfo.getUploadListener();
                if (uploadListener != null) {
                    uploadListener.onTransferError(null, null);
                }
            }
            messageInfo.setStatus(2);
            notifyListenerSendMessageSuccess(messageInfo);
            return;
        } else {
            notifyListenerSendMessageSuccess(messageInfo);
        }
        lastSendTime = System.currentTimeMillis() / 1000;
        MessageInfoExtra extra = messageInfo.getAppExtra();
        if (messageInfo.getShowType() == 4) {
            if (extra == null || TextUtils.isEmpty(extra.getMediaUrl())) {
                String fileMd5 = EncryptHelper.calculateMD5(new File(messageInfo.getLocalFilePath()));
                uploadVoice(messageInfo.getLocalFilePath(), fileMd5, messageInfo);
            }
        } else if (messageInfo.getShowType() == 5 && (extra == null || extra.getPhotoInfo() == null || TextUtils.isEmpty(extra.getPhotoInfo().getPhotoThumbUrl()) || TextUtils.isEmpty(extra.getPhotoInfo().getPhotoUrl()))) {
            compressPicture(Uri.parse(messageInfo.getLocalFilePath()), messageInfo);
        } else {
            long sendTime = TimeManager.getInstance().getCurrentTimeMS();
            ChatTransportManager.getInstance().sendChatMessage("chat.send", sendTime, messageInfo, new ChatTransportObserverImpl() {
                @Override
                public void onReceiveServerData(Map<String, Object> serverData) {
                    handleMessageAfterSendSuccess(messageInfo, serverData, false);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    super.onError(errCode, errMsg);
                    handleMessageAfterSendFailed(messageInfo, false);
                }
            });
        }
    }

    public void sendGameMessage(String content, int gameType, MessageInfoExtra messageInfoExtra, int needTranslate, JSONObject randomUserInfo) {
        if (TextUtils.isEmpty(content)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "消息不能为空！！！");
            }
            return;
        }

        MessageInfo messageInfo = MessageInfoHelper.createGameMessage(channelInfo.getChannelId(), channelInfo.getRoomId(), channelInfo.getChannelType(), content, gameType, messageInfoExtra, needTranslate, randomUserInfo);

        if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
            if (!SwitchManager.get().isVertifySendMsgOpDisable()) {
                handleMessageBeforeSend(messageInfo);
            }
        } else {
            handleMessageBeforeSend(messageInfo);
        }

        long sendTime = TimeManager.getInstance().getCurrentTimeMS();

        //发送聊天消息
        ChatTransportManager.getInstance().sendChatMessage("chat.send", sendTime, messageInfo, new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
                    if (SwitchManager.get().isVertifySendMsgOpDisable()) {
                        vertifySendMsg(messageInfo, serverData);
                    } else {
                        handleMessageAfterSendSuccess(messageInfo, serverData, true);
                    }
                } else {
                    handleMessageAfterSendSuccess(messageInfo, serverData, true);
                }

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "游戏调用发消息接口回调:" + serverData);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
                handleMessageAfterSendFailed(messageInfo, true);
            }
        });
        //发送简化消息dot
        ChatApiManager.getInstance().getDot().sendMessageDot(channelInfo, messageInfo);
    }

    public void handleServerPushMessages(List<MessageInfo> messageInfos) {
        if (SwitchManager.get().isUpdateMessageOpEnable()) {
            DBUpdate.insertOrUpdateMessages(channelInfo, messageInfos, UserManager.getInstance().getCurrentUserId());
        } else {
            ECKDBManager.getInstance().getMessageDB().insertMessageList(channelInfo, messageInfos);
        }
        updateWithLatestMessages(messageInfos);
    }

    public void updateWithLatestMessages(List<MessageInfo> latestMessageDatas) {
        if (channelInfo == null) {
            return;
        }

        List<MessageInfo> lastMessageDatas = new ArrayList<MessageInfo>();
        for (MessageInfo latestMessageData : latestMessageDatas) {
            if (latestMessageData == null) {
                continue;
            }

            if (!channelInfo.containMessage(latestMessageData)) {
                //跳过已注销用户发送的消息
                if (SwitchManager.get().isUserDestroyEnable()) {
                    if (!TextUtils.isEmpty(latestMessageData.getSenderUserId())) {
                        UserInfo user = UserManager.getInstance().getUser(latestMessageData.getSenderUserId());
                        if (user.isDestrayed()) {
                            continue;
                        }
                    }
                }

                if (!SwitchManager.get().isRecallMessageBugEnable()) {
                    lastMessageDatas.add(latestMessageData);
                }
            } else if (SwitchManager.get().isUpdateMessageOpEnable() && channelInfo != null && MessageInfoHelper.isSelfMessage(latestMessageData)) {
                channelInfo.updateMessageState(latestMessageData, 3);
            }
            if (SwitchManager.get().isRecallMessageBugEnable()) {
                lastMessageDatas.add(latestMessageData);
            }
        }
        channelInfo.addMessages(lastMessageDatas);

        if (lastMessageDatas.isEmpty() == false) {
            List<MessageInfo> messageInfos = channelInfo.getMessageList();
            MessageInfo messageInfo = messageInfos.get(messageInfos.size() - 1);
            if (messageInfo == null) {
                if (messageInfos.size() > 1) {
                    messageInfo = messageInfos.get(1);
                }
            }
            if (messageInfo != null) {
                channelInfo.setLastMessageTime(messageInfo.getServerTime());
            }
            ECKDBManager.getInstance().getChannelDB().updateChannel(channelInfo);
        }
    }

    public void handleServerPushMessageInfo(MessageInfo messageInfo) {
        ECKDBManager.getInstance().getMessageDB().insertMessage(channelInfo, messageInfo);
        updateWithLatestMessageInfo(messageInfo, true);
        notifyListenerReceiveMessage(messageInfo);
        if (SwitchManager.get().isRedPackageEnable()) {
            if (messageInfo != null && messageInfo.getShowType() == 9) {
                //红包更新回调处理
                RedPackageDispatcherManager.getInstance().notifyListenerReceiveMessage(messageInfo);

                //红包消息插入红包数据表
                if (SwitchManager.get().isSupportTapUpdateRedPackageMessageDB()) {
                    ECKDBManager.getInstance().getRedPackageMessageDB().insertRedPackage(channelInfo, messageInfo);
                }

            }
        }

        if (SwitchManager.get().isLuckyCardEnable()) {
            if (messageInfo != null && messageInfo.getShowType() == 10) {
                if (SwitchManager.get().isSupportTapUpdateLuckyCardMessageDB()) {
                    ECKDBManager.getInstance().getLuckyCardMessageDB().insertLuckyCard(channelInfo, messageInfo);
                }

            }
        }

        if (SwitchManager.get().isWitchCardEnable()) {
            if (messageInfo != null && messageInfo.getShowType() == 11) {
                if (SwitchManager.get().isSupportTapUpdateLuckyCardMessageDB()) {
                    ECKDBManager.getInstance().getLuckyCardMessageDB().insertLuckyCard(channelInfo, messageInfo);
                }

            }
        }

    }

    public void handleServerPushMessageInfoV1(MessageInfo messageInfo) {
        handleUpdateUserInfo(messageInfo);
        ECKDBManager.getInstance().getMessageDB().insertMessageV1(channelInfo, messageInfo);
        updateChannelInfoWithLatestMessageInfoV1(messageInfo, true);
        notifyListenerReceiveMessage(messageInfo);
        if (SwitchManager.get().isRedPackageEnable()) {
            if (messageInfo != null && messageInfo.getShowType() == 9) {
                //红包更新回调处理
                RedPackageDispatcherManager.getInstance().notifyListenerReceiveMessage(messageInfo);

                //红包消息插入红包数据表
                if (SwitchManager.get().isSupportTapUpdateRedPackageMessageDB()) {
                    ECKDBManager.getInstance().getRedPackageMessageDB().insertRedPackage(channelInfo, messageInfo);
                }

            }
        }

        if (SwitchManager.get().isLuckyCardEnable()) {
            if (messageInfo != null && messageInfo.getShowType() == 10) {
                if (SwitchManager.get().isSupportTapUpdateLuckyCardMessageDB()) {
                    ECKDBManager.getInstance().getLuckyCardMessageDB().insertLuckyCard(channelInfo, messageInfo);
                }

            }
        }

        if (SwitchManager.get().isWitchCardEnable()) {
            if (messageInfo != null && messageInfo.getShowType() == 11) {
                if (SwitchManager.get().isSupportTapUpdateLuckyCardMessageDB()) {
                    ECKDBManager.getInstance().getLuckyCardMessageDB().insertLuckyCard(channelInfo, messageInfo);
                }

            }
        }

    }

    private void handleUpdateUserInfo(MessageInfo messageInfo) {
        UserInfo userInfo = messageInfo.senderInfo;
        if (userInfo != null && userInfo.getUserId() != null && userInfo.getLastUpdateTime() > 0) {
            if (UserManager.getInstance().isSystemUser(userInfo.getUserId())) {
                return;
            }
            UserInfo existedUser = UserManager.getInstance().getUser(userInfo.getUserId());
            if (existedUser == null || existedUser.getLastUpdateTime() < userInfo.getLastUpdateTime()) {
                UserManager.getInstance().insertUsers(Collections.singletonList(messageInfo.senderInfo));
            }
        }
    }

    /**
     * 收到频道历史消息，遍历一下整理到我们特定的列表里面
     */
    public void handlePullFromServerHistoryMessageInfos(ChannelInfo channelInfo, List<MessageInfo> messageInfos) {
        for (int i = 0; i < messageInfos.size(); i++) {
            MessageInfo messageInfo = messageInfos.get(i);
            if (messageInfo == null) {
                continue;
            }

            if (SwitchManager.get().isRedPackageEnable()) {
                if (messageInfo != null && messageInfo.getShowType() == 9) {
                    //红包消息插入红包数据表
                    if (SwitchManager.get().isSupportTapUpdateRedPackageMessageDB()) {
                        ECKDBManager.getInstance().getRedPackageMessageDB().insertRedPackage(channelInfo, messageInfo);
                    }
                }
            }

            if (SwitchManager.get().isLuckyCardEnable()) {
                if (messageInfo != null && messageInfo.getShowType() == 10) {
                    if (SwitchManager.get().isSupportTapUpdateLuckyCardMessageDB()) {
                        ECKDBManager.getInstance().getLuckyCardMessageDB().insertLuckyCard(channelInfo, messageInfo);
                    }
                }
            }

            if (SwitchManager.get().isWitchCardEnable()) {
                if (messageInfo != null && messageInfo.getShowType() == 11) {
                    if (SwitchManager.get().isSupportTapUpdateLuckyCardMessageDB()) {
                        ECKDBManager.getInstance().getLuckyCardMessageDB().insertLuckyCard(channelInfo, messageInfo);
                    }
                }
            }
        }


        if (SwitchManager.get().isFixRedPackageStuckEnable()) {
            //获取拉取聊天记录后的红包状态
            Activity activity = ChatCommonManager.getInstance().getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RedPackageManager.getInstance().updateRedEnvelopeStatus(null);
                    }
                });
            }
        } else {
            //获取拉取聊天记录后的红包状态
            if (!TextUtils.isEmpty(RedPackageManager.getInstance().getRedPackageStatusJson())) {
                Activity activity = ChatCommonManager.getInstance().getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RedPackageManager.getInstance().updateRedEnvelopeStatus(RedPackageManager.getInstance().getRedPackageStatusJson());
                        }
                    });
                }
            }
        }

    }

    private void updateWithLatestMessageInfo(MessageInfo messageInfo, boolean receiveMsg) {
        channelInfo.setLastMessageTime(messageInfo.getServerTime());
        if (SwitchManager.get().isAndroidUserInfoUpdateFixEnable()) {
            if (SwitchManager.get().isUserNameBugFixDisable()) {
                if (messageInfo.senderInfo != null) {
                    if (messageInfo.isRecalled() && messageInfo.senderInfo.getLastUpdateTime() > 0) {
                        UserManager.getInstance().insertUsers(Arrays.asList(messageInfo.senderInfo));
                    }
                }

            }
        } else {
            if (SwitchManager.get().isUserNameBugFixDisable()) {
                if (messageInfo.senderInfo != null) {
                    UserManager.getInstance().insertUsers(Arrays.asList(messageInfo.senderInfo));
                }
            }
        }
        if (receiveMsg && !messageInfo.isSystemMessage() && messageInfo.getSenderUserId() != null && !messageInfo.getSenderUserId().equals(UserManager.getInstance().getCurrentUserId())) {
            Map<String, String> configMap = new HashMap<>();
            if (SwitchManager.get().isUserConfigChannelVisibilityEnable()) {
                boolean mapEmpty = ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility().isEmpty();
                if (!mapEmpty) {
                    String userId = TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId();
                    configMap = LocalConfig.getGameTypeVisibilityConfig(ChatCommonManager.getInstance().getContext(), userId);
                }
            }
            if (configMap.isEmpty() || !"1".equals(String.valueOf(configMap.get(String.valueOf(messageInfo.gameType))))) {
                channelInfo.updateUnreadMessageCount();
            }
        }

        if (receiveMsg && messageInfo.mentioned > 0) {
            if (SwitchManager.get().isMentionFunctionOptimizeEnable()) {
                channelInfo.addEarliestAtMessage(messageInfo);
            } else {
                channelInfo.setEarliestAtMessage(messageInfo);
            }
        }

        channelInfo.addMessage(messageInfo);
        ECKDBManager.getInstance().getChannelDB().updateChannel(channelInfo);
        if (receiveMsg && messageInfo != null) {
            if (!MessageInfoHelper.isMessageGameTypeBlockedByUser(messageInfo, TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId())) {
                ChatApiManager.getInstance().getGameManager().notifyChatTip(messageInfo.getChannelType());
            }
        }
        ChatApiManager.getInstance().getGameManager().notifyGameLastMessage(this, messageInfo);
    }

    private void updateChannelInfoWithLatestMessageInfoV1(MessageInfo messageInfo, boolean updateChannel) {
        boolean update = false;

        if (updateChannel && !messageInfo.isSystemMessage() && messageInfo.getSenderUserId() != null && !messageInfo.getSenderUserId().equals(UserManager.getInstance().getCurrentUserId())) {
            Map<String, String> configMap = new HashMap<>();
            if (SwitchManager.get().isUserConfigChannelVisibilityEnable()) {
                boolean mapEmpty = ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility().isEmpty();
                if (!mapEmpty) {
                    String userId = TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId();
                    configMap = LocalConfig.getGameTypeVisibilityConfig(ChatCommonManager.getInstance().getContext(), userId);
                }
            }
            if (configMap.isEmpty() || !"1".equals(String.valueOf(configMap.get(String.valueOf(messageInfo.gameType))))) {
                channelInfo.updateUnreadMessageCount();
                update = true;
            }


        }

        if (updateChannel && messageInfo.mentioned > 0) {
            channelInfo.addEarliestAtMessage(messageInfo);
        }

        channelInfo.addMessage(messageInfo);

        if (channelInfo.getLastMessageTime() < messageInfo.getServerTime()) {
            channelInfo.setLastMessageTime(messageInfo.getServerTime());
            update = true;
        }
        if (update) {
            ECKDBManager.getInstance().getChannelDB().updateChannel(channelInfo);
        }
        if (updateChannel) {
            if (!MessageInfoHelper.isMessageGameTypeBlockedByUser(messageInfo, TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId())) {
                ChatApiManager.getInstance().getGameManager().notifyChatTip(messageInfo.getChannelType());
            }
        }
        ChatApiManager.getInstance().getGameManager().notifyGameLastMessage(this, messageInfo);
    }

    public void loadHistoryMessage(final long offsetTime, final int limitCount) {
        ECKDBManager.getInstance().getMessageDB().asyncQueryMessageListByTime(channelInfo, offsetTime, limitCount).observeOn(Schedulers.io()).subscribe(new Consumer<List<MessageInfo>>() {
            @Override
            public void accept(List<MessageInfo> messageInfos) {
                List<MessageInfo> messageInfoList = new ArrayList<>();
                List<String> senderIdList = null;
                if (!SwitchManager.get().isLoadingSlowlyBugFixEnable()) {
                    senderIdList = new ArrayList<>();
                }

                for (MessageInfo messageInfo : messageInfos) {
                    if (!channelInfo.containMessage(messageInfo)) {
                        messageInfoList.add(messageInfo);
                        if (!SwitchManager.get().isLoadingSlowlyBugFixEnable()) {
                            if (UserManager.getInstance().hasUser(messageInfo.getSenderUserId())) {
                                if (TextUtils.isEmpty(messageInfo.getSenderUserId()) == false) {
                                    senderIdList.add(messageInfo.getSenderUserId());
                                }
                            }
                        }
                    }
                }

                if (SwitchManager.get().isLoadingSlowlyBugFixEnable() == false) {
                    List<UserInfo> userInfos = ECKDBManager.getInstance().getUserDB().queryUser(senderIdList);
                    UserManager.getInstance().insertUsers(userInfos, true);
                }

                channelInfo.addMessages(messageInfoList);

                boolean hasMoreMessage = (messageInfos.size() >= limitCount ? true : false);
                channelInfo.setHasMoreMessage(hasMoreMessage);

                if (SwitchManager.get().isMentionFunctionOptimizeEnable()) {
                    channelInfo.updateEarliestAtMessageList();
                } else {
                    channelInfo.updateEarliestAtMessage();
                }
                notifyListenerLoadHistoryMessageFinish(channelInfo.getChannelId(), channelInfo.getChannelType(), hasMoreMessage);
            }
        });
    }

    public static ChannelInfo getChannelInfo(int value, String channelId) {
        ChannelType channelType = ChannelType.fromInt(value);
        ChannelInfoWrapper channelInfoWrapper = null;
        if (ChannelManager.isSpecialChannel(channelType)) {
            channelInfoWrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(channelType);
        } else {
            channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType);
        }
        if (channelInfoWrapper != null) {
            return channelInfoWrapper.channelInfo;
        }
        return null;
    }

    public boolean isChannelNotifyLastMsgEnable() { // 用来判断频道是否支持在外部展示最新的消息
        try {
            List<Integer> newMessageChannels = ChatApiManager.getInstance().getConfigManager().getConfig().getNewMessageChannel();
            if (newMessageChannels == null || newMessageChannels.size() == 0) {
                return false;
            }
            return newMessageChannels.contains(channelInfo.getChannelType().value()) && !isChannelBlockedByUser();
        } catch (Exception e) {
            return true;
        }
    }

    public boolean isChannelBlockedByUser() { // 判断某个频道是否是被屏蔽的
        Map<String, String> configMap = new HashMap<>();
        if (SwitchManager.get().isUserConfigChannelVisibilityEnable()) {
            boolean mapEmpty = ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility().isEmpty();
            if (!mapEmpty) {
                configMap = LocalConfig.getChannelVisibilityConfig(ChatCommonManager.getInstance().getContext(), UserManager.getInstance().getCurrentUserId());
            }
        }
        return !configMap.isEmpty() && "1".equals(configMap.get(String.valueOf(channelInfo.getChannelType().value())));
    }

    public void markAsRead(ChannelInfo channel) {
        if (channel != null) {
            channel.markAsRead();
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    ChatApiManager.getInstance().getChannelOp().markAsRead(channel.getChannelId(), channel.getChannelType());
                    emitter.onSuccess(true);
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "markAsRead result:" + result);
                    }
                }
            });
        }
    }

    public void sendVoice(String voicefilePath, int voiceDuration) {
        try {
            if (!checkFile(voicefilePath)) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "Check send file failed!!!");
                }
                return;
            }
            String fileMd5 = EncryptHelper.calculateMD5(new File(voicefilePath));
            ChannelType channelType = channelInfo.getChannelType();
            MessageInfo messageInfo = MessageInfoHelper.createVoiceMessage(channelInfo.getChannelId(), channelInfo.getRoomId(), channelType, "[" + LanguageManager.getLangKey("132156") + "]", voicefilePath, fileMd5, voiceDuration);

            if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
                if (!SwitchManager.get().isVertifySendMsgOpDisable()) {
                    handleMessageBeforeSend(messageInfo);
                }
            } else {
                handleMessageBeforeSend(messageInfo);
            }

            uploadVoice(voicefilePath, fileMd5, messageInfo);
            //发送简化消息dot
            ChatApiManager.getInstance().getDot().sendMessageDot(channelInfo, messageInfo);
        } catch (Exception e) {
            SDKLog.e(TAG, "sendVoice err:");
        }
    }

    private void uploadVoice(String voicefilePath, String fileMd5, final MessageInfo msgItem) {
        ChatApiManager.getInstance().getFileTransfer().uploadVoice(voicefilePath, fileMd5, msgItem.getLocalUUID(), new FileTransferAdapter() {
            @Override
            public void onTransferComplete(String message, String extra) {
                SDKLog.d(TAG, "onUploadComplete fileUrl:" + message + ", extra:" + extra);
                if (TextUtils.isEmpty(message) || !message.startsWith("http")) {
                    return;
                }
                msgItem.setMediaUrl(message);

                MessageInfoExtra messageInfoExtra = msgItem.getAppExtra();
                if (messageInfoExtra == null) {
                    messageInfoExtra = new MessageInfoExtra();
                }
                messageInfoExtra.setDuration(msgItem.getDuration());
                messageInfoExtra.setFileMd5(msgItem.getFileMd5());
                messageInfoExtra.setMediaUrl(msgItem.getMediaUrl());
                msgItem.setAppExtra(messageInfoExtra);
                sendMessage(msgItem);

            }

            @Override
            public void onTransferError(String message, String extra) {
                SDKLog.d(TAG, "onUploadError message:" + message + ", extra:" + extra);
                msgItem.setStatus(2);
                ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, msgItem);
                if (SwitchManager.get().isShowToastDisable()) {
                    ChatSDKManager.showToast(LanguageManager.getLangKey("105501"));
                }
            }
        });
    }

    public void sendPicture(final Uri photoUri, int picWidth, int picHeight) {
        File sendfile = CropUtil.getFromMediaUri(ChatCommonManager.getInstance().getContext(), ChatCommonManager.getInstance().getContext().getContentResolver(), photoUri);
        String sendFilePath = null;
        if (sendfile != null) {
            sendFilePath = sendfile.getAbsolutePath();
        }
        if (!checkFile(sendFilePath)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "Check send file failed!!!");
            }
            DotParam dotParam = new DotParam(6, "ChannelInfoWrapper", "Check send file failed!!!", null);
            ChatCommonManager.getInstance().getDot().dot(dotParam);
            return;
        }
        ChannelType channelType = channelInfo.getChannelType();
        final MessageInfo msgItem = MessageInfoHelper.createImageMessage(channelInfo.getChannelId(), channelInfo.getRoomId(), channelType, "[" + LanguageManager.getLangKey("132157") + "]", photoUri, picWidth, picHeight);
        if (!SwitchManager.get().isFixSendPicBeforeDialogBugEnable()) {
            if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
                if (!SwitchManager.get().isVertifySendMsgOpDisable()) {
                    handleMessageBeforeSend(msgItem);
                }
            } else {
                handleMessageBeforeSend(msgItem);
            }
        }


        compressPicture(photoUri, msgItem);
        //发送简化消息dot
        ChatApiManager.getInstance().getDot().sendMessageDot(channelInfo, msgItem);
    }

    private void compressPicture(final Uri photoUri, final MessageInfo msgItem) {
        final FileTransferListener uploadListener = msgItem.getUploadListener();
        if (uploadListener != null) {
            uploadListener.onTransferProgress(100, 0);
        }
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
                final String photoPath = BitmapUtils.compressFile(photoUri, ChatCommonManager.getInstance().getContext().getContentResolver(), 500);
                final String photoThumbPath = BitmapUtils.getImageThumbnail(photoUri, ChatCommonManager.getInstance().getContext().getContentResolver(), 270, 270);
                if (TextUtils.isEmpty(photoPath) || TextUtils.isEmpty(photoThumbPath)) {
                    e.onNext(new ArrayList<String>());
                } else {
                    final List<String> filePath = new ArrayList<>();
                    filePath.add(photoPath);
                    filePath.add(photoThumbPath);

                    MessageInfoExtra messageInfoExtra = msgItem.getAppExtra();
                    if (messageInfoExtra == null) {
                        messageInfoExtra = new MessageInfoExtra();
                    }
                    PhotoInfo photoInfo = messageInfoExtra.getPhotoInfo();
                    if (photoInfo == null) {
                        photoInfo = new PhotoInfo();
                    }
                    BitmapFactory.Options options = CropUtil.getPictureOptions(photoPath);
                    photoInfo.setPhotoWidth(options.outWidth);
                    photoInfo.setPhotoHeight(options.outHeight);
                    messageInfoExtra.setPhotoInfo(photoInfo);
                    msgItem.setAppExtra(messageInfoExtra);
                    e.onNext(filePath);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(final List<String> filePathList) throws Exception {
                if (filePathList == null) {
                    return;
                }
                if (SwitchManager.get().isSendImgConfigEnable()) {
                    if (filePathList != null && filePathList.size() == 2) {
                        final String picturePath = filePathList.get(0);
                        String msg = LanguageManager.getLangKey("105506");
                        String positiveBtnText = LanguageManager.getLangKey("confirm");
                        String negativeBtnText = LanguageManager.getLangKey("cancel_btn_label");
                        final SendImageDialog dialog = new SendImageDialog(ChatCommonManager.getInstance().getActivity());
                        dialog.setPositive(positiveBtnText)
                                .setNegative(negativeBtnText)
                                .setDialogType(4)
                                .setDialogContent(msg)
                                .setImgUrl(picturePath)
                                .setOnButtonClickListener(new SendImageDialog.OnButtonClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        dialog.dismiss();
                                        handleMessageBeforeSend(msgItem);
                                        uploadPicture(msgItem, filePathList, 0);
                                    }

                                    @Override
                                    public void onNegtiveClick() {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } else {
                    uploadPicture(msgItem, filePathList, 0);
                }

            }
        });
    }

    private void uploadPicture(final MessageInfo msgItem, final List<String> filePathList, final int index) {
        if (filePathList == null) {
            return;
        }
        if (filePathList != null && filePathList.size() == 2) {
            if (index >= 2) {
                return;
            }
            final String filePath = filePathList.get(index);
            String fileMd5 = EncryptHelper.calculateMD5(new File(filePath));
            final FileTransferListener uploadListener = msgItem.getUploadListener();
            if (index == 0 && uploadListener != null) {
                uploadListener.onTransferProgress(100, 0);
            }
            ChatApiManager.getInstance().getFileTransfer().uploadImage(filePath, fileMd5, msgItem.getLocalUUID(), index == 1 ? true : false, new FileTransferAdapter() {
                @Override
                public void onTransferComplete(String message, String extra) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onUploadComplete fileUrl:" + message + ", extra:" + extra);
                    }
                    if (TextUtils.isEmpty(message) || !message.startsWith("http")) {
                        onUploadPicError(msgItem, message, extra);
                        return;
                    }

                    msgItem.setMediaUrl(message);

                    MessageInfoExtra messageInfoExtra = msgItem.getAppExtra();
                    if (messageInfoExtra == null) {
                        messageInfoExtra = new MessageInfoExtra();
                    }
                    PhotoInfo photoInfo = messageInfoExtra.getPhotoInfo();
                    if (photoInfo == null) {
                        photoInfo = new PhotoInfo();
                    }
                    if (index == 0) {
                        photoInfo.setPhotoUrl(message);
                    } else {
                        photoInfo.setPhotoThumbUrl(message);
                    }
                    messageInfoExtra.setPhotoInfo(photoInfo);
                    msgItem.setAppExtra(messageInfoExtra);

                    if (index == 0) {
                        if (uploadListener != null) {
                            uploadListener.onTransferProgress(100, 70);
                            msgItem.setCurrentPicUploadProgress(70);
                        }
                        uploadPicture(msgItem, filePathList, 1);
                    } else {
                        if (uploadListener != null) {
                            uploadListener.onTransferProgress(100, 90);
                            msgItem.setCurrentPicUploadProgress(90);
                        }
                        sendMessage(msgItem);
                    }
                }

                @Override
                public void onTransferError(String message, String extra) {
                    onUploadPicError(msgItem, message, extra);
                }

                @Override
                public void onTransferProgress(long totalLength, long currentLength) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onTransferProgress totalLength:" + totalLength + ", mCurrentLength:" + currentLength);
                    }
                    FileTransferListener uploadListener = msgItem.getUploadListener();
                    if (uploadListener != null) {
                        long progress;
                        if (index == 0) {
                            progress = (long) (70.0f * currentLength / totalLength);
                            uploadListener.onTransferProgress(100, progress);
                        } else {
                            progress = 70 + (long) (20.0f * currentLength / totalLength);
                            uploadListener.onTransferProgress(100, progress);
                        }
                        msgItem.setCurrentPicUploadProgress(progress);
                    }
                }
            });
        }
    }

    private void onUploadPicError(MessageInfo msgItem, String message, String extra) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onUploadError message:" + message + ", extra:" + extra);
        }
        msgItem.setStatus(2);
        if ("image is not safe".equals(message)) {
            msgItem.sendErrorCode = 1000000;
        }
        ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, msgItem);
        FileTransferListener uploadListener = msgItem.getUploadListener();
        if (uploadListener != null) {
            uploadListener.onTransferError(message, null);
            updateWithLatestMessageInfo(msgItem, false);
            notifyListenerSendMessageSuccess(msgItem);
        }
        if (SwitchManager.get().isShowToastDisable()) {
            ChatSDKManager.showToast(LanguageManager.getLangKey("105501"));
        }
    }

    private void handleMessageBeforeSend(MessageInfo messageInfo) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleMessageBeforeSend channelType:" + channelInfo.getChannelType() + ", channelId: " + channelInfo.getChannelId());
        }
        MessageInfo latestMessage = channelInfo.getLastMessage();
        //防止消息错乱，serverTime都设置成比上一条消息大1的数值
        if (latestMessage != null) {
            messageInfo.setServerTime(latestMessage.getServerTime() + 1);
        } else {
            messageInfo.setServerTime(TimeManager.getInstance().getCurrentTimeMS());
        }
        messageInfo.setStatus(2);
        ECKDBManager.getInstance().getMessageDB().insertMessage(channelInfo, messageInfo);
        messageInfo.setStatus(1);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText localMessageUuid:" + messageInfo.getLocalUUID() + ", sendLocalTime: " + messageInfo.getSendLocalTime() + ", serverTime: " + messageInfo.getServerTime());
        }
        // 更新最后消息
        updateWithLatestMessageInfo(messageInfo, false);
        // 通知UI展示消息
        notifyListenerSendMessageSuccess(messageInfo);
    }

    private void handleMessageAfterSendSuccess(MessageInfo messageInfo, Map<String, Object> result, boolean updateChannel) {
        messageInfo.updateAfterSendSuccess(result);
        if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
            if (SwitchManager.get().isVertifySendMsgOpDisable()) {
                Map<String, Object> resultObj = (Map<String, Object>) result.get("result");
                if (resultObj != null) {
                    messageInfo.content = ECKSafe.stringForMapKey(resultObj, "content");
                }
            }
        }
        if (updateChannel) {
            updateWithLatestMessageInfo(messageInfo, false);
        }
        if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
            if (SwitchManager.get().isVertifySendMsgOpDisable()) {
                ECKDBManager.getInstance().getMessageDB().insertMessage(channelInfo, messageInfo);
            } else {
                ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, messageInfo);
            }
        } else {
            ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, messageInfo);
        }
        notifyListenerSendMessageSuccess(messageInfo);
        notifyGameMessageSendSuccess(messageInfo);
    }

    private void notifyGameMessageSendSuccess(MessageInfo messageInfo) {
        List<Integer> newMsgGameTypes = ChatApiManager.getInstance().getConfigManager().getConfig().getNewMessageGameType();
        messageInfo.getGameType();
        if (messageInfo != null && newMsgGameTypes.contains(messageInfo.getGameType())) {
            if (SwitchManager.get().isOnlyNotifySelfMsgSuccessEnable()) {
                //只有自己发的消息才通知游戏层消息发送成功
                if (MessageInfoHelper.isSelfMessage(messageInfo)) {
                    ChatApiManager.getInstance().getGameManager().notifyGameMessageSendSuccess(null, messageInfo);
                }
            } else if (SwitchManager.get().isNotifyGameMsgSendSuccessEnable()) {
                ChatApiManager.getInstance().getGameManager().notifyGameMessageSendSuccess(null, messageInfo);
            }
        }
    }

    private void handleMessageAfterSendFailed(MessageInfo messageInfo, boolean updateChannel) {
        messageInfo.setStatus(2);
        if (updateChannel) {
            updateWithLatestMessageInfo(messageInfo, false);
        }
        ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, messageInfo);
        notifyListenerSendMessageSuccess(messageInfo);
    }

    public static ChannelInfoWrapper createChannel(final String channelId, final ChannelType channelType) {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChannelType(channelType);
        channelInfo.setChannelId(channelId);
        channelInfo.setRoomId(ChannelHelper.getRoomId(channelType, channelId));
        channelInfo.setLastMessageTime(TimeManager.getInstance().getCurrentTimeMS());
        ECKDBManager.getInstance().getChannelDB().asyncInsertChannel(channelInfo).observeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "insert Channel channelId: " + channelId + ", channelType: " + String.valueOf(channelType));
                }
            }
        });
        return new ChannelInfoWrapper(channelInfo);
    }

    private boolean checkFile(String sendFilePath) {
        if (TextUtils.isEmpty(sendFilePath)) {
            return false;
        }
        File file = new File(sendFilePath);
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        return true;
    }

    private void sendMessage(final MessageInfo messageInfo) {
        final FileTransferListener uploadListener = messageInfo.getUploadListener();

        long sendTime = TimeManager.getInstance().getCurrentTimeMS();

        //发送聊天消息
        ChatTransportManager.getInstance().sendChatMessage("chat.send", sendTime, messageInfo, new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                handleMessageAfterSendSuccess(messageInfo, serverData, true);
                if (uploadListener != null) {
                    messageInfo.setCurrentPicUploadProgress(100);
                    uploadListener.onTransferComplete(null, null);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
                handleMessageAfterSendFailed(messageInfo, true);
            }
        });
        //发送简化消息dot
        ChatApiManager.getInstance().getDot().sendMessageDot(channelInfo, messageInfo);
    }
}
