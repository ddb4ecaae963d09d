/*
 * Stores each setter's value under a fixed key in call order; toString prints them as JSON, and
 * CHPlatform.pay reads back orderID and extension.
 */
package com.caohua.mwsdk;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the Caohua mw SDK's order; toString gives the fields as JSON. */
public class PayParams {
    private final Map<String, Object> data = new LinkedHashMap<>();

    public void setPayNotifyUrl(String v) { data.put("payNotifyUrl", v); }
    public void setBalance(int v) { data.put("balance", v); }
    public void setExtension(String v) { data.put("extension", v); }
    public void setPrice(int v) { data.put("price", v); }
    public void setRatio(int v) { data.put("ratio", v); }
    public void setProductName(String v) { data.put("productName", v); }
    public void setProductDesc(String v) { data.put("productDesc", v); }
    public void setProductId(String v) { data.put("productId", v); }
    public void setBuyNum(int v) { data.put("buyNum", v); }
    public void setServerId(String v) { data.put("serverId", v); }
    public void setServerName(String v) { data.put("serverName", v); }
    public void setRoleId(String v) { data.put("roleId", v); }
    public void setRoleName(String v) { data.put("roleName", v); }
    public void setRoleLevel(int v) { data.put("roleLevel", v); }
    public void setVip(String v) { data.put("vip", v); }
    public void setOrderID(String v) { data.put("orderID", v); }

    String getOrderID() {
        return (String) data.get("orderID");
    }

    String getExtension() {
        return (String) data.get("extension");
    }

    @Override
    public String toString() {
        return new JSONObject(data).toString();
    }
}
