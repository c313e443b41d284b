/*
 * Bridges a Unity game to Android services through static methods. Init must run first: it stores
 * the token and game id, a fresh session id, an HTTP client and the app signature hash, which
 * later requests reuse. SendEvent turns each JSON event into an enriched object, appends it to a
 * shared buffer, and posts the whole buffer as one JSON array when the send window allows. Other
 * methods answer Unity queries about consent, installer, version code and signing, or start the
 * consent, privacy and Facebook flows. These methods use UnityPlayer.currentActivity, so they need
 * a live activity.
 */
package com.Aldatro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AldatroJava {

    /**
     * Events waiting to be posted; replaced by an empty array each time its contents are sent.
     */
    private static JSONArray _eventBuffer;

    private static String _signature;

    private static OkHttpClient _httpClient;

    public static final MediaType JSON
            = MediaType.get("application/json; charset=utf-8");

    public static String IDFA;

    private static String _session_id;

    private static String _token;

    private static String _game_id;

    /**
     * Minimum whole seconds between batched sends, compared with the seconds elapsed since _time.
     */
    private static long _sendDelay = 1L;

    /**
     * Epoch millis of Init or of the last send, which marks the start of the current batching
     * window.
     */
    private static long _time;

    /**
     * True while the background advertising-ID lookup runs; AldatroStore sets and clears it.
     */
    public static boolean CheckIdfa = false;

    /**
     * dateFormat uses the device time zone, while dateFormatUTC has GMT applied on each SendEvent
     * call.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    static SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Counts the session's events. Init resets it to 0, and SendEvent increments it before
     * parsing, so a call whose JSON fails still uses up a number.
     */
    private static int _event_seq;

    /**
     * Calling Init again starts a new session with a new id, a counter of 0 and an empty buffer,
     * which drops any unsent events.
     */
    public static void Init(String token, String gameId) {
        _time = System.currentTimeMillis();

        _token = token;
        _game_id = gameId;
        _session_id = randomIdString();
        _event_seq = 0;

        _httpClient = new OkHttpClient();
        _eventBuffer = new JSONArray();

        _signature = getAppSignatureHash();
    }

    public static int getEventSeq() {
        return _event_seq;
    }

    public static String getSessionId() {
        return _session_id;
    }

    /**
     * eventParams must be JSON object text; its keys are kept, and the fields below are added or
     * overwritten. featureProperties must be JSON array text, and null or empty becomes an empty
     * array. Parse and missing-key exceptions are swallowed, so the caller sees no error.
     */
    public static void SendEvent(String event, String eventParams, String featureProperties) {
        if (featureProperties == null || featureProperties.isEmpty()) {
            featureProperties = "[]";
        }

        // Starts an asynchronous advertising-ID lookup, which is not finished before the event is
        // built.
        determineAdvertisingInfo();

        _event_seq += 1;
        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = dateFormatUTC.format(new Date());
        String timeLocal = dateFormat.format(new Date());

        try {
            JSONObject eventObj = new JSONObject(eventParams);
            eventObj.put("event", event);
            eventObj.put("fps", new JSONArray(featureProperties));
            eventObj.put("ts_client", time);
            eventObj.put("ts_client_local", timeLocal);
            eventObj.put("event_seq", _event_seq);
            eventObj.put("event_id", randomIdString());
            eventObj.put("sid", _session_id);
            eventObj.put("test", false);


            if (_eventBuffer == null) {
                _eventBuffer = new JSONArray();
            }
            // The event is buffered before the send check, so an event not sent now goes out with
            // a later one.
            _eventBuffer.put(eventObj);

            // Integer division truncates: with _sendDelay 1, 1500 ms elapsed gives 1 and sends,
            // while 900 ms gives 0.
            long sec = (System.currentTimeMillis() - _time) / 1000;

            // Sends when the window has passed, for app_start, or when batch_mode is false.
            // Because || short-circuits, batch_mode is read only when the first two tests fail; if
            // it is absent, getBoolean throws and the event stays buffered.
            if (sec >= _sendDelay || event.equals("app_start") || !eventObj.getBoolean("batch_mode")) {
                _time = System.currentTimeMillis();

                // A new buffer is swapped in before the request is built, so events arriving
                // during the upload start a new batch.
                JSONArray jsonArray = _eventBuffer;
                _eventBuffer = new JSONArray();

                // bundle_id and sdk_version come from the latest event and label the whole batch
                // in the query string; the setting aldatro.events_url can point the host elsewhere.
                String bundle_id = eventObj.getString("bundle_id");
                String sdk_version = eventObj.getString("sdk_version");
                String url = System.getProperty("aldatro.events_url", "https://analytics.example/events/") + _game_id + "?bundle_id=" + bundle_id + "&sdk_version=" + sdk_version;

                // X-SIGN carries the signing-certificate hash stored by Init, which is empty if it
                // could not be read.
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", "Bearer " + _token)
                        .addHeader("X-SIGN", _signature)
                        .post(RequestBody.create(JSON, jsonArray.toString()))
                        .build();

                // Lets SendEvent post even if Init was never called, though _token and _game_id
                // are then still null.
                if (_httpClient == null)
                    _httpClient = new OkHttpClient();

                Call call = _httpClient.newCall(request);
                // Enqueues asynchronously through the Firebase Performance wrapper so the call is
                // traced. Both callbacks ignore the outcome (a response is only closed), so a failed
                // batch is neither retried nor put back in the buffer.
                FirebasePerfOkHttpClient.enqueue(call, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.close();
                    }
                });
            }
        } catch (Exception e) {
        }

    }

    private static void determineAdvertisingInfo() {
        AldatroStore.determineAdvertisingInfo();
    }

    /**
     * Refreshes consent info, then shows the form only if the UMP SDK reports it is required. Each
     * path (success, form error or update error) ends by sending Done to the Unity object named
     * [Aldatro].
     */
    public static void ShowGoogleCMPPopup() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(UnityPlayer.currentActivity);

        consentInformation.requestConsentInfoUpdate(
                UnityPlayer.currentActivity,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(UnityPlayer.currentActivity, loadAndShowError -> {
                        // Sent once, whether or not consent gathering failed.
                        UnityPlayer.UnitySendMessage("[Aldatro]", "GooleCMPCallback", "Done");

                    });
                },
                formError -> {
                    UnityPlayer.UnitySendMessage("[Aldatro]", "GooleCMPCallback", "Done");
                });
    }

    /**
     * Reads the IAB TCF purpose-consent string that a consent platform keeps in default shared
     * preferences; returns empty when it is unset or on any error.
     */
    public static String getIABTCFPurposeConsents() {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity);
            String purposeConsents = sp.getString("IABTCF_PurposeConsents", "");
            if (purposeConsents != null)
                return purposeConsents;
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the UMP consent status code as an int for Unity to interpret.
     */
    public static int getGDPRStatus() {
        ConsentInformation ci = UserMessagingPlatform.getConsentInformation(UnityPlayer.currentActivity);
        return ci.getConsentStatus();
    }

    /**
     * Runs on the UI thread because the form shows UI; form errors are ignored.
     */
    public static void ShowGoogleUMPPrivacyOptions() {
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            UserMessagingPlatform.showPrivacyOptionsForm(UnityPlayer.currentActivity, formError -> {
            });
        });
    }

    public static void showRatePopup() {
        AldatroStore.showRatePopup();
    }

    /**
     * Hashes the first signing certificate to uppercase SHA-1 hex, 40 characters long. Returns
     * empty on failure or when no certificate is found.
     */
    public static String getAppSignatureHash() {
        String sig = "";
        try {
            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            String packageName = UnityPlayer.currentActivity.getPackageName();

            Signature[] signatures;

            // Android 9+ (API 28) Signing APK v3
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // GET_SIGNING_CERTIFICATES is the flag that makes the platform fill signingInfo.
                PackageInfo info = pm.getPackageInfo(packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = info.signingInfo;
                // Multiple signers, or a single signer with its rotation history
                signatures = signingInfo.hasMultipleSigners()
                        ? signingInfo.getApkContentsSigners() // current signers
                        : signingInfo.getSigningCertificateHistory(); // all signers (rotated)
            }
            // Pre-Android 9 - legacy way
            else {
                PackageInfo info = pm.getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }

            // Only index 0 is hashed, so with several signers the result depends on their order in
            // the array.
            if (signatures != null && signatures.length > 0) {
                sig = calculateSHA1(signatures[0].toByteArray()); // Using first signature
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sig;
    }

    /**
     * Returns the installer package name, or empty when it is unknown or on error. The call used
     * before API 30 can return null, which the last line turns into empty.
     */
    public static String getInstallStore() {
        String installer = "";
        try {
            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            String packageName = UnityPlayer.currentActivity.getPackageName();
            // Android 11+ (API 30) - New way
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo info = pm.getInstallSourceInfo(packageName);
                installer = info.getInstallingPackageName() != null
                        ? info.getInstallingPackageName() : "";
            }
            // Pre-Android 11 - Deprecated but works
            else {
                installer = pm.getInstallerPackageName(packageName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return installer != null ? installer : "";
    }

    /**
     * Returns the version code as decimal text, or empty on failure. From API 28 the long form
     * also includes the major version bits, so it can exceed int range.
     */
    public static String getBuildVersionCode() {
        try {
            PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
            String packageName = UnityPlayer.currentActivity.getPackageName();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            // Android 9+ (API 28) - long version code
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                long versionCode = info.getLongVersionCode();
                return String.valueOf(versionCode);
            }

            // Pre-Android 9 - legacy way
            int versionCode = info.versionCode;
            return String.valueOf(versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Formats each byte as two uppercase hex digits. Formatter treats a negative byte as unsigned,
     * so -1 becomes FF and 10 becomes 0A.
     */
    private static String calculateSHA1(byte[] signature) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(signature);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a 16-character id from 62 letters and digits, about 95 bits of randomness, using a
     * new Random on each call.
     */
    private static String randomIdString() {
        Random random = new Random();
        String idChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(idChars.charAt(random.nextInt(idChars.length())));
        }
        return sb.toString();
    }

    /**
     * Looks up facebook_app_id by name, so builds without it skip Facebook; getIdentifier returns
     * 0 when the resource is absent. When an id is found, logs a ping event and flushes it right
     * away.
     */
    public static void initializeFB() {
        Activity activity = UnityPlayer.currentActivity;
        int stringIndex = activity.getResources().getIdentifier("facebook_app_id", "string", activity.getPackageName());

        if (stringIndex != 0) {
            String appId = activity.getString(stringIndex);
            if (appId != null && !appId.isEmpty()) {
                AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                logger.logEvent("ping");
                logger.flush();
            }
        }
    }
}
