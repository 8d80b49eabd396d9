/*
 * Login form for the online score service. Launch parameters supply a local account name and an
 * optional message shown above the form. onLogin sends the typed credentials; status code 0 stores
 * them in the app-wide login fields, marks the user as logged in and returns RESULT_OK with login
 * and password, while any other code shows the server's message. The new-user button opens
 * NewLoginActivity for a result, and a result that is not cancelled is passed straight on to this
 * activity's caller; cancel returns RESULT_CANCELED.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import lennon.fingermaze.globalscores.AngryFaceScores;
import lennon.fingermaze.globalscores.Status;
import lennon.fingermaze_game.R;
import lennon.utils.FontAssigner;

import org.apache.http.client.ClientProtocolException;

public class LoginActivity extends Activity {

	public static final int LOGIN_ACTIVITY = 700;

	private EditText login;
	private EditText password;

	private String message = "";
	private String localAccount;

	private AngryFaceScores scores = new AngryFaceScores(
			AngryFaceScores.HOST);
	private ActivityLauncher launcher = new ActivityLauncher(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.login);
		findViewById(R.id.backgroundLayout).setBackgroundDrawable(
				FingerMazeActivity.backGround);
		login = (EditText) findViewById(R.id.login);
		password = (EditText) findViewById(R.id.password);

		// The message text is set after readActivityParams because readParams may replace the
		// default message.
		try {
			launcher.readActivityParams(this);
			TextView messageText = (TextView) findViewById(R.id.messageText);
			messageText.setText(message);
		} catch (Exception ex) {
			Log.e("error", "", ex);
		}
		FontAssigner.applyTree(getWindow().getDecorView(),
				"fonts/evochronfontRU.ttf");
	}

	private void showWarning(String message) {
		ExceptionReport report = new ExceptionReport(this);
		report.showWindow("Warning", message);
	}

	public void onLogin(View v) throws ClientProtocolException, IOException {
		String login = this.login.getText().toString();
		String password = this.password.getText().toString();
		Status status;
		try {
			// Any exception is handed to InternetExceptionHandler and the method returns, so
			// status is only read after a completed request.
			status = scores.login(login, password);
		} catch (Exception ex) {
			InternetExceptionHandler.handleException(this, ex);
			return;
		}

		if (status.code == 0) {
			FingerMazeApplication.login = login;
			FingerMazeApplication.password = password;
			FingerMazeApplication.logined = true;
			launcher.setActivityResult(RESULT_OK, login, password);
			finish();
		} else {
			showWarning("Server respond: " + status.message);
		}
	}

	/**
	 * The registration screen answers with login and password under the positional extras keys "0"
	 * and "1"; they are returned unchanged to this screen's caller, which then sees the same
	 * result as after a normal login.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LOGIN_ACTIVITY:
			if (resultCode != RESULT_CANCELED) {
				String login = data.getExtras().getString("0");
				String password = data.getExtras().getString("1");
				launcher.setActivityResult(RESULT_OK, login, password);
				finish();
			}
			break;
		}
	}

	public void onNewUser(View v) {
		// NewLoginActivity is started with the LOGIN_ACTIVITY request code, which onActivityResult
		// above checks; the local account is passed along.
		launcher.launchActivityForResult(NewLoginActivity.class, LOGIN_ACTIVITY, "readParams", localAccount);
	}

	public void onCancel(View v) {
		launcher.setActivityResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * params[0] is required; params[1], the message shown above the form, is optional.
	 */
	public void readParams(Object[] params) {
		localAccount = (String) params[0];
		if (params.length > 1)
			message = (String) params[1];
	}

}
