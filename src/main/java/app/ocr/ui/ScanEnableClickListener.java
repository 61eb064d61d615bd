/*
 * Click handler that only raises the activity's savePending flag, leaving the save itself to code
 * that reads it.
 */
package app.ocr.ui;

import android.view.View;

import com.dorsaza.app.digistatocr.DigistatOCR;

public final class ScanEnableClickListener implements View.OnClickListener
{
	public final DigistatOCR activity;

	@Override
	public void onClick(View v)
	{
		activity.savePending = true;
	}

	public ScanEnableClickListener(DigistatOCR activity)
	{
		this.activity = activity;
	}
}
