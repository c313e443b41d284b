/*
 * Runs the AldatroStore and rating code against the Play review, advertising-ID and Firebase
 * classes under Robolectric. Results are checked through ShadowLog and AldatroJava's static
 * CheckIdfa and IDFA fields. start launches AldatroActivity before each test so
 * UnityPlayer.currentActivity is set.
 */
package com.Aldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AldatroStoreTest {
    @Before
    public void start() {
        Robolectric.buildActivity(AldatroActivity.class).setup();
    }

    private static void awaitIdfa() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, for the background lookup to clear
        // CheckIdfa. The assert fails if it is still set.
        for (int i = 0; i < 500 && AldatroJava.CheckIdfa; i++) {
            Thread.sleep(10);
        }
        assertFalse(AldatroJava.CheckIdfa);
    }

    @Test
    public void ratePopupRunsTheReviewFlow() {
        AldatroJava.showRatePopup();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag "Log" is the bridge's own message; AdvertisingIdClient's neighbour ReviewManager
        // logs under "Review" instead.
        assertEquals("Did show review popup.", ShadowLog.getLogsForTag("Log").get(0).msg);
    }

    @Test
    public void advertisingIdIsKeptOnlyWithoutLimitAdTracking() throws Exception {
        AldatroJava.IDFA = null;
        AldatroStore.determineAdvertisingInfo();
        awaitIdfa();
        String idfa = AldatroJava.IDFA;
        assertNotNull(idfa);

        AldatroJava.IDFA = "before";
        // AdvertisingIdClient reads this property on every lookup, so with it true the stored IDFA
        // is expected to stay "before". The finally clears it so later tests see tracking allowed.
        System.setProperty("aldatro.limit_ad_tracking", "true");
        try {
            AldatroStore.determineAdvertisingInfo();
            awaitIdfa();
            assertEquals("before", AldatroJava.IDFA);
        } finally {
            System.clearProperty("aldatro.limit_ad_tracking");
        }
    }

    @Test
    public void fcmTokenReachesTheFirebaseWrapper() {
        AldatroStore.firebaseNotifications();
        shadowOf(Looper.getMainLooper()).idle();
        // FirebaseMessaging is a singleton with one token per process, so getResult here equals
        // the token the bridge handed to FirebaseJavaWrapper.
        assertEquals("FCM token " + FirebaseMessaging.getInstance().getToken().getResult(),
                ShadowLog.getLogsForTag("Firebase").get(0).msg);
    }
}
