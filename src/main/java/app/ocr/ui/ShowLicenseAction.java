/*
 * Dialog actions for the info dialog: confirming just closes it, while cancelling closes it and
 * opens a license dialog showing the raw legal resource. The license dialog is stored on the
 * activity so DismissDialogAction can cancel and clear it later.
 */
package app.ocr.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import app.ocr.ui.dialog.ConfirmClickListener;
import app.ocr.ui.dialog.DialogActions;

import com.dorsaza.app.digistatocr.DigistatOCR;
import com.dorsaza.app.digistatocr.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressWarnings("NullableProblems")
public final class ShowLicenseAction extends DialogActions
{
	public final DigistatOCR activity;

	@Override
	public void onCancel()
	{
		// The info dialog is closed first so that only the license dialog remains on screen.
		if (activity.infoDialog != null)
			activity.infoDialog.cancel();
		activity.infoDialog = null;

		final Context ctx = activity.getApplicationContext();
		final InputStream stream = ctx.getResources().openRawResource(R.raw.legal);
		final StringBuilder text = new StringBuilder();
		String legalNotice = null;
		// Closing the reader closes the resource stream too.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream)))
		{
			String line;
			// readLine strips line ends, so a newline is appended after each line to keep the
			// notice's layout.
			while ((line = reader.readLine()) != null)
			{
				text.append(line);
				text.append('\n');
			}
			legalNotice = text.toString();
		} catch (IOException e)
		{
			// an unreadable notice leaves legalNotice null, so no dialog is shown
		}

		if (legalNotice != null)
		{
			final String title = activity.getString(R.string.dialog_license);
			final DismissDialogAction handler = new DismissDialogAction(activity);
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(legalNotice);
			// The dialog is not cancelable, so back presses and outside taps do not close it.
			builder.setCancelable(false);
			final String okText = activity.getString(R.string.dialog_ok);
			final ConfirmClickListener okListener = new ConfirmClickListener(handler);
			builder.setPositiveButton(okText, okListener);
			final Dialog dialog = builder.create();
			dialog.show();
			activity.licenseDialog = dialog;
		}
	}

	@Override
	public void onConfirm()
	{
		// Unlike onCancel, confirming shows nothing further.
		if (activity.infoDialog != null)
			activity.infoDialog.cancel();
		activity.infoDialog = null;
	}

	public ShowLicenseAction(DigistatOCR activity)
	{
		this.activity = activity;
	}
}
