/*
 * Runs VK's token sign-in inside the app. onCreate marks the result as cancelled and loads the
 * authorize page. The web client shows the spinner while each page loads and passes every starting
 * URL to parseUrl. parseUrl ends the activity once the redirect page is reached.
 */
package lennon.fingermaze.sharing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import lennon.fingermaze_game.R;

/**
 * Signs in to VK in a WebView. When the sign-in page redirects with the token, the activity
 * finishes with RESULT_OK and the extras "token" and "user_id"; otherwise with RESULT_CANCELED.
 */
public class VKLoginActivity extends Activity {
    public static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";
    /**
     * %s is filled with VKConstants.API_ID; the request asks for the wall scope and for the token
     * to come back in the redirect URL.
     */
    public static final String AUTHORIZE_URL = "https://oauth.vk.com/authorize?client_id=%s"
            + "&scope=wall&redirect_uri=" + REDIRECT_URL + "&display=touch&response_type=token";

    private WebView webView;
    private ProgressBar progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vklogin);
        progress = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (WebView) findViewById(R.id.vkontakteview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new VkontakteWebViewClient());
        // Cancelled is set before loading, so leaving before the redirect reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        webView.loadUrl(String.format(AUTHORIZE_URL, VKConstants.API_ID));
    }

    private class VkontakteWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progress.setVisibility(View.VISIBLE);
            // The URL is checked when a page starts loading, so the redirect is caught before its
            // blank page is shown.
            parseUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * The redirect carries its answer after '#': access_token and user_id, or error.
     */
    private void parseUrl(String url) {
        // The sign-in and permission pages fail this test and keep loading normally.
        if (url == null || !url.startsWith(REDIRECT_URL))
            return;
        int hash = url.indexOf('#');
        // The fragment is parsed as a query string. For example,
        // "...blank.html#access_token=abc&user_id=42" becomes "?access_token=abc&user_id=42",
        // which gives the token "abc" and user 42. With no '#', there are no parameters and the
        // result is cancelled.
        Uri answer = Uri.parse("?" + (hash < 0 ? "" : url.substring(hash + 1)));
        String token = answer.getQueryParameter("access_token");
        String userId = answer.getQueryParameter("user_id");
        if (token != null && userId != null) {
            Intent intent = new Intent();
            intent.putExtra("token", token);
            // user_id is stored as a long extra, not as a string.
            intent.putExtra("user_id", Long.parseLong(userId));
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
