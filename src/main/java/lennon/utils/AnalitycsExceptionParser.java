/*
 * Builds the text the Google Analytics exception reporter sends for an uncaught exception: the
 * thread name, the exception class and message, then one line per stack frame. The static
 * installer does something only when the default uncaught-exception handler is already an
 * ExceptionReporter, so it must be called after that reporter is installed.
 */
package lennon.utils;

import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.ExceptionReporter;

public class AnalitycsExceptionParser implements ExceptionParser {

	public static void setUncaughExceptionParser(AnalitycsExceptionParser parser) {
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (uncaughtExceptionHandler instanceof ExceptionReporter) {
			ExceptionReporter exceptionReporter = (ExceptionReporter) uncaughtExceptionHandler;
			exceptionReporter.setExceptionParser(parser);
		}
	}

	/**
	 * Each frame becomes "Class#method(File:line)\n", for example "a.B#run(B.java:42)"; a frame
	 * without source info prints a negative line number and may print "null" for the file.
	 */
	protected String getStackTrace(Throwable t) {
		StringBuilder ret = new StringBuilder();
		for (StackTraceElement element: t.getStackTrace()) {
			ret.append(String.format("%s#%s(%s:%d)\n",
				element.getClassName(),
				element.getMethodName(),
				element.getFileName(),
				element.getLineNumber()));
		}
		return ret.toString();
	}
	
	/**
	 * A null throwable yields a fixed placeholder instead of throwing; the ": message" part is
	 * left out when the message is null.
	 */
	protected String exceptionToString(Throwable t) {
		String ret;
		if (t != null) {
			StringBuilder reportBuilder = new StringBuilder();
			reportBuilder.append(String.format("Exception: %s", t.getClass().getName()));
			if (t.getMessage() != null) {
				reportBuilder.append(": ");
				reportBuilder.append(t.getMessage());
			}
			reportBuilder.append("\n");
			// Stack Trace.
			reportBuilder.append(getStackTrace(t));
			ret = reportBuilder.toString();
		} else {
			ret = "exception is null";
		}
		return ret;
	}
	
	@Override
	public String getDescription(String thread, Throwable t) {
		// Produces, for example, "Thread: main, Exception: java.lang.IllegalStateException: bad\n"
		// followed by the frame lines.
		return String.format("Thread: %s, %s", thread, exceptionToString(t));
	}

}
