// Stand-in for the Facebook SDK's AppEventsLogger: prints each event and keeps it in the static list events.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    /**
     * One entry per logged event: "<name> <params>" or "<name> <value> <params>".
     */
    public static final List<String> events = new ArrayList<>();

    /**
     * The user id last set by setUserID.
     */
    public static String userId;

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setUserID(String userID) {
        userId = userID;
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName + " " + valueToSum + " " + parameters);
    }

    private static void log(String event) {
        events.add(event);
        System.out.println("AppEventsLogger.logEvent " + event);
    }
}
