/*
 * Plain holder for a stored account's name, password and auto-login token.
 */
package com.weldeno.internal.data;

/**
 * 本地保存的账号
 */
public class UserInfo {
    public String userName;
    public String passwd;
    public String autoToken;
}
