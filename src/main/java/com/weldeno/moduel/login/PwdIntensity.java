package com.weldeno.moduel.login;

/**
 * 密码强度：1 弱, 2 中, 3 强
 */
public class PwdIntensity {

    private int level;

    public PwdIntensity(String plainPwd) {
        int kinds = 0;
        if (plainPwd != null) {
            kinds += plainPwd.matches(".*[0-9].*") ? 1 : 0;
            kinds += plainPwd.matches(".*[a-z].*") ? 1 : 0;
            kinds += plainPwd.matches(".*[A-Z].*") ? 1 : 0;
            kinds += plainPwd.matches(".*[^0-9a-zA-Z].*") ? 1 : 0;
        }
        // Fewer than 8 characters or a single kind of character is weak; 3 or more kinds is strong.
        if (plainPwd == null || plainPwd.length() < 8 || kinds < 2) {
            level = 1;
        } else if (kinds < 3) {
            level = 2;
        } else {
            level = 3;
        }
    }

    public int getPostPwdFormat() {
        return level;
    }
}
