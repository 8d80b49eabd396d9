// Stand-in for Google Analytics v2 (not served by any registry here): keeps the hits in memory
// and sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private ExceptionParser parser;

    public void sendEvent(String category, String action, String label, Long value) {
        hits.add("event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void sendException(String description, Throwable t, boolean fatal) {
        String text = parser == null ? description + ": " + t : parser.getDescription(description, t);
        hits.add("exception " + text + (fatal ? " fatal" : ""));
    }

    public void sendException(String description, boolean fatal) {
        hits.add("exception " + description + (fatal ? " fatal" : ""));
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    public List<String> getHits() {
        return hits;
    }
}
