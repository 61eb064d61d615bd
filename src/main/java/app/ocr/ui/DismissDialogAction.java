/*
 * Dialog action whose confirm closes the license dialog held by the activity and clears that
 * reference, so later checks see no dialog open.
 */
package app.ocr.ui;

import app.ocr.ui.dialog.DialogActions;

import com.dorsaza.app.digistatocr.DigistatOCR;

@SuppressWarnings("NullableProblems")
public final class DismissDialogAction extends DialogActions
{
	public final DigistatOCR activity;

	@Override
	public void onConfirm()
	{
		if (activity.licenseDialog != null)
			activity.licenseDialog.cancel();
		activity.licenseDialog = null;
	}

	public DismissDialogAction(DigistatOCR activity)
	{
		this.activity = activity;
	}
}
