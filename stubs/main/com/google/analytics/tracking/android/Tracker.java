// Stand-in for Google Analytics v2 (not served by any registry here): hits go to the log and
// nowhere else.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private ExceptionParser parser;

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d("Analytics", "event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void sendException(String description, Throwable t, boolean fatal) {
        sendException(parser == null ? description + ": " + t : parser.getDescription(description, t), fatal);
    }

    public void sendException(String description, boolean fatal) {
        Log.d("Analytics", "exception " + description + (fatal ? " (fatal)" : ""));
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }
}
