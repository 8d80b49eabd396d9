// Stand-in for the old Facebook SDK (its AAR needs support-v4, which no registry here serves).
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
