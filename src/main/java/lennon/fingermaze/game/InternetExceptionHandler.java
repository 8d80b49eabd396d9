/*
 * Maps network and server failures to a titled error window. Each known exception class gets its
 * own message, and anything else gets a generic one.
 */
package lennon.fingermaze.game;

import android.content.Context;

import java.io.IOException;

import lennon.fingermaze.globalscores.IncorrectResponseException;
import lennon.fingermaze.globalscores.NotLoginedException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class InternetExceptionHandler {
	private static void showError(Context context, String message){
		ExceptionReport report = new ExceptionReport(context);
		report.showWindow("Error",
                  message);
	}
	
	public static void handleException(Context context, Exception ex){
		// ClientProtocolException extends IOException in Apache HttpClient, so it must be tested
		// first or it would get the generic read/connect message.
		if (ex instanceof ClientProtocolException) {
			showError(context, 
					"Problem with communication to server.\n" +
					"Please try again or try some later, this may help.");
		}
		else if (ex instanceof IOException) {
			showError(context, 
					"Error while trying to read from server or can't connect to server.");
		}
		else if (ex instanceof NotLoginedException) {
			showError(context, 
					"You should be loged in.");
		}
		else if (ex instanceof ParseException) {
			showError(context, 
					"Problem with parsing server response.\n" + 
					"Please contact a developer.");
		}
		else if (ex instanceof IncorrectResponseException) {
			showError(context, 
					"Server respond with unexpected data.\nPlease contact a developer.");
		}
		else {
			showError(context, 
					"Unknow error occured.\n" + 
					"Please contact a developer.");
		}
	}
}
