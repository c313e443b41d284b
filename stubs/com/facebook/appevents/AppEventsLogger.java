/*
 * Stand-in for Facebook's analytics service, which can't be had here: logs each event logged and
 * the events that each flush sends.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private final List<String> pending = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        pending.add(eventName);
        Log.i("Facebook", "logEvent " + eventName);
    }

    public void flush() {
        Log.i("Facebook", "flush " + pending);
        pending.clear();
    }
}
