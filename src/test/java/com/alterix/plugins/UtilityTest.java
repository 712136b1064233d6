/*
 * Checks the static helpers of Utility against a Robolectric activity. IsAppInstalled is tested
 * with a package registered in the shadow PackageManager. Share is tested by reading the chooser
 * intent it started and the SEND intent inside it.
 */
package com.alterix.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alterix.golfkingwt.UnityGolfKingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private final UnityGolfKingActivity activity = Robolectric.setupActivity(UnityGolfKingActivity.class);

    @Test
    public void isAppInstalledAnswersWhetherThePackageIsOnTheDevice() {
        // Only this package is registered, so the missing one must report false.
        shadowOf(activity.getPackageManager()).addPackage("com.example.installed");
        assertTrue(Utility.IsAppInstalled(activity, "com.example.installed"));
        assertFalse(Utility.IsAppInstalled(activity, "com.example.missing"));
    }

    @Test
    public void shareStartsAChooserOverPlainTextWithTheThreeExtras() {
        Utility.Share(activity, "Round", "I shot 72", "Golf");
        // getNextStartedActivity returns the next started intent and removes it from the shadow's
        // queue.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title is always SHARE; the title argument goes to the inner intent's
        // EXTRA_TITLE instead.
        assertEquals("SHARE", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Round", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I shot 72", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Golf", send.getStringExtra(Intent.EXTRA_TITLE));
    }
}
