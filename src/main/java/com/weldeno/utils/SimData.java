/*
 * Reads the SIM state once, at construction, from TelephonyManager, plus operator code, operator
 * name and country ISO when the SIM is ready. getString turns these into a JSON object with the
 * keys state, operator, operatorName and country.
 */
package com.weldeno.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SIM卡信息（不需要权限的部分），init请求的sim参数
 */
public class SimData {
    /**
     * Stays 0 when the context offers no TelephonyManager.
     */
    private int simState;
    private String operator = "";
    private String operatorName = "";
    private String countryIso = "";

    SimData(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            simState = tm.getSimState();
            // The three operator fields are read only for a ready SIM; in any other state they
            // keep their empty-string defaults.
            if (simState == TelephonyManager.SIM_STATE_READY) {
                operator = tm.getSimOperator();
                operatorName = tm.getSimOperatorName();
                countryIso = tm.getSimCountryIso();
            }
        }
    }

    public String getString() {
        JSONObject json = new JSONObject();
        try {
            json.put("state", simState);
            json.put("operator", operator);
            json.put("operatorName", operatorName);
            json.put("country", countryIso);
        } catch (JSONException e) {
            // A put failure is only logged, and whatever was filled so far is still returned.
            LogUtil.e(e);
        }
        return json.toString();
    }
}
