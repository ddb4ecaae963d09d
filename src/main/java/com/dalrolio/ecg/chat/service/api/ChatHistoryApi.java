/*
 * Both queryHistoryMessage overloads take the same parameters, one with an added domain. The batch
 * call takes a base URL instead, and the offline kick call takes no arguments.
 */
package com.dalrolio.ecg.chat.service.api;

import com.dalrolio.ecg.chat.service.model.BatchHistoryMsgRequestParam;
import com.dalrolio.ecg.chat.service.model.HistoryParam;

import io.reactivex.Single;

/**
 * 从服务器拉历史消息和离线消息，结果写入本地后返回是否成功
 */
public interface ChatHistoryApi {
    Single<Boolean> queryHistoryMessage(HistoryParam param);

    Single<Boolean> queryHistoryMessage(HistoryParam param, String domain);

    Single<Boolean> batchQueryHistoryMessage(BatchHistoryMsgRequestParam param, String baseUrl);

    Single<Boolean> requestOfflineKickMessage();
}
