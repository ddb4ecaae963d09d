/*
 * Holds a weakly referenced completion handler for a pending phone binding. On success it sends
 * that handler JSON with code "200" and msg "success", then clears the reference so one handler is
 * completed at most once. setHandler replaces any earlier handler.
 */
package com.weldeno.moduel.web;

import com.weldeno.moduel.web.js.CompletionHandler;
import com.weldeno.utils.LogUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WebPhoneBound {

    /**
     * Weak reference, so if the handler has been garbage collected, onBindSuccess finds null and
     * sends nothing.
     */
    private static WeakReference<CompletionHandler<String>> sCallPhoneBindHandler;

    public static void setHandler(CompletionHandler<String> callPhoneBindHandler){
        sCallPhoneBindHandler = new WeakReference<>(callPhoneBindHandler);
    }

    public static void onBindSuccess(){
        try {
            if(sCallPhoneBindHandler != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", "200");
                    jsonObject.put("msg", "success");
                } catch (Exception e) {
                    LogUtil.e(e);
                }

                CompletionHandler<String> handler = sCallPhoneBindHandler.get();
                if(handler != null){
                    handler.complete(jsonObject.toString());
                }
                // Clearing after delivery makes a later success call find no handler until
                // setHandler is called again.
                sCallPhoneBindHandler.clear();
            }
        }catch (Exception e){

        }
    }
}
