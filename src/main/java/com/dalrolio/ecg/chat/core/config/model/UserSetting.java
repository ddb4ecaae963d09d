/*
 * Groups two maps of SettingInfo in public fields with no initializer, so either is null until
 * assigned.
 */
package com.dalrolio.ecg.chat.core.config.model;

import java.util.Map;

/**
 * 用户设置：key 为 频道类型_频道id（私聊为 频道类型_自己id_对方id）
 */
public class UserSetting {
    public Map<String, ChatConfig.SettingInfo> topChannel;
    public Map<String, ChatConfig.SettingInfo> noDisturb;
}
