/*
 * Does the Unity engine's part, which can't be had here: launches AldatroActivity under
 * Robolectric, then calls the bridge's statics as a game script would and prints each result.
 * Inputs are settings (system properties); see README.
 */
package com.Aldatro;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs as a test so that Robolectric supplies the Android environment. Each system property read
 * below is optional and changes device state or inputs only when set.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Runs work posted to the main looper, such as consent, review and Firebase callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Sends Android log output to standard output, so stub logs appear between the printed
        // results.
        ShadowLog.stream = System.out;
        AldatroActivity activity = Robolectric.buildActivity(AldatroActivity.class).setup().get();
        System.out.println("getApplicationStartTimestamp: " + AldatroActivity.getApplicationStartTimestamp());

        // The device's part: signing certificate and installing package.
        PackageManager pm = activity.getPackageManager();
        // A hex-encoded certificate. When it is unset the package gets no signing info and the
        // printed hash is expected empty.
        String certificate = System.getProperty("aldatro.signature_hex");
        if (certificate != null) {
            SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
            shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(certificate)});
            shadowOf(pm).getInternalMutablePackageInfo("com.Aldatro").signingInfo = signingInfo;
        }
        String installer = System.getProperty("aldatro.installer");
        if (installer != null) {
            // One package name serves as both installing and initiating package.
            shadowOf(pm).setInstallSourceInfo("com.Aldatro", installer, installer);
        }
        System.out.println("getAppSignatureHash: " + AldatroJava.getAppSignatureHash());
        System.out.println("getInstallStore: " + AldatroJava.getInstallStore());
        System.out.println("getBuildVersionCode: " + AldatroJava.getBuildVersionCode());

        // Consent; the consent platform's part stores the purpose consents.
        System.out.println("getGDPRStatus: " + AldatroJava.getGDPRStatus());
        AldatroJava.ShowGoogleCMPPopup();
        idle();
        // Printed before and after the popup: 0 then 3 on a fresh run, because the info update
        // sets REQUIRED and the form then sets OBTAINED.
        System.out.println("getGDPRStatus: " + AldatroJava.getGDPRStatus());
        AldatroJava.ShowGoogleUMPPrivacyOptions();
        idle();
        // Written after the forms, since the UMP classes here store no purpose consents
        // themselves.
        String consents = System.getProperty("aldatro.purpose_consents");
        if (consents != null) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("IABTCF_PurposeConsents", consents).commit();
        }
        System.out.println("getIABTCFPurposeConsents: " + AldatroJava.getIABTCFPurposeConsents());

        // Play, Firebase and Facebook.
        AldatroJava.showRatePopup();
        AldatroStore.determineAdvertisingInfo();
        // The lookup runs in the background, so this first print may still show true. The loop
        // then waits up to about five seconds for it to clear.
        System.out.println("CheckIdfa: " + AldatroJava.CheckIdfa);
        for (int i = 0; i < 500 && AldatroJava.CheckIdfa; i++) {
            Thread.sleep(10);
        }
        System.out.println("CheckIdfa: " + AldatroJava.CheckIdfa + ", IDFA: " + AldatroJava.IDFA);
        AldatroStore.firebaseNotifications();
        AldatroJava.initializeFB();
        idle();

        // Analytics against a local stand-in server.
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("aldatro.events_url", server.url("/events/").toString());
        // The token and game id default to "token" and "game" when their properties are unset.
        AldatroJava.Init(System.getProperty("aldatro.token", "token"), System.getProperty("aldatro.game_id", "game"));
        System.out.println("getSessionId: " + AldatroJava.getSessionId());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("aldatro.events_file",
                "src/test/resources/example-events.tsv")))) {
            // Each line is tab-separated: name, params JSON, and optionally fps. A limit of -1
            // keeps trailing empty fields, so "x\t{}\t" gives fps "".
            String[] fields = line.split("\t", -1);
            AldatroJava.SendEvent(fields[0], fields[1], fields.length > 2 ? fields[2] : "");
        }
        System.out.println("getEventSeq: " + AldatroJava.getEventSeq());
        RecordedRequest request;
        // Reads posts until none arrives within one second, printing each one's method, path,
        // headers and JSON body.
        while ((request = server.takeRequest(1, TimeUnit.SECONDS)) != null) {
            System.out.println(request.getMethod() + " " + request.getPath()
                    + "\n  Authorization: " + request.getHeader("Authorization")
                    + "\n  X-SIGN: " + request.getHeader("X-SIGN")
                    + "\n  " + request.getBody().readUtf8());
        }
        server.shutdown();
    }
}
