/*
 * Process-wide holder for the login plan number; the lazily created singleton reports 0 until
 * setPlan is called.
 */
package com.weldeno.moduel.login;

/**
 * 登录方案，由init接口的login_plan下发（0默认，1方案一）
 */
public class LoginPlanConfig {

    private static LoginPlanConfig instance;

    private int plan;

    public static synchronized LoginPlanConfig getInstance() {
        if (instance == null) {
            instance = new LoginPlanConfig();
        }
        return instance;
    }

    public void setPlan(int plan) {
        this.plan = plan;
    }

    public int getPlan() {
        return plan;
    }
}
