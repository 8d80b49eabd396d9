/*
 * onCreate has the launcher read launch parameters, builds a Facebook client and calls share.
 * share then either posts at once with the token saved in this activity's private preferences, or
 * opens the login dialog and posts after it completes. The post runs on a background thread and
 * reports back on the UI thread through one of the Runnable fields. Each of these Runnables shows
 * a toast and finishes the activity, except exceptionPost, which drops the token and runs share
 * again. makeParams builds the flat array that readParams turns into the label and the request
 * Bundle.
 */
package lennon.fingermaze.sharing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Map;

import lennon.fingermaze.game.ActivityLauncher;
import lennon.fingermaze.game.FingerMazeApplication;
import lennon.fingermaze_game.R;
import lennon.utils.AnalitycsExceptionParser;

import org.json.JSONObject;

/**
 * Posts one feed entry built from the launch parameters, logging in first when the session is
 * not valid, then finishes itself.
 */
public class FBSharingActivity extends Activity {
    /**
     * Keys name levels, with a Hell entry only for levels 1 to 5, so a lookup such as "Level6Hell"
     * returns null.
     */
    public static Map<String, String> mapPhoto = new HashMap<String, String>();
    
    static {
        mapPhoto.put("Level1", "http://images.example/fingermaze/level1.jpg");
        mapPhoto.put("Level1Hell", "http://images.example/fingermaze/level1_hell.jpg");
        mapPhoto.put("Level2", "http://images.example/fingermaze/level2.jpg");
        mapPhoto.put("Level2Hell", "http://images.example/fingermaze/level2_hell.jpg");
        mapPhoto.put("Level3", "http://images.example/fingermaze/level3.jpg");
        mapPhoto.put("Level3Hell", "http://images.example/fingermaze/level3_hell.jpg");
        mapPhoto.put("Level4", "http://images.example/fingermaze/level4.jpg");
        mapPhoto.put("Level4Hell", "http://images.example/fingermaze/level4_hell.jpg");
        mapPhoto.put("Level5", "http://images.example/fingermaze/level5.jpg");
        mapPhoto.put("Level5Hell", "http://images.example/fingermaze/level5_hell.jpg");
        mapPhoto.put("Level6", "http://images.example/fingermaze/level6.jpg");
        mapPhoto.put("Level7", "http://images.example/fingermaze/level7.jpg");
        mapPhoto.put("Level8", "http://images.example/fingermaze/level8.jpg");
        mapPhoto.put("Level9", "http://images.example/fingermaze/level9.jpg");
        mapPhoto.put("Level10", "http://images.example/fingermaze/level10.jpg");
    }
    
