/*
 * Button handler that closes the activity with RESULT_CANCELED and no result Intent, so the caller
 * receives no OCR data.
 */
package app.ocr.ui;

import android.app.Activity;
import android.view.View;

import com.dorsaza.app.digistatocr.DigistatOCR;

public final class CancelClickListener implements View.OnClickListener
{
	public final DigistatOCR activity;

	public CancelClickListener(DigistatOCR activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.setResult(Activity.RESULT_CANCELED, null);
		activity.finish();
	}
}
