// Stand-in for Firebase Analytics: prints each event and keeps it in the static list events.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    /**
     * One entry per logged event: "<name> <params>".
     */
    public static final List<String> events = new ArrayList<>();

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /**
     * The user id last set.
     */
    public String userId;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        String event = name + " " + params;
        events.add(event);
        System.out.println("FirebaseAnalytics.logEvent " + event);
    }

    public void setUserId(String id) {
        userId = id;
    }
}
