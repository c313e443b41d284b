/*
 * Unity activity that loads the native library Bedo and makes a ZqGCch call before Unity's own
 * startup, then records the launch time in whole epoch seconds for getApplicationStartTimestamp.
 */
package com.Aldatro;

import android.os.Bundle;

import com.orem.ZqGCch;
import com.unity3d.player.UnityPlayerActivity;

public class AldatroActivity extends UnityPlayerActivity {
    private static int androidStartTime;

    public static int getApplicationStartTimestamp() {
        return androidStartTime;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        System.loadLibrary("Bedo");
        ZqGCch.DoSmth(this);
        super.onCreate(bundle);
        // Set after super.onCreate, so getApplicationStartTimestamp returns 0 until then; dividing
        // by 1000 keeps epoch seconds, which fit in an int.
        androidStartTime = (int) (System.currentTimeMillis() / 1000L);
    }
}
