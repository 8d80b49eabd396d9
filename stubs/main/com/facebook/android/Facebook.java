// Stand-in for the old Facebook SDK (its AAR needs support-v4, which no registry here serves).
// Sign-in is a service that can't be had here: authorize() signs in at once with a token of its
// own, and request() keeps what is posted in memory instead of calling the Graph API; without a
// valid session, or with a token it did not issue, it answers the Graph API's error text, as the
// service does, and keeps nothing.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Facebook {
    public static final int FORCE_DIALOG_AUTH = -1;
    private static final long SESSION_MILLIS = 60L * 24 * 3600 * 1000;

    /** Every post made through request(), in order: graph path and parameters. */
    public static final List<Bundle> posts = Collections.synchronizedList(new ArrayList<Bundle>());
    private static final Set<String> issued = Collections.synchronizedSet(new HashSet<String>());

    public interface DialogListener {
        void onComplete(Bundle values);
        void onFacebookError(FacebookError e);
        void onError(DialogError e);
        void onCancel();
    }

    /** When set, authorize() fails with it instead of signing in. */
    public static FacebookError signInError;

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        if (appId == null)
            throw new IllegalArgumentException("You must specify your application ID");
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        if (signInError != null) {
            listener.onFacebookError(signInError);
            return;
        }
        accessToken = appId + "|" + Long.toHexString(System.nanoTime());
        accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
        issued.add(accessToken);
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
        listener.onComplete(values);
    }

    public String request(String graphPath, Bundle parameters, String httpMethod) throws java.io.IOException {
        if (!isSessionValid() || !issued.contains(accessToken))
            return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used\"}}";
        Bundle post = new Bundle(parameters);
        post.putString("graph_path", graphPath);
        post.putString("method", httpMethod);
        post.putString("access_token", accessToken);
        posts.add(post);
        return "{\"id\":\"" + posts.size() + "\"}";
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }
}
