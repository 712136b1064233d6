/*
 * Checks LocalPush against Robolectric's shadow Android services. Scheduled alarms are read back
 * from the shadow AlarmManager and matched to an id through the "id" int extra on each alarm's
 * PendingIntent. An alarm is fired by sending that PendingIntent and idling the main looper, after
 * which the posted notifications can be inspected. Each test builds a fresh activity, but
 * LocalPush comes from GetInstance rather than being built per test.
 */
package com.alterix.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.alterix.golfkingwt.UnityGolfKingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    /**
     * Robolectric.setupActivity drives the activity through create, start and resume, so it can
     * serve as both the Context and the activity that LocalPush is given.
     */
    private final UnityGolfKingActivity activity = Robolectric.setupActivity(UnityGolfKingActivity.class);
    private final LocalPush push = LocalPush.GetInstance();

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Returns the alarm whose PendingIntent carries the given "id" extra, or null when none
     * matches. An intent without that extra reads as -1.
     */
    private ScheduledAlarm alarm(int id) {
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == id) return alarm;
        }
        return null;
    }

    /** Goes off as the device would: the alarm's broadcast is sent and the main looper runs it. */
    private StatusBarNotification[] deliver(ScheduledAlarm alarm) throws Exception {
        // Without idling, the broadcast would still be queued and getActiveNotifications would not
        // yet include its notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    @Test
    public void scheduledAlarmsGoOffAsNotificationsThatOpenTheGame() throws Exception {
        // before and after bracket the scheduling calls, so each trigger time must fall inside
        // that window shifted by its delay. For example, the 60-second entry must lie between
        // before+60000 and after+60000 ms.
        long before = Calendar.getInstance().getTimeInMillis();
        push.LocalNotification(activity, 60, "Tee time", "Your round starts", 7);
        push.LocalNotification(activity, 30, "Putt", "Practice", 8);
        long after = Calendar.getInstance().getTimeInMillis();
        // LocalNotification is expected to keep the activity it was given, and GetMainActivity
        // returns that same object.
        assertSame(activity, push.GetMainActivity());
        assertEquals(2, alarms().size());
        // Each row holds the id, the delay in seconds, the title and the text.
        String[][] expected = {{"7", "60", "Tee time", "Your round starts"}, {"8", "30", "Putt", "Practice"}};
        for (String[] e : expected) {
            ScheduledAlarm alarm = alarm(Integer.parseInt(e[0]));
            long delay = Long.parseLong(e[1]) * 1000;
            // RTC_WAKEUP means the trigger time is wall-clock milliseconds, which is why it can be
            // compared with Calendar times.
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertTrue(alarm.triggerAtTime >= before + delay && alarm.triggerAtTime <= after + delay);

            StatusBarNotification[] showing = deliver(alarm);
            // Only one notification may be active after each delivery, so once id 8 is delivered,
            // id 7 is expected to be no longer showing.
            assertEquals(1, showing.length);
            assertEquals(Integer.parseInt(e[0]), showing[0].getId());
            Notification n = showing[0].getNotification();
            assertEquals(e[2], n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(e[3], n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("GolfKing", n.getChannelId());
            // A resource id of 0 would mean no small icon was set.
            assertNotEquals(0, n.getSmallIcon().getResId());
            // Tapping must open the game's activity, which is checked through the component of the
            // intent saved in the content PendingIntent.
            assertEquals(UnityGolfKingActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void aLaterNotificationWithTheSameIdReplacesTheAlarm() {
        // Id 5 is used twice, and the second call must replace the first alarm; the "text" extra
        // shows which one survived.
        push.LocalNotification(activity, 60, "Tee time", "First", 5);
        push.LocalNotification(activity, 90, "Tee time", "Second", 5);
        assertEquals(1, alarms().size());
        assertEquals("Second", shadowOf(alarm(5).operation).getSavedIntent().getStringExtra("text"));
    }

    @Test
    public void cancelStopsAtTheFirstIdWithNoAlarm() {
        // The ids leave a gap at 1002. CancelNotification is expected to cancel upward from 1000
        // and stop at the first id with no alarm, so only 1003 remains.
        for (int id : new int[] {1000, 1001, 1003}) push.LocalNotification(activity, 60, "t", "x", id);
        push.CancelNotification(activity);
        assertEquals(1, alarms().size());
        assertNotNull(alarm(1003));
    }

    @Test
    public void beforeApi26TheNotificationHasNoChannelAndDefaultsToSoundAndVibrate() throws Exception {
        // SDK_INT is changed by reflection for the whole runtime, so the finally block must reset
        // it to 35 or later tests would still see API 25.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            push.LocalNotification(activity, 10, "Old", "Device", 3);
            Notification n = deliver(alarm(3))[0].getNotification();
            assertNull(n.getChannelId());
            // Below API 26 there are no channels, so sound and vibration come through the
            // notification's defaults bits instead.
            assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void getEmailLogsOnlyTheGoogleAccounts() {
        AccountManager accounts = AccountManager.get(activity);
        shadowOf(accounts).addAccount(new Account("ann@gmail.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("bob@corp.com", "com.corp"));
        shadowOf(accounts).addAccount(new Account("cy@gmail.com", "com.google"));
        // The log is cleared after the accounts are added, so only GetEmail's entries under tag
        // Unity are compared, in account order. The com.corp account checks that other types are
        // skipped.
        ShadowLog.clear();
        push.GetEmail(activity);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) logged.add(item.msg);
        assertEquals(List.of("ann@gmail.com", "cy@gmail.com"), logged);
    }
}
