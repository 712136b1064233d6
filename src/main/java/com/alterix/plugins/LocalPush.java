/*
 * Schedules and cancels the one-shot alarms that later fire AlarmReceiver, through a lazily
 * created shared instance. LocalNotification packs the id, title and text into a broadcast intent
 * keyed by the id, and CancelNotification walks ids upward from 1000 to remove them. Each public
 * call records the activity it was given, which GetMainActivity returns.
 */
package com.alterix.plugins;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class LocalPush {
	private static LocalPush s_instance;
	private Activity m_mainActivity = null;

    public static LocalPush GetInstance() {
        if(s_instance == null)
            s_instance = new LocalPush();

        return s_instance;
    }

	public void LocalNotification(Activity mainActivity, long iSec, String strTitle, String strContent, int iId)
	{
		try {
			/**
			 * iSec : seconds
			 */
			Log.i("Unity", "AlarmStart : " + strTitle + "," + iSec + "," + iId);

			Intent intent = new Intent(mainActivity, AlarmReceiver.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", iId);
			intent.putExtra("title", strTitle);
			intent.putExtra("text", strContent);

			// FLAG_CANCEL_CURRENT discards any pending intent already made for this id, so
			// rescheduling the same id does not keep the old extras.
			PendingIntent pendIntent = PendingIntent.getBroadcast(mainActivity, iId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			Calendar cal = Calendar.getInstance();
			long SECS = 1000;
			AlarmManager am = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
			Log.i("Unity", "am.set : " + (cal.getTimeInMillis() + SECS * iSec));
			// The delay is in seconds: with iSec 60 the alarm fires at the current wall-clock time
			// plus 60000 ms, and RTC_WAKEUP wakes the device if it is asleep.
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + SECS * iSec, pendIntent);

			m_mainActivity = mainActivity;
		} catch(Exception e) {
			Log.i("LocalNotification", e.toString());
		}
	}

	public void CancelNotification(Activity mainActivity)
	{
		AlarmManager am = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
		Intent cancelIntent = new Intent(mainActivity, AlarmReceiver.class);
		// FLAG_NO_CREATE only looks up existing intents, and extras are ignored when matching. The
		// loop stops at the first id with no pending intent, so only alarms set on ids running
		// unbroken upward from 1000 are cleared.
		for(int i = 1000 ; i<2000 ; i++) {
			PendingIntent pendIntent = PendingIntent.getBroadcast(mainActivity, i, cancelIntent, PendingIntent.FLAG_NO_CREATE);
			if(pendIntent == null)
			{
				Log.i("Unity", "AlarmCancel %d" + i);
				break;
			}
			am.cancel(pendIntent);
			pendIntent.cancel();
		}
		m_mainActivity = mainActivity;
		Log.i("Unity", "AlarmCancel");
	}

	public void GetEmail(Activity mainActivity)
	{
		AccountManager accountManager = AccountManager.get(mainActivity.getApplicationContext());
		Account[] accounts = accountManager.getAccountsByType("com.google");
		for (int i=0; i<accounts.length; i++){
			Log.i("Unity", accounts[i].name);
		}
		m_mainActivity = mainActivity;
	}
	
	public Activity GetMainActivity() {
		return m_mainActivity;
	}
	
}
