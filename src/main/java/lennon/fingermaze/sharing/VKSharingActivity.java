/*
 * Posts one entry with text and attachments to the user's VK wall, then finishes itself. onCreate
 * restores the saved Account, has the launcher read launch parameters and calls share. share
 * either builds an Api from the stored token and posts, or starts VKLoginActivity. Its result,
 * handled in onActivityResult, saves the account and then posts. The post runs on a background
 * thread: success shows a toast and finishes, while any failure clears the in-memory token and
 * calls share again, which leads to login.
 */
package lennon.fingermaze.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.perm.kate.api.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lennon.fingermaze.game.ActivityLauncher;
import lennon.fingermaze.game.FingerMazeApplication;
import lennon.fingermaze_game.R;
import lennon.utils.AnalitycsExceptionParser;

public class VKSharingActivity extends Activity {
    /**
     * Keys name levels, with Hell entries only for levels 1 to 5.
     */
    public static Map<String, String> mapPhoto = new HashMap<String, String>();
    static {
        mapPhoto.put("Level1", "photo100000_100001");
        mapPhoto.put("Level1Hell", "photo100000_100002");
        mapPhoto.put("Level2", "photo100000_100003");
        mapPhoto.put("Level2Hell", "photo100000_100004");
        mapPhoto.put("Level3", "photo100000_100005");
        mapPhoto.put("Level3Hell", "photo100000_100006");
        mapPhoto.put("Level4", "photo100000_100007");
        mapPhoto.put("Level4Hell", "photo100000_100008");
        mapPhoto.put("Level5", "photo100000_100009");
        mapPhoto.put("Level5Hell", "photo100000_100010");
        mapPhoto.put("Level6", "photo100000_100011");
        mapPhoto.put("Level7", "photo100000_100012");
        mapPhoto.put("Level8", "photo100000_100013");
        mapPhoto.put("Level9", "photo100000_100014");
        mapPhoto.put("Level10", "photo100000_100015");
    }
    
    /**
     * Request code that matches the login activity's result in onActivityResult.
     */
    private final int REQUEST_LOGIN = 1;
    private ActivityLauncher launcher = new ActivityLauncher(this);
    
    private Account account = new Account();
    /**
     * Set in share or onActivityResult just before postData, which relies on it being non-null.
     */
    private Api api;
    private String wallText = "";
    private String analyticLabel = "";
    /**
     * Filled by readParams and passed whole to createWallPost.
     */
    private List<String> attachments = new ArrayList<String>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sharing);
        // Has to run before share, which decides between posting and login from the restored
        // token.
        account.restore(this);
        try {
            launcher.readActivityParams(this);
        }
        catch(Exception e) {
            Log.e("error", "", e);
        }
        share();
    }


    private Runnable successRunnable = new Runnable() {
        public void run() {
            EasyTracker.getTracker().sendEvent("VKSharing", "DataPosted", analyticLabel, null);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.post_added), Toast.LENGTH_LONG).show();
            VKSharingActivity.this.finish();
        }
    };
    
    private Runnable exceptionPost = new Runnable() {
        public void run() {
            // Only the in-memory token is cleared, so this retry goes to login, but a later launch
            // restores the saved token.
            account.access_token = null;
            share();
        }
    };
    
    public void readParams(Object[] params) {
        // Index 0 is the wall text, index 1 the analytics label, and every later element an
        // attachment. A second call appends to the attachments already there.
        wallText = (String)params[0];
        analyticLabel = (String)params[1];
        for (int i = 2; i < params.length; i++)
            attachments.add((String)params[i]);
    }

    private String getId() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
        if (id == null) 
            id = "null";
        return id;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored.
        if (requestCode==REQUEST_LOGIN){
            if (resultCode==RESULT_OK){
                // A missing user_id extra falls back to 0.
                account.access_token=data.getStringExtra("token");
                account.user_id=data.getLongExtra("user_id",0);
                // Saving before posting lets the next launch post without logging in.
                account.save(this);
                api=new Api(account.access_token, VKConstants.API_ID);
                postData();
            } else {
                // Any result other than RESULT_OK counts as no authorization: an analytics event,
                // a toast, then finish.
                EasyTracker.getTracker().sendEvent("VKSharing", "NotAutorized", getId(), null);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_authorized), Toast.LENGTH_LONG).show();
                VKSharingActivity.this.finish();
            }
        }
    }
    
    @Override
    public void onStart() {
      super.onStart();
      EasyTracker.getInstance().activityStart(this);
      EasyTracker.getTracker().setExceptionParser(FingerMazeApplication.exceptionParser);
      AnalitycsExceptionParser.setUncaughExceptionParser(FingerMazeApplication.exceptionParser);
    }
    
    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }
    
    private void postData() {
        new Thread() {
            @Override public void run() {
                try {
                    // Posts wallText with the attachments to the wall of account.user_id.
                    api.createWallPost(account.user_id, wallText, attachments, null, false, false, false, null, null, null, null);
                    runOnUiThread(successRunnable);
                }
                catch(Exception e) {
                    EasyTracker.getTracker().sendException("post thread", e, false);
                    // A failure is reported to analytics and then clears the token and retries
                    // through exceptionPost.
                    runOnUiThread(exceptionPost);
                }
            }
        }.start();
    }
    
    private void startLoginActivity(){
        Intent intent=new Intent();
        intent.setClass(this, VKLoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
    }
    
    public void share(){
        // A stored token is used without checking it; if the post fails, exceptionPost clears it
        // and control comes back here to log in.
        if (account.access_token!=null){
            api=new Api(account.access_token, VKConstants.API_ID);
            postData();
        }
        else{
            startLoginActivity();
        }
    }
       
    
    
    /**
     * Holds the token and user id in the default shared preferences. That is a different file from
     * the activity-private preferences FBSharingActivity uses, even though both use the key
     * access_token.
     */
    private static class Account {
        public String access_token;
        public long user_id;
        public void save(Context context){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("access_token", access_token);
            editor.putLong("user_id", user_id);
            editor.commit();
        }
         
        public void restore(Context context){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // With nothing saved, the token is null and the id 0, so share starts login.
            access_token = preferences.getString("access_token", null);
            user_id = preferences.getLong("user_id", 0);
        }
    }
}