    /**
     * Activity-private preferences, from getPreferences, holding access_token and access_expires
     * across launches.
     */
    private SharedPreferences mPrefs;
    private Facebook facebook;
    /**
     * Set by readParams and sent as the label of the DataPosted event.
     */
    private String analyticLabel = "";
    /**
     * Request parameters for the me/feed POST, keyed message, picture and link when built by
     * makeParams.
     */
    private Bundle params = new Bundle();
    private ActivityLauncher launcher = new ActivityLauncher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sharing);
        // A failure here is only logged, so share still runs with whatever params and label hold,
        // possibly the empty defaults.
        try {
            launcher.readActivityParams(this);
        }
        catch(Exception e) {
            Log.e("error", "", e);
        }
        // The client has to exist before share reads and sets its session state.
        facebook = new Facebook(FBConstants.APP_ID);
        mPrefs = getPreferences(MODE_PRIVATE);
        share();
    }


    /**
     * Login is chosen when the session is not valid (no token, or its expiry has passed); a valid
     * session leads straight to posting.
     */
    private void share() {
        String access_token = mPrefs.getString("access_token", null);
        // Zero is the default when no expiry was saved; in that case the client's expiry is left
        // untouched.
        long expires = mPrefs.getLong("access_expires", 0);
        if (access_token != null) {
            facebook.setAccessToken(access_token);
            Log.d("FB Sessions", "" + facebook.isSessionValid());
        }
        if (expires != 0) {
            facebook.setAccessExpires(expires);
        }
        if (!facebook.isSessionValid()){
            loginToFacebook();
        }
        else {
            // Тут имеем сохраненные данные в preferences //
            postData();
        }
    }
    
    private void postData() {
        // The network request runs off the UI thread, so every outcome is passed back with
        // runOnUiThread.
        new Thread() {
            @Override public void run() {
                try {
                    // params holds the message, picture and link pairs filled by readParams. A
                    // refused post answers an error body instead of throwing.
                    String response = facebook.request("me/feed", params, "POST");
                    // A body that isn't JSON makes the JSONObject constructor throw, which lands
                    // in the same catch.
                    if (new JSONObject(response).has("error"))
                        throw new FacebookError(response);
                    runOnUiThread(successRunnable);
                }
                catch(Exception e) {
                    // Any failure, including an error body, is reported to analytics and then
                    // handed to exceptionPost, which signs in again and retries.
                    EasyTracker.getTracker().sendException("post thread", e, false);
                    runOnUiThread(exceptionPost);
                    Log.e("error", "", e);
                }
            }
        }.start();
    }
    
    @Override
    public void onStart() {
      super.onStart();
      // Installs the app-wide exception parser for both reported and uncaught exceptions each time
      // the activity starts.
      EasyTracker.getInstance().activityStart(this);
      EasyTracker.getTracker().setExceptionParser(FingerMazeApplication.exceptionParser);
      AnalitycsExceptionParser.setUncaughExceptionParser(FingerMazeApplication.exceptionParser);
    }
    
    @Override
    public void onStop() {
      super.onStop();
      // Pairs with activityStart in onStart for EasyTracker's activity tracking.
      EasyTracker.getInstance().activityStop(this);
    }

    private String getId() {
        // The device's ANDROID_ID is used as the label of the login-outcome events; a null id
        // becomes the text "null", so the label is never null.
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
        if (id == null) 
            id = "null";
        return id;
    }
    
    
    /// Работа с FB API /////////////////////////////////////
    public void loginToFacebook() {
        // With a valid session the call does nothing, so no listener ever fires.
        if (!facebook.isSessionValid()) {
            facebook.authorize(this, FBConstants.PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
                @Override
                public void onCancel() {
                    // Cancelling records NotAutorized, then shows a toast and closes without
                    // posting.
                    EasyTracker.getTracker().sendEvent("FBSharing", "NotAutorized", getId(), null);
                    runOnUiThread(cancelRunnable);
                }

                @Override
                public void onComplete(Bundle values) {
                    EasyTracker.getTracker().sendEvent("FBSharing", "Autorized", getId(), null);
                    // Saving the token and expiry lets the next launch's share skip login.
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("access_token", facebook.getAccessToken());
                    editor.putLong("access_expires", facebook.getAccessExpires());
                    editor.commit();
                    postData();
                }

                @Override
                public void onError(DialogError error) {
                    // Dialog and Facebook errors both end in errorRunnable without a retry.
                    EasyTracker.getTracker().sendException(error.getMessage(), false);
                    runOnUiThread(errorRunnable);
                }

                @Override
                public void onFacebookError(FacebookError fberror) {
                    EasyTracker.getTracker().sendException(fberror.getMessage(), false);
                    runOnUiThread(errorRunnable);
                }
            });
        }
    }
    
    /**
     * Index 0 is the analytics label, then key/value pairs go into the request Bundle. With
     * makeParams' seven entries, i takes 1, 3 and 5, giving message, picture and link. An
     * even-length array makes the last params[i+1] read past the end and throw. A repeated key
     * keeps its last value.
     */
    public void readParams(Object[] params) {
        analyticLabel = (String)params[0];
        for (int i = 1; i < params.length; i+=2)
        {
            this.params.putString((String)params[i], (String)params[i+1]);
        }
    }
    
    // Заготовить нужные данные //
    public static String[] makeParams(String analyticLabel, String text, String urlImage)
    {
        // Seven slots: the label plus three key/value pairs, in the layout readParams expects.
        String []params = new String[7];
        params[0] = analyticLabel;
        params[1] = "message";
        params[2] = text;
        params[3] = "picture";
        params[4] = urlImage;
        params[5] = "link";
        // The link is the same fixed store page for every post.
        params[6] = "https://play.google.com/store/apps/details?id=lennon.fingermaze_game";
        return params;
    }
    
    
    private Runnable successRunnable = new Runnable() {
        public void run() {
            // Runs only after the feed request came back without an error field.
            EasyTracker.getTracker().sendEvent("FBSharing", "DataPosted", analyticLabel, null);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.post_added), Toast.LENGTH_LONG).show();
            FBSharingActivity.this.finish();
        }
    };
    
    private Runnable errorRunnable = new Runnable() {
        public void run() {
            // Used for login errors; a failed post goes to exceptionPost instead.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.post_exception), Toast.LENGTH_LONG).show();
            FBSharingActivity.this.finish();
        }
    };
    
    private Runnable cancelRunnable = new Runnable() {
        public void run() {
            // Shown when the user cancels the login dialog.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_authorized), Toast.LENGTH_LONG).show();
            FBSharingActivity.this.finish();
        }
    };
    
    /**
     * Runs after a failed post: removes the token, then lets share() sign in again.
     */
    private Runnable exceptionPost = new Runnable() {
        public void run() {
            mPrefs.edit().remove("access_token").commit();
            // share only calls setAccessToken when a saved token exists, so the client's copy has
            // to be cleared here as well. Otherwise isSessionValid could stay true and share would
            // post again instead of logging in.
            facebook.setAccessToken(null);
            share();
        }
    };
}
