// Stand-in for the Firebase FirebaseAnalytics client, not the real client: events are only
// written to the log (tag "FirebaseAnalytics") as "name {k=v, ...}", keys sorted, or just "name"
// when there are no parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (params == null) {
            Log.i(TAG, name);
            return;
        }
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (String key : params.keySet()) {
            sorted.put(key, params.get(key));
        }
        Log.i(TAG, name + " " + sorted);
    }
}
