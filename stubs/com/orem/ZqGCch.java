/*
 * Stand-in for outside code that can't be had: AldatroActivity calls it before Unity starts; here
 * it only logs the call so that onCreate goes on.
 */
package com.orem;

import android.app.Activity;
import android.util.Log;

public class ZqGCch {
    public static void DoSmth(Activity activity) {
        Log.i("ZqGCch", "DoSmth " + activity.getClass().getName());
    }
}
