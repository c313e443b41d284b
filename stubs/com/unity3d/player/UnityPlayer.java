/*
 * Stand-in for the Unity engine's player: holds the current activity and logs each message that
 * Android code hands to a game object, so a run shows it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + object + "." + method + ": " + message);
    }
}
