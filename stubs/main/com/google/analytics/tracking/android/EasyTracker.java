// Stand-in for Google Analytics v2 (not served by any registry here): the called members only;
// neither getter ever gives null.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public void activityStart(Activity activity) {
        TRACKER.sendEvent("Activity", "start", activity.getClass().getSimpleName(), null);
    }

    public void activityStop(Activity activity) {
        TRACKER.sendEvent("Activity", "stop", activity.getClass().getSimpleName(), null);
    }
}
