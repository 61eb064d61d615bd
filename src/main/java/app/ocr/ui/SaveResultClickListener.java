/*
 * Click handler that finishes a scan: if a save URI is set, it paints each finished area's image
 * onto a black bitmap and writes that as JPEG. It then returns the areas' texts and indices to the
 * caller as pipe-joined extras with RESULT_OK.
 */
package app.ocr.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import app.geometry.FloatPoint;
import app.ui.area.AreaManager;
import app.ui.area.OcrArea;
import ocr.device.OcrDevice;

import com.dorsaza.app.digistatocr.DigistatOCR;

import java.io.OutputStream;

public final class SaveResultClickListener implements View.OnClickListener
{
	public final DigistatOCR activity;

	@Override
	public void onClick(View v)
	{
		final Uri path = activity.saveImageUri;
		if (path != null)
		{
			final Context ctx = activity.getApplicationContext();
			final OcrDevice device = activity.getOcrDevice();
			// The float size is truncated to whole pixels when the composite bitmap is created.
			final FloatPoint imageSize = activity.targetSize;

			// paint the image of every finished area onto a black canvas of the target size
			final Bitmap calculatedAreas = Bitmap.createBitmap((int) imageSize.x, (int) imageSize.y, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(calculatedAreas);
			canvas.drawARGB(255, 0, 0, 0);
			boolean anyDrawn = false;
			for (final OcrArea area : device.getAreaManager().areas)
			{
				if (area.isDone())
				{
					final Bitmap image = area.displayImage;
					if (image != null)
					{
						final org.opencv.core.Point[] corners = area.outline.toArray();
						// Outline corners 0 and 2 give the left-top and right-bottom of the
						// destination rectangle, and the image is scaled to fill it.
						canvas.drawBitmap(image, null,
								new Rect((int) corners[0].x, (int) corners[0].y, (int) corners[2].x, (int) corners[2].y), null);
						anyDrawn = true;
					}
				}
			}

			// When nothing was drawn, no file is written; a failed write is only logged, and the
			// result is still returned below.
			if (anyDrawn)
			{
				try
				{
					final OutputStream stream = ctx.getContentResolver().openOutputStream(path);
					if (stream != null)
					{
						calculatedAreas.compress(Bitmap.CompressFormat.JPEG, 90, stream);
						stream.close();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		final Intent data = new Intent();

		final OcrDevice device = activity.getOcrDevice();
		final AreaManager areaManager = device.getAreaManager();

		String ssResult = "";
		// An unfinished area adds an empty slot so positions still line up, e.g. texts 12,
		// unfinished, 7 give "12||7"; with no areas the result is an empty string.
		for (int i = 0, iSz = areaManager.areas.size(); i < iSz; i++)
		{
			String res = areaManager.areas.get(i).resultText;
			if (!areaManager.areas.get(i).isDone())
				res = "";
			ssResult += res;

			// join strings with | character
			if (i != areaManager.areas.size() - 1)
			{
				ssResult += "|";
			}
		}

		data.putExtra("dgocrresult", ssResult);

		// This is the same area manager as above, so each id lines up with the text at the same
		// position.
		final AreaManager idAreaManager = activity.getOcrDevice().getAreaManager();

		ssResult = "";
		for (int i = 0, iSz = idAreaManager.areas.size(); i < iSz; i++)
		{
			ssResult += String.valueOf(idAreaManager.areas.get(i).index);

			// join strings with | character
			if (i != idAreaManager.areas.size() - 1)
				ssResult = ssResult + "|";
		}

		data.putExtra("dgocrids", ssResult);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	public SaveResultClickListener(DigistatOCR activity)
	{
		this.activity = activity;
	}
}
