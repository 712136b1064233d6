/*
 * Two static helpers: a check for whether a package is installed, and a plain-text share sheet.
 */
package com.alterix.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class Utility {
    public static boolean IsAppInstalled(Activity mainActivity, String packageName)
    {
        boolean ret = false;

        Context context = mainActivity.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        try
        {
            // The lookup throws NameNotFoundException for a package that is not installed or not
            // visible to this app, which maps to false.
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            ret = true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            ret = false;
        }
        return ret;
    }

    public static void Share(Activity mainActivity, String subject, String text, String title)
    {
    	Log.i("Unity", "Share : " + subject + "," + text + "," + title);

        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra(Intent.EXTRA_SUBJECT, subject);
        msg.putExtra(Intent.EXTRA_TEXT, text);
        msg.putExtra(Intent.EXTRA_TITLE, title);
        msg.setType("text/plain");
        // Wrapping the intent in a chooser titled SHARE makes the app picker appear each time,
        // instead of a remembered default handler.
        mainActivity.startActivity(Intent.createChooser(msg, "SHARE"));
    }
}
