/*
 * Turns a broadcast carrying an id, title and text into a status-bar notification that reopens
 * UnityGolfKingActivity when tapped. The extras come from the intent that LocalPush hands to the
 * alarm service. The icon is looked up by name at run time, and one of three builders is chosen by
 * the running API level.
 */
package com.alterix.plugins;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alterix.golfkingwt.UnityGolfKingActivity;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "onReceive");
        Log.i("Unity", "onReceive");

        String channelID = "GolfKing";
        try {

            // A missing id extra falls back to 0, and a missing title or text comes back null; the
            // ticker simply reuses the title.
            int noticeId = intent.getIntExtra("id", 0);
            String ticker = intent.getStringExtra("title");
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("text");

            Log.i("Unity", "noticeId : " + noticeId + "_" + "ticker : " + ticker + "_" + "title : " + title + "_" + "message : " + message);


            Log.i("AlarmReceiver", title + ":" + message);

            String package_name = "com.alterix.golfkingwt";

            Resources res = context.getResources();
            // The drawable is resolved by the name package:drawable/app_icon with the package
            // hard-coded, and getIdentifier returns 0 when no such resource exists.
            int icon = res.getIdentifier(package_name+":drawable/app_icon", null, null);

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The notice id is the request code, so each id gets its own pending intent, and
                // FLAG_UPDATE_CURRENT reuses one already made for the same id.
                PendingIntent mainContent = PendingIntent.getActivity(context, noticeId, new Intent(context,
                    UnityGolfKingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

                // From API 26 a notification must name a channel, so sound and vibration come from
                // the channel here rather than from setDefaults.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    Notification.Builder builder = new Notification.Builder(context, channelID);

                    NotificationChannel channel = nm.getNotificationChannel(channelID);
                    // The channel is created only on first use; once it exists the system keeps
                    // its settings, so editing them here would not reach devices that already have
                    // it.
                    if (channel == null) {
                        channel = new NotificationChannel(channelID, channelID, NotificationManager.IMPORTANCE_DEFAULT);
                        channel.enableVibration(true);
                        nm.createNotificationChannel(channel);
                    }

                    builder.setSmallIcon(icon)
                        .setTicker(ticker)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(mainContent)
                        .setChannelId(channelID)
                        .setAutoCancel(true);
                    // Clearing all of this app's notifications first means the new one replaces
                    // whatever was showing, not just an entry with the same id.
                    nm.cancelAll();
                    nm.notify(noticeId, builder.build());
                } else {
                    Notification.Builder builder = new Notification.Builder(context);
                    builder.setSmallIcon(icon)
                        .setTicker(ticker)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(title)
                        .setContentText(message)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentIntent(mainContent)
                        .setAutoCancel(true);
                    nm.cancelAll();
                    nm.notify(noticeId, builder.build());
                }
            } else {
                NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent mainContentIntent = PendingIntent.getActivity(context, noticeId, new Intent(context,
                    UnityGolfKingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
    
                // Notification.Builder.build() needs API 16, so older devices go through the
                // support library builder instead.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(icon)
                    .setTicker(ticker)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setContentIntent(mainContentIntent)
                    .setAutoCancel(true);
                    
                nm.cancelAll();
                nm.notify(noticeId, builder.build());
           }
        }
        catch(Exception e) {
            // Any exception is only logged, so a bad extra or a missing service does not escape
            // onReceive.
            Log.i("AlarmReceiver", e.toString());
        }
    }
}
