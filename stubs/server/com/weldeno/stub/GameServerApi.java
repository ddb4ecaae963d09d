// Stand-in for the demo game's own server: creates the game's order numbers (demo HttpUtil).
package com.weldeno.stub;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServerApi {

    /** Order numbers handed out. */
    public static final Set<String> orders = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger serial = new AtomicInteger();

    public static void register(SdkServer s) {
        s.on("game-server/createOrder", new SdkServer.Api() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                String orderNo = "G" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date())
                        + String.format(Locale.ENGLISH, "%04d", serial.incrementAndGet());
                orders.add(orderNo);
                return new JSONObject().put("order_no", orderNo);
            }
        });
    }
}
