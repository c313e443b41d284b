/*
 * Launches AldatroActivity under Robolectric and checks two things: creating it makes it
 * UnityPlayer's current activity, and it records an application start time in whole seconds that
 * falls within the launch.
 */
package com.Aldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AldatroActivityTest {
    @Test
    public void startMakesUnityActivityAndRecordsTimestamp() {
        // Both bounds are cut to seconds like the recorded value, so a launch that crosses a
        // second boundary still passes: with before 100 and after 101, either 100 or 101 is
        // accepted.
        long before = System.currentTimeMillis() / 1000L;
        AldatroActivity activity = Robolectric.buildActivity(AldatroActivity.class).setup().get();
        long after = System.currentTimeMillis() / 1000L;

        assertSame(activity, UnityPlayer.currentActivity);
        int started = AldatroActivity.getApplicationStartTimestamp();
        assertTrue(started >= before && started <= after);
    }
}
