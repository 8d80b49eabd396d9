// Stand-in for the old Facebook SDK (its AAR needs support-v4, which no registry here serves).
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
