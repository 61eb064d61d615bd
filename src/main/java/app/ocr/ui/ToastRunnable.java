/*
 * Runnable that shows a message as a long toast over the activity, so it can be posted to run
 * later, e.g. on the UI thread.
 */
package app.ocr.ui;

import android.widget.Toast;

import com.dorsaza.app.digistatocr.DigistatOCR;

public final class ToastRunnable implements Runnable
{
	public final DigistatOCR activity;
	public final String message;

	public ToastRunnable(DigistatOCR activity, String message)
	{
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run()
	{
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
}
