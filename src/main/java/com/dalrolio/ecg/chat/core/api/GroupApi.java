/*
 * Group request methods all return void, so a caller learns the outcome only through a
 * GroupListener registered here.
 */
package com.dalrolio.ecg.chat.core.api;

import com.dalrolio.ecg.chat.core.listener.GroupListener;

import java.util.List;

/**
 * 群操作请求，结果由服务器以 group_v2.* 推送回来
 */
public interface GroupApi {
    void createGroup(String name, List<String> memberIds);

    void invite(String channelId, List<String> memberIds);

    void kick(String channelId, List<String> memberIds);

    void quit(String channelId);

    void modifyName(String channelId, String name);

    void addGroupListener(GroupListener listener);

    void removeGroupListener(GroupListener listener);
}
