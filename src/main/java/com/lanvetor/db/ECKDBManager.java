/*
 * Singleton that groups DBManager calls by table: messages, channels, users, red packets and lucky
 * cards. Each group forwards to DBManager.getInstance(), looked up at call time, and swaps
 * arguments to DBManager's message-then-channel order. Plain methods run on the calling thread.
 * Async methods wrap the call in Single.fromCallable, so nothing runs until subscription, on
 * whatever scheduler the subscriber picks, and a thrown exception arrives as onError.
 */
package com.lanvetor.db;

import android.content.Context;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.LuckyCardInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * 按表分组的数据库入口，转给 DBManager（参数顺序为 频道, 消息）。async* 返回的 Single 在订阅时读写数据库
 */
public class ECKDBManager {
    /**
     * Created eagerly with the class, along with the five stateless groups below.
     */
    private static final ECKDBManager INSTANCE = new ECKDBManager();
    private final MessageDB messageDB = new MessageDB();
    private final ChannelDB channelDB = new ChannelDB();
    private final UserDB userDB = new UserDB();
    private final RedPackageMessageDB redPackageMessageDB = new RedPackageMessageDB();
    private final LuckyCardMessageDB luckyCardMessageDB = new LuckyCardMessageDB();

    public static ECKDBManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call rather than cached in a field.
     */
    private static DBManager db() {
        return DBManager.getInstance();
    }

    /**
     * 打开当前用户的数据库（当前用户必须已设置）
     */
    public void initDB(Context context) {
        db().initDB(context);
    }

    public void closeDB() {
        db().closeDB();
    }

    public MessageDB getMessageDB() {
        return messageDB;
    }

    public ChannelDB getChannelDB() {
        return channelDB;
    }

    public UserDB getUserDB() {
        return userDB;
    }

    public RedPackageMessageDB getRedPackageMessageDB() {
        return redPackageMessageDB;
    }

    public LuckyCardMessageDB getLuckyCardMessageDB() {
        return luckyCardMessageDB;
    }

    public static class MessageDB {
        /**
         * Channel comes first here but second in DBManager's signature.
         */
        public void insertMessage(ChannelInfo channelInfo, MessageInfo messageInfo) {
            db().insertMessage(messageInfo, channelInfo);
        }

        public void insertMessageV1(ChannelInfo channelInfo, MessageInfo messageInfo) {
            db().insertMessageV1(messageInfo, channelInfo);
        }

        public void updateMessage(ChannelInfo channelInfo, MessageInfo messageInfo) {
            db().updateMessage(messageInfo, channelInfo);
        }

        public void updateMessageV1(ChannelInfo channelInfo, MessageInfo messageInfo) {
            db().updateMessageV1(messageInfo, channelInfo);
        }

        public void insertMessageList(ChannelInfo channelInfo, List<MessageInfo> messageInfos) {
            // The list is copied to an array; an empty list passes an empty array, and a null list
            // throws NullPointerException.
            db().insertMessages(messageInfos.toArray(new MessageInfo[0]), channelInfo);
        }

        /**
         * status is passed through unchanged; DBUpdate uses 3 to look up the user's own messages
         * and 0 for others.
         */
        public MessageInfo getMessage(ChannelInfo channelInfo, String serverUuid, String localUuid, int status) {
            return db().getMessage(channelInfo, serverUuid, localUuid, status);
        }

        public Single<List<MessageInfo>> asyncQueryMessageListByTime(final ChannelInfo channelInfo, final long time, final int limit) {
            return Single.fromCallable(new Callable<List<MessageInfo>>() {
                @Override
                public List<MessageInfo> call() {
                    // Each subscription runs the query again; the fourth DBManager argument is
                    // always null.
                    return db().queryMsgByTime(channelInfo, time, limit, null);
                }
            });
        }
    }

    public static class ChannelDB {
        public void updateChannel(ChannelInfo channelInfo) {
            db().updateChannel(channelInfo);
        }

        public Single<Boolean> asyncInsertChannel(final ChannelInfo channelInfo) {
            return Single.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    db().insertChannel(channelInfo);
                    // Emits true once insertChannel returns; a thrown exception is delivered as
                    // onError instead.
                    return true;
                }
            });
        }

        public Single<Integer> asyncGetUserCount() {
            return Single.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() {
                    // getUserCount must return non-null, since Single.fromCallable turns a null
                    // result into an error.
                    return db().getUserCount();
                }
            });
        }
    }

    public static class UserDB {
        public UserInfo queryUser(String userId) {
            return db().getUser(userId);
        }

        /**
         * Batch overload that resolves a list of ids in a single DBManager call.
         */
        public List<UserInfo> queryUser(List<String> userIds) {
            return db().getUser(userIds);
        }

        public Single<Boolean> asyncUpdateOrInsertUser(final UserInfo userInfo) {
            return Single.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    db().updateOrInsertUser(userInfo);
                    // Same pattern: true after the write, errors through onError.
                    return true;
                }
            });
        }
    }

    public static class RedPackageMessageDB {
        public void insertRedPackage(ChannelInfo channelInfo, MessageInfo messageInfo) {
            // Red-packet and lucky-card inserts also reorder arguments to message-then-channel.
            db().insertRedPackageMessage(messageInfo, channelInfo);
        }
    }

    public static class LuckyCardMessageDB {
        public void insertLuckyCard(ChannelInfo channelInfo, MessageInfo messageInfo) {
            db().insertLuckyCardMessage(messageInfo, channelInfo);
        }

        public List<String> getAllNotFinishedLuckyCardInfosIds() {
            return db().getAllNotFinishedLuckyCardInfosIds();
        }

        public LuckyCardInfo getLuckCardInfo(String gameEventId) {
            return db().getLuckyCardInfo(gameEventId);
        }
    }
}
