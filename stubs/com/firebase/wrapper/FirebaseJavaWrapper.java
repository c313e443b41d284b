/*
 * Stand-in for the Unity Firebase bridge: keeps the FCM token handed to it and logs it.
 */
package com.firebase.wrapper;

import android.util.Log;

public class FirebaseJavaWrapper {
    private static String fcmToken;

    public static void setFcmToken(String token) {
        fcmToken = token;
        Log.i("Firebase", "FCM token " + fcmToken);
    }
}
