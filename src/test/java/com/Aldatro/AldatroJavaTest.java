/*
 * Drives the AldatroJava bridge's statics under Robolectric and checks what they produce.
 * Analytics events go to a local MockWebServer whose URL reaches the bridge through the
 * aldatro.events_url property, set before any Init call. The analytics tests read the posted JSON
 * through batch and nothingPosted. The consent, preference, package and Facebook tests read static
 * getters or ShadowLog after idling the main looper where callbacks are posted.
 */
package com.Aldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AldatroJavaTest {
    /**
     * Parameters left open after batch_mode. Each test appends true} or false} to choose batched
     * or immediate posting, and the expected path shows bundle_id and sdk_version carried into the
     * query string.
     */
    private static final String PARAMS = "{\"bundle_id\":\"com.game\",\"sdk_version\":\"2\",\"batch_mode\":";
    private AldatroActivity activity;
    /**
     * JUnit builds one instance per test method, so each test gets its own server and port.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(AldatroActivity.class).setup().get();
        server.start();
        // This is set after server.start because the URL carries the port chosen then. The
        // trailing slash lets the game id follow, as in /events/g1.
        System.setProperty("aldatro.events_url", server.url("/events/").toString());
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private JSONArray batch() throws Exception {
        // Waits up to five seconds. If nothing arrives, takeRequest returns null and the next line
        // throws, which fails the test.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        return new JSONArray(request.getBody().readUtf8());
    }

    private boolean nothingPosted() throws Exception {
        // Silence for 300 ms counts as nothing posted, so a post arriving later than that is not
        // seen here.
        return server.takeRequest(300, TimeUnit.MILLISECONDS) == null;
    }

    @Test
    public void appStartIsPostedAtOnceEnriched() throws Exception {
        AldatroJava.Init("tok", "g1");
        AldatroJava.SendEvent("app_start", PARAMS + "true}", "");

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        // The game id is appended to the path and the bundle_id and sdk_version params become
        // query parameters; batch_mode does not appear in the query.
        assertEquals("/events/g1?bundle_id=com.game&sdk_version=2", request.getPath());
        assertEquals("Bearer tok", request.getHeader("Authorization"));
        JSONArray events = new JSONArray(request.getBody().readUtf8());
        assertEquals(1, events.length());
        JSONObject event = events.getJSONObject(0);
        assertEquals("app_start", event.getString("event"));
        // An empty fps argument is expected to become an empty fps array in the event.
        assertEquals(0, event.getJSONArray("fps").length());
        // event_seq counts from 1 for the first event after Init.
        assertEquals(1, event.getInt("event_seq"));
        assertEquals(AldatroJava.getSessionId(), event.getString("sid"));
        assertEquals(16, event.getString("event_id").length());
        // ts_client is expected as yyyy-MM-dd HH:mm:ss, for example 2000-01-02 03:04:05.
        assertTrue(event.getString("ts_client").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(event.has("ts_client_local"));
        assertEquals(false, event.getBoolean("test"));
    }

    @Test
    public void batchModeWaitsForTheWindow() throws Exception {
        AldatroJava.Init("tok", "g1");
        AldatroJava.SendEvent("first", PARAMS + "true}", "[1]");
        // The first batched event must not be posted within 300 ms. About 1.3 s later, the second
        // batched event goes out in the same array, oldest first, with the first one's fps [1]
        // kept.
        assertTrue(nothingPosted());
        Thread.sleep(1000);
        AldatroJava.SendEvent("second", PARAMS + "true}", "");
        JSONArray both = batch();
        assertEquals(2, both.length());
        assertEquals("first", both.getJSONObject(0).getString("event"));
        assertEquals(1, both.getJSONObject(0).getJSONArray("fps").getInt(0));

        // An event with batch_mode false is expected to be posted on its own right away.
        AldatroJava.SendEvent("third", PARAMS + "false}", "");
        assertEquals("third", batch().getJSONObject(0).getString("event"));
    }

    @Test
    public void responseIsClosedSoTheNextBatchReusesTheConnection() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setBody("ok"));
        AldatroJava.Init("tok", "g1");
        AldatroJava.SendEvent("app_start", PARAMS + "false}", "");
        // getSequenceNumber counts requests on one connection from 0. A 1 on the second request
        // therefore shows the first connection was reused, which okhttp does only after the first
        // response body is closed.
        assertEquals(0, server.takeRequest(5, TimeUnit.SECONDS).getSequenceNumber());
        // Gives the first call time to finish so its connection returns to the pool before the
        // second post.
        Thread.sleep(300);
        AldatroJava.SendEvent("level_end", PARAMS + "false}", "");
        assertEquals(1, server.takeRequest(5, TimeUnit.SECONDS).getSequenceNumber());
    }

    @Test
    public void badParamsSendNothingAndInitStartsANewSession() throws Exception {
        AldatroJava.Init("tok", "g1");
        String session = AldatroJava.getSessionId();
        // Params that are not JSON post nothing, yet event_seq reads 1 afterwards, so the counter
        // is expected to advance before the params are parsed.
        AldatroJava.SendEvent("app_start", "not json", "");
        assertTrue(nothingPosted());
        assertEquals(1, AldatroJava.getEventSeq());

        // A second Init is expected to start a new session id and reset event_seq to 0.
        AldatroJava.Init("tok", "g1");
        assertNotEquals(session, AldatroJava.getSessionId());
        assertEquals(0, AldatroJava.getEventSeq());
    }

    @Test
    public void consentPopupSendsOneDoneAndObtainsConsent() {
        // 0 is UNKNOWN in ConsentInformation. The popup's info update sets REQUIRED, and the
        // consent form then sets OBTAINED, which is 3.
        assertEquals(0, AldatroJava.getGDPRStatus());
        AldatroJava.ShowGoogleCMPPopup();
        // Runs the success and dismiss listeners that the UMP classes post to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("Unity").stream()
                .filter(l -> l.msg.equals("UnitySendMessage [Aldatro].GooleCMPCallback: Done")).count());
        assertEquals(3, AldatroJava.getGDPRStatus());

        AldatroJava.ShowGoogleUMPPrivacyOptions();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1, because the consent form logged "Consent form shown" under the UMP tag first.
        assertEquals("Privacy options form shown", ShadowLog.getLogsForTag("UMP").get(1).msg);
    }

    @Test
    public void purposeConsentsComeFromDefaultPreferences() {
        // With the key unset in the default preferences, the result is expected to be empty.
        assertEquals("", AldatroJava.getIABTCFPurposeConsents());
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("IABTCF_PurposeConsents", "1101").commit();
        assertEquals("1101", AldatroJava.getIABTCFPurposeConsents());
    }

    @Test
    public void deviceQueriesReadThePackageManager() throws Exception {
        // Before any signing info or install source is set, the hash and store are expected empty
        // and the version code 1.
        assertEquals("", AldatroJava.getAppSignatureHash());
        assertEquals("", AldatroJava.getInstallStore());
        assertEquals("1", AldatroJava.getBuildVersionCode());

        PackageManager pm = activity.getPackageManager();
        // Changing the package manager's internal package info lets the bridge's later lookups see
        // the new signing info.
        PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo("com.Aldatro");
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(new Signature[]{new Signature("616263")});
        info.signingInfo = signingInfo;
        // The same package is set as both installing and initiating package, so either can serve
        // as the store name.
        shadowOf(pm).setInstallSourceInfo("com.Aldatro", "com.android.vending", "com.android.vending");

        // SHA-1 of "abc".
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", AldatroJava.getAppSignatureHash());
        assertEquals("com.android.vending", AldatroJava.getInstallStore());
    }

    @Test
    public void initializeFBPingsAndFlushes() {
        // The Facebook logger logs each logEvent and then the pending list at flush, so "ping"
        // followed by "flush [ping]" means exactly one event was logged and then flushed.
        AldatroJava.initializeFB();
        assertEquals("logEvent ping", ShadowLog.getLogsForTag("Facebook").get(0).msg);
        assertEquals("flush [ping]", ShadowLog.getLogsForTag("Facebook").get(1).msg);
    }
}
