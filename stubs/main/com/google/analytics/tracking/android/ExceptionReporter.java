// Stand-in for Google Analytics v2 (not served by any registry here): the called members only.
package com.google.analytics.tracking.android;

/** Reports an uncaught exception to the tracker, described by the parser when one is set. */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private ExceptionParser parser;

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        String description = parser == null ? String.valueOf(t) : parser.getDescription(thread.getName(), t);
        EasyTracker.getTracker().sendException(description, true);
    }
}
