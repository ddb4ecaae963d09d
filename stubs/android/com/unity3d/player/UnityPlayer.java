// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (not served by any registry):
// UnitySendMessage records each message to the game as "obj.method: msg" so runs and tests can print it.
package com.unity3d.player;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        sent.add(obj + "." + method + ": " + msg);
    }
}
