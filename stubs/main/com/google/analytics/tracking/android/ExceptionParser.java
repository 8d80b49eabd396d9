// Stand-in for Google Analytics v2 (not served by any registry here): the called members only.
package com.google.analytics.tracking.android;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
