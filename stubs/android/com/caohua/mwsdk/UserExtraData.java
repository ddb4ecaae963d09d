package com.caohua.mwsdk;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the Caohua mw SDK's role report; toString gives the fields as JSON. */
public class UserExtraData {
    private final Map<String, Object> data = new LinkedHashMap<>();

    public void setDataType(int v) { data.put("dataType", v); }
    public void setServerID(String v) { data.put("serverID", v); }
    public void setServerName(String v) { data.put("serverName", v); }
    public void setRoleID(String v) { data.put("roleID", v); }
    public void setRoleName(String v) { data.put("roleName", v); }
    public void setRoleLevel(String v) { data.put("roleLevel", v); }
    public void setGameBalance(String v) { data.put("gameBalance", v); }
    public void setPower(String v) { data.put("power", v); }
    public void setExtra(String v) { data.put("extra", v); }
    public void setVipLevel(String v) { data.put("vipLevel", v); }
    public void setPartyName(String v) { data.put("partyName", v); }
    public void setRoleCreateTime(String v) { data.put("roleCreateTime", v); }
    public void setPartyId(String v) { data.put("partyId", v); }
    public void setGameRoleGender(String v) { data.put("gameRoleGender", v); }
    public void setGameRolePower(String v) { data.put("gameRolePower", v); }
    public void setPartyRoleId(String v) { data.put("partyRoleId", v); }
    public void setPartyRoleName(String v) { data.put("partyRoleName", v); }
    public void setProfessionId(String v) { data.put("professionId", v); }
    public void setProfession(String v) { data.put("profession", v); }
    public void setFriendlist(String v) { data.put("friendlist", v); }

    @Override
    public String toString() {
        return new JSONObject(data).toString();
    }
}
