/*
 * Static entry points that the game layer calls by name; each one logs and forwards to the
 * MainActivity instance that GetCurrentActivity returns. That instance is the static set in
 * MainActivity.onCreate, so none of these calls work until that activity has been created.
 */
package com.dalrolio.hymc.caohua;

import android.util.Log;

public class CaohuaManager {

    private static final String TAG="CaohuaManager";

    public static void Login(){
        Log.e(TAG, "Login");
        MainActivity.GetCurrentActivity().loginAccount();
    }

    public static void Switch(){
        Log.e(TAG, "Switch");
        MainActivity.GetCurrentActivity().switchAccount();
    }
    public static void InitSdk(){
        Log.e(TAG, "InitSdk");
        MainActivity.GetCurrentActivity().initSdk();
    }
    public static void UpdateRoleInfo(String jsonStr){
        Log.e(TAG, "updateRoleInfo");
        MainActivity.GetCurrentActivity().updateRoleInfo(jsonStr);
    }
    public static void OpenPaySubscribe(int type){
        Log.e(TAG, "OpenPaySubscribe:= "+type);
        MainActivity.GetCurrentActivity().OpenPaySubscribe(type);
    }
    /**
     * Returns MainActivity's answer unchanged: true only when the package is the small one and its
     * full download has finished.
     */
    public static boolean GetIsLebianSmallToFull(){
        Log.e(TAG, "GetIsLebianSmallToFull:= ");
        return MainActivity.GetCurrentActivity().GetIsLebianSmallToFull();
    }
}
