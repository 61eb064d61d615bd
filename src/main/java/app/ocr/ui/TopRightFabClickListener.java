/*
 * Click handler for the top-right floating button; it passes the activity and that button to the
 * activity's static cycleMode, which does the switching.
 */
package app.ocr.ui;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorsaza.app.digistatocr.DigistatOCR;

public final class TopRightFabClickListener implements View.OnClickListener
{
	public final DigistatOCR activity;

	@Override
	public void onClick(View v)
	{
		final FloatingActionButton btn = activity.fabTopRight;
		DigistatOCR.cycleMode(activity, btn);
	}

	public TopRightFabClickListener(DigistatOCR activity)
	{
		this.activity = activity;
	}
}
