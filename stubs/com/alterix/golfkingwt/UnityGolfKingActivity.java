// Stand-in for the game's own activity, which the Unity build brings; left out of the plug-in's jar.
package com.alterix.golfkingwt;

import android.app.Activity;

public class UnityGolfKingActivity extends Activity {
}
