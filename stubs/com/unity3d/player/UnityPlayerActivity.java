/*
 * Stand-in for the Unity engine's activity, which can't be had here: an Activity whose onCreate
 * makes itself UnityPlayer.currentActivity, as the engine does before game scripts run.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UnityPlayer.currentActivity = this;
    }
}
