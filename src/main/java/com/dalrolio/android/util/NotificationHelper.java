/*
 * Posts local notifications that reopen MainActivity when tapped, either at once or after a delay.
 * The delayed overload schedules the immediate one on a shared Timer. The immediate one registers
 * a high-importance channel on Android 8.0+, fills in the text and icons, and posts under the
 * given id, so reusing an id replaces the earlier notification. ClearAllNotifications cancels the
 * posted notifications and discards the timer, which drops any still pending.
 */
package com.dalrolio.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalrolio.hymc.caohua.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();
    /**
     * Created on the first delayed call and shared by later ones; ClearAllNotifications cancels
     * and nulls it, because a cancelled Timer cannot schedule again.
     */
    private static Timer _timer;

    private static final String NOTIFICATION_CHANNEL_ID = "com.dalrolio.hymc.caohua.notify";
    private static final String NOTIFICATION_CHANNEL_NAME = "TWDGameNotification";
    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;

    public static void ShowNotification(final Context context, final int id, final String contentTitle, final String contentText,
                                        final String ticker, long delay, final String largeIcon) {
        // delay is in milliseconds, per Timer.schedule; zero or negative posts on the caller's
        // thread, a positive value posts later from the Timer's background thread.
        if (delay > 0) {
            if (_timer == null) {
                _timer = new Timer();
            }

            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ShowNotification(context, id, contentTitle, contentText, ticker, largeIcon);
                }
            }, delay);
        } else {
            ShowNotification(context, id, contentTitle, contentText, ticker, largeIcon);
        }
    }

    public static void ShowNotification(Context context, int id, String contentTitle, String contentText, String ticker, String largeIcon)
    {
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent;
        
        // Every notification uses request code 1001 and the same intent, so they share one
        // PendingIntent. From API 31 a mutability flag is mandatory, hence FLAG_IMMUTABLE there
        // and FLAG_UPDATE_CURRENT below.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getActivity(context,
                    REQUEST_CODE_UNITY_ACTIVITY,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context,
                    REQUEST_CODE_UNITY_ACTIVITY,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        if (android.os.Build.VERSION.SDK_INT >= 26) //8.0适配
        {
            // Re-creating a channel with an existing id leaves its importance, lights and
            // vibration as first registered, so changing those values here does not affect devices
            // that already have the channel.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setBypassDnd(true);
            channel.canBypassDnd();
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.enableLights(true);
            channel.setLightColor(0xFFFF0000);
            channel.enableVibration(true);
            // The first entry is the wait before vibrating, then on and off durations alternate,
            // all in milliseconds.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        }
        else
        {
            builder = new NotificationCompat.Builder(context.getApplicationContext());
        }

        builder.setContentIntent(pendingIntent);
        builder.setTicker(ticker);
        builder.setContentText(contentText);
        builder.setContentTitle(contentTitle);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        Resources resources = context.getResources();
        // The small icon is resolved by resource name at runtime, and getIdentifier returns 0 when
        // no such drawable exists.
        builder.setSmallIcon(resources.getIdentifier("notification_icon", "drawable", context.getPackageName()));

        // largeIcon is a drawable name, not a path: an unknown name falls back to ui_hero_02, and
        // null or empty leaves no large icon.
        if (largeIcon != null && !largeIcon.isEmpty()) {
            int iconId = resources.getIdentifier(largeIcon, "drawable", context.getPackageName());
            if (iconId == 0) {
                iconId = resources.getIdentifier("ui_hero_02", "drawable", context.getPackageName());
            }

            Bitmap bitmap = BitmapFactory.decodeResource(resources, iconId);
            builder.setLargeIcon(bitmap);
        }

        // On 8.0+ the channel's own sound, light and vibration settings take precedence over these
        // defaults.
        builder.setDefaults(Notification.DEFAULT_ALL);

        Notification notification = builder.build();
        notificationManager.notify(id, notification);
    }

    public static void ClearAllNotifications(Context context)
    {
        Log.v(TAG, "clearAllNotifications");
        // The service comes from UnityPlayer.currentActivity rather than the context argument, so
        // a current Unity activity must be set.
        NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        if (_timer != null)
        {
            _timer.cancel();
            _timer = null;
        }
    }
}
