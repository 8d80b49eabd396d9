/*
 * Shows a dialog with a title, a message and one OK button, through an instance or the static
 * helpers, which build a new instance each call.
 */
package lennon.fingermaze.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ExceptionReport 
{
	private Context mContext = null;
	
	public ExceptionReport(Context context)
	{
		mContext = context;
	}
	
	public void showWindow(String caption, String text, DialogInterface.OnClickListener onOK)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(caption);
        builder.setMessage(text);
        // A null listener leaves OK to simply dismiss the dialog.
        builder.setPositiveButton(android.R.string.ok, onOK);
        builder.show();
	}
	
	public void showWindow(String caption, String text)
	{
		// Same dialog with no OK action.
		showWindow(caption, text, null);
	}
	
	public static void showMessage(Context context, String caption, String text)
	{
		ExceptionReport report = new ExceptionReport(context);
		report.showWindow(caption, text);
	}
	
	public static void showMessage(Context context, String caption, String text, DialogInterface.OnClickListener onOK)
	{
		ExceptionReport report = new ExceptionReport(context);
		report.showWindow(caption, text, onOK);
	}
}
