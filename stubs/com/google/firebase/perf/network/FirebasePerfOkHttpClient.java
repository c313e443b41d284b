/*
 * Stand-in for Firebase Performance's okhttp wrapper, whose tracing can't be had here: hands the
 * call on to okhttp, which does the posting.
 */
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {
    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
