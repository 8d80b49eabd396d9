// Stand-in for Google Analytics v2 (not served by any registry here): the called members only.
package com.google.analytics.tracking.android;

/** Hands an uncaught exception to the tracker, then to the handler it replaced. */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;
    private ExceptionParser parser;

    public ExceptionReporter(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        String description = parser == null ? String.valueOf(t) : parser.getDescription(thread.getName(), t);
        EasyTracker.getTracker().sendException(description, true);
        if (previous != null)
            previous.uncaughtException(thread, t);
    }
}
