package com.cyvalia.manager.model;

/**
 * 游戏通过 setGameConfig 下发的聊天配置（按 JSON 解析后保存）
 */
public class ChatGameConfig {
}
