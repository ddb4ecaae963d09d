package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view and its Java-to-C# bridge. There is no engine here:
 * the view stays empty, and each UnitySendMessage is kept in {@link #sent} as "obj.method: msg" so a
 * run or a test can show what the game's C# side would have received.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        sent.add(obj + "." + method + ": " + msg);
    }

    public void quit() {
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }
}
