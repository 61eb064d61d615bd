/*
 * Click handler that toggles the camera torch: it flips the preview's torch flag, rewrites the
 * auto-exposure and flash modes on the preview request builder, then reissues the preview so the
 * new modes take effect.
 */
package app.ocr.ui;

import android.hardware.camera2.CaptureRequest;
import android.view.View;

import com.dorsaza.app.digistatocr.DigistatOCR;
import com.dorsaza.app.digistatocr.camera.DigistatOCRCamera2;

public final class FlashToggleClickListener implements View.OnClickListener
{
	public final DigistatOCR activity;

	@Override
	public void onClick(View v)
	{
		final DigistatOCRCamera2 cameraView = activity.getCameraView();
		cameraView.torchEnabled = !cameraView.torchEnabled;
		// Camera2 honours FLASH_MODE only when auto-exposure is plainly ON, so torch needs
		// AE_MODE_ON; turning it off restores auto-flash exposure.
		if (cameraView.torchEnabled)
		{
			//noinspection ConstantConditions
			cameraView.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
			//noinspection ConstantConditions
			cameraView.mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
		} else
		{
			//noinspection ConstantConditions
			cameraView.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
			//noinspection ConstantConditions
			cameraView.mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
		}
		cameraView.updatePreview();
	}

	public FlashToggleClickListener(DigistatOCR activity)
	{
		this.activity = activity;
	}
}
