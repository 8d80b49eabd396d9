/*
 * Registration form for the online score service. onLogin first checks locally that both password
 * fields match, then asks the server to register the login; status code 0 stores the credentials
 * in the app-wide login fields, marks the user as logged in and returns RESULT_OK with login and
 * password, which LoginActivity forwards to its own caller. Any other status shows the server's
 * message and keeps the form open; cancel returns RESULT_CANCELED.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import lennon.fingermaze.globalscores.AngryFaceScores;
import lennon.fingermaze.globalscores.Status;
import lennon.fingermaze_game.R;
import lennon.utils.FontAssigner;

public class NewLoginActivity extends Activity {

	/**
	 * Same value as LoginActivity.LOGIN_ACTIVITY.
	 */
	public static final int NEW_LOGIN_ACTIVITY = 700;

	private EditText login;
	private EditText password;
	private EditText passwordAgain;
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

		setContentView(R.layout.newlogin);
		findViewById(R.id.backgroundLayout).setBackgroundDrawable(
				FingerMazeActivity.backGround);
		login = (EditText) findViewById(R.id.login);
		password = (EditText) findViewById(R.id.password);
		passwordAgain = (EditText) findViewById(R.id.password_again);
		FontAssigner.applyTree(getWindow().getDecorView(),
				"fonts/evochronfontRU.ttf");
	}

	private void showWarning(String message) {
		ExceptionReport report = new ExceptionReport(this);
		report.showWindow("Warning", message);
	}

	public void onLogin(View v) {

		// Only equality of the two fields is checked before contacting the server; two empty
		// fields count as matching.
		if (!password.getText().toString().equals(passwordAgain.getText().toString())) {
			showWarning("passwords do not match");
		} else {
			Status status;
			String login = this.login.getText().toString();
			String password = this.password.getText().toString();
			try {
				status = scores.registerUser(login, password);
			} catch (Exception ex) {
				// Network or server errors go to InternetExceptionHandler and end the attempt, so
				// status is only read after a completed request.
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
				showWarning("Server responde: " + status.message);
			}
		}

	}

	public void onCancel(View v) {
		launcher.setActivityResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Accepts the launcher's parameters, such as the local account LoginActivity passes, and
	 * ignores them.
	 */
	public void readParams(Object[] params) {
	}
}
