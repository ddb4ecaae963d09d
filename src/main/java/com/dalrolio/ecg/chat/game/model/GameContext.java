/*
 * Holds the chat features the game allows. One Config instance is created with the context and
 * returned by every getConfig call, and red packets and group chat both start enabled until a
 * setter turns them off.
 */
package com.dalrolio.ecg.chat.game.model;

/**
 * 游戏侧的聊天能力配置
 */
public class GameContext {
    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private boolean redPackageEnable = true;
        private boolean canGroupChat = true;

        public boolean isRedPackageEnable() {
            return redPackageEnable;
        }

        public void setRedPackageEnable(boolean redPackageEnable) {
            this.redPackageEnable = redPackageEnable;
        }

        public boolean isCanGroupChat() {
            return canGroupChat;
        }

        public void setCanGroupChat(boolean canGroupChat) {
            this.canGroupChat = canGroupChat;
        }
    }
}
