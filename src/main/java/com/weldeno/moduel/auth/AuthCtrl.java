package com.weldeno.moduel.auth;

/**
 * 实名弹窗左侧按钮的配置
 */
public class AuthCtrl {
    /**
     * 左侧按钮文字
     */
    public String btnLeftText;
    /**
     * 0: 取消(authFailed 112233); 1: 退出游戏(authExit); other: only close
     */
    public int btnLeftAction;
    /**
     * -1: the exit tip has not been shown yet
     */
    public int state;

    AuthCtrl(String btnLeftText, int btnLeftAction, int state) {
        this.btnLeftText = btnLeftText;
        this.btnLeftAction = btnLeftAction;
        this.state = state;
    }
}
