/*
 * Callback for a role-level update, reporting success or a failure message.
 */
package com.weldeno.api;

public interface UpdateRoleCallBack extends SdkCallBack {

    void success();

    void failed(String msg);
}
