/*
 * Starts Google Play and Firebase tasks whose results arrive asynchronously: an advertising-ID
 * lookup on the AsyncTask executor, an FCM token fetch, and in-app review. Their callbacks store
 * values in AldatroJava or forward them to FirebaseJavaWrapper.
 */
package com.Aldatro;

import android.os.AsyncTask;
import android.util.Log;

import com.firebase.wrapper.FirebaseJavaWrapper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

public class AldatroStore {
    /**
     * Sets CheckIdfa true before the background work and false when it ends, even on failure, so
     * callers can poll it. IDFA is written only when limit-ad-tracking is off; otherwise it keeps
     * its previous value.
     */
    public static void determineAdvertisingInfo() {
        AldatroJava.CheckIdfa = true;
        AsyncTask.execute(() -> {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());
                boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                if (!isLAT)
                    AldatroJava.IDFA = adInfo.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AldatroJava.CheckIdfa = false;
        });
    }

    /**
     * Catches the IllegalStateException thrown by getInstance before Firebase is initialized; a
     * failed token task is ignored.
     */
    public static void firebaseNotifications() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            String fcmToken = task.getResult();
                            FirebaseJavaWrapper.setFcmToken(fcmToken);
                        }
                    });
        } catch (IllegalStateException e) {
            Log.w("Aldatro", "Firebase not initialized yet, skipping FCM token fetch");
        }
    }

    /**
     * Requests ReviewInfo first, then launches the flow with it; the completion log runs whether
     * or not Play showed the dialog.
     */
    public static void showRatePopup() {
        ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity.getApplicationContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    Log.i("Log", "Did show review popup.");
                });
            }
        });
    }
}
