/*
 * Reads the optional system properties notify, cancel, share, installed (with packages) and
 * accounts. For each one present, it makes the matching plug-in call on one Robolectric activity
 * and prints what Android would have done: alarm delays, delivered notifications, the share
 * chooser, package lookups and logged account names. The sections run in that fixed order. Within
 * a property, values are split on ';', '|', ',' or ':' as each step describes.
 */
package com.alterix.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.alterix.golfkingwt.UnityGolfKingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Plays the Unity game's part, which cannot run here: builds the game's activity and makes the calls
 * a game script makes, with the values given as -D properties (see README); Robolectric plays
 * Android's. Not a test: its name keeps it out of a plain mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private final UnityGolfKingActivity activity = Robolectric.setupActivity(UnityGolfKingActivity.class);

    @Test
    public void run() throws Exception {
        String notify = System.getProperty("notify");
        if (notify != null) {
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Items are separated by ';' and each has the form seconds|title|text|id, for example
            // 60|Tee time|Go|7. The limit of -1 keeps trailing empty fields, so "60|Tee||7" still
            // yields four fields, with an empty text.
            for (String item : notify.split(";")) {
                String[] v = item.split("\\|", -1);
                int id = Integer.parseInt(v[3]);
                // now is taken just before the call, so the printed gap is the delay in
                // milliseconds plus the call's own time; 60 seconds prints about 60000 ms.
                long now = Calendar.getInstance().getTimeInMillis();
                LocalPush.GetInstance().LocalNotification(activity, Long.parseLong(v[0]), v[1], v[2], id);
                for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
                    if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == id) {
                        System.out.println("alarm " + id + " in " + (alarm.triggerAtTime - now) + " ms");
                    }
                }
            }
            // Only the presence of cancel matters; its value is ignored. It runs after every alarm
            // is set, so the printed count shows how many survived.
            if (System.getProperty("cancel") != null) {
                LocalPush.GetInstance().CancelNotification(activity);
                System.out.println("alarms left after CancelNotification: " + shadowOf(am).getScheduledAlarms().size());
            }
            // A copy is sorted so the shadow's own list is left as it was. ScheduledAlarm orders
            // by trigger time, so alarms fire in the order a device would fire them.
            List<ScheduledAlarm> alarms = new ArrayList<>(shadowOf(am).getScheduledAlarms());
            Collections.sort(alarms);
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            for (ScheduledAlarm alarm : alarms) {
                alarm.operation.send();
                shadowOf(Looper.getMainLooper()).idle();
                // Every active notification is printed after each delivery, so the output also
                // shows whether earlier notifications are still showing.
                for (StatusBarNotification posted : nm.getActiveNotifications()) {
                    Notification n = posted.getNotification();
                    // getResourceName prints the icon as package:type/name rather than as a bare
                    // number.
                    System.out.println("notification " + posted.getId() + ": " + n.extras.getString(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getString(Notification.EXTRA_TEXT) + ", channel " + n.getChannelId()
                        + ", icon " + activity.getResources().getResourceName(n.getSmallIcon().getResId())
                        + ", tap opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
                }
            }
            // Collects the ids still active after the last alarm has fired.
            List<Integer> showing = new ArrayList<>();
            for (StatusBarNotification posted : nm.getActiveNotifications()) showing.add(posted.getId());
            System.out.println("showing: " + showing);
        }

        String share = System.getProperty("share");
        if (share != null) {
            String[] v = share.split("\\|", -1);
            Utility.Share(activity, v[0], v[1], v[2]);
            // The chooser is the activity Share started, and the SEND intent it wraps sits in its
            // EXTRA_INTENT.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("chooser \"" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "\": " + send.getAction()
                + " " + send.getType() + ", subject " + send.getStringExtra(Intent.EXTRA_SUBJECT)
                + ", text " + send.getStringExtra(Intent.EXTRA_TEXT) + ", title " + send.getStringExtra(Intent.EXTRA_TITLE));
        }

        String installed = System.getProperty("installed");
        if (installed != null) {
            // packages is a comma list that defaults to empty; "".split(",") yields one empty
            // string, which is skipped.
            for (String p : System.getProperty("packages", "").split(",")) {
                if (!p.isEmpty()) shadowOf(activity.getPackageManager()).addPackage(p);
            }
            // Only names registered from packages are expected to report true.
            for (String p : installed.split(",")) {
                System.out.println("IsAppInstalled " + p + ": " + Utility.IsAppInstalled(activity, p));
            }
        }

        String accounts = System.getProperty("accounts");
        if (accounts != null) {
            for (String item : accounts.split(",")) {
                // Each item has the form name:type, and splitting at the last colon keeps a name
                // containing ':' whole. An item with no colon gives -1, and substring(0, -1)
                // throws.
                int colon = item.lastIndexOf(':');
                shadowOf(AccountManager.get(activity)).addAccount(new Account(item.substring(0, colon), item.substring(colon + 1)));
            }
            // The log is cleared after the accounts are added, so only what GetEmail logs under
            // Unity gets printed.
            ShadowLog.clear();
            LocalPush.GetInstance().GetEmail(activity);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) System.out.println("GetEmail logged: " + item.msg);
        }
    }
}
