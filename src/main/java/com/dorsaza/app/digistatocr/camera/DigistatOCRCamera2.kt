/*
 * Extends an OpenCV Camera2 preview view with focus and exposure metering on an OCR area.
 * focusOnArea maps the area's outline from preview-frame coordinates to the sensor's active array
 * and stops the repeating preview. It then sends one capture that starts autofocus, followed by a
 * tagged capture that carries focus and exposure regions for that rectangle. captureCallback
 * reacts when the tagged capture completes or any capture fails: it clears focusPending, drops the
 * AF trigger from the shared request builder and restarts the repeating preview through
 * updatePreview. focusPending stops a second focus request from starting while one is in flight.
 */
package com.dorsaza.app.digistatocr.camera

import android.content.Context
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.util.AttributeSet
import android.util.Log
import app.geometry.FloatPoint
import app.ui.area.OcrArea
import org.opencv.android.JavaCamera2View

/**
 * Camera preview that can trigger focus and exposure metering on an OCR area.
 */
class DigistatOCRCamera2(context: Context, attributeSet: AttributeSet?) :
    JavaCamera2View(context, attributeSet) {

    private val manualFocusTag = "MANUAL_FOCUS"

    /** Set by the torch toggle, which also edits the preview request to match. */
    @JvmField
    var torchEnabled: Boolean = false

    /**
     * Written from captureCallback on the background handler thread and read by focusOnArea on the
     * caller's thread, hence volatile.
     */
    @Volatile
    private var focusPending: Boolean = false

    private val captureCallback = object: CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            super.onCaptureCompleted(session, request, result)
            val tag = request.tag
            when (tag) {
                is String -> {
                    when (tag) {
                        manualFocusTag -> {
                            focusPending = false

                            // Each set replaces the previous value for the same key, so only null
                            // stays on the builder. The restarted preview therefore carries no AF
                            // trigger and does not retrigger focus on every frame.
                            mPreviewRequestBuilder.set(
                                CaptureRequest.CONTROL_AF_TRIGGER,
                                CameraMetadata.CONTROL_AF_TRIGGER_IDLE
                            )
                            mPreviewRequestBuilder.set(
                                CaptureRequest.CONTROL_AF_TRIGGER,
                                CameraMetadata.CONTROL_AF_TRIGGER_CANCEL
                            )
                            mPreviewRequestBuilder.set(
                                CaptureRequest.CONTROL_AF_TRIGGER,
                                null
                            )
                            updatePreview()
                        }
                    }
                }
                else -> {
                    Log.v("DigistatOCRCamera2", "Tag cannot be handled")
                }
            }
        }

        override fun onCaptureFailed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            failure: CaptureFailure
        ) {
            super.onCaptureFailed(session, request, failure)
            // Any failed capture clears the flag, so a new focus request is not blocked for good.
            // It also restarts the preview that focusOnArea stopped, without the AF trigger.
            focusPending = false
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, null)
            updatePreview()
        }
    }

    /**
     * Sets the repeating preview request again from mPreviewRequestBuilder, so that its edits reach
     * the camera.
     */
    fun updatePreview() {
        // No callback is passed, so repeating frames never reach captureCallback, even though they
        // carry the manual focus tag.
        mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, backgroundHandler)
    }

    fun focusOnArea(cameraFrameSize: FloatPoint, ocrArea: OcrArea) {
        val cameraManager: CameraManager =
            context
                .getSystemService(Context.CAMERA_SERVICE) as
                    CameraManager

        // MeteringRectangle coordinates are given in the active array's space; without that size
        // the area cannot be mapped, so the method does nothing.
        val characteristics = cameraManager.getCameraCharacteristics(mCameraID)
        val screenRegion: Rect? = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)

        if(screenRegion == null) {
            return
        }

        // A count of zero, or a missing key, means the device takes no regions of that kind, and
        // that region is then not set below.
        val maxAutoFocusRegion = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) ?: 0
        val maxAutoExposureRegion = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) ?: 0

        // This returns before the preview is stopped, so a call made during a pending focus leaves
        // the camera untouched.
        if(focusPending)
        {
            return
        }

        var points = ocrArea.outline.toArray()

        // Points 0 and 2 are used as opposite corners: x and y give the top-left, and w and h the
        // size.
        var x = points[0].x.toFloat()
        var y = points[0].y.toFloat()
        var w = (points[2].x - points[0].x).toFloat()
        var h = (points[2].y - points[0].y).toFloat()

        val cameraFrameWidth = screenRegion.width().toFloat()
        val cameraFrameHeight = screenRegion.height().toFloat()
        var frameWidth = cameraFrameSize.x
        var frameHeight = cameraFrameSize.y

        // When the frame and the sensor differ in orientation (one landscape, one portrait), the
        // rectangle's axes and the frame size are swapped before scaling; for example, a 720x1280
        // frame against a 4000x3000 array.
        if((cameraFrameSize.x >= cameraFrameSize.y) != (cameraFrameWidth >= cameraFrameHeight)) {
            val tempx = x
            x = y
            y = tempx

            val tempw = w
            w = h
            h = tempw

            frameWidth = cameraFrameSize.y
            frameHeight = cameraFrameSize.x
        }

        // Example: a 1280x720 frame on a 4000x3000 array gives 3.125 and about 4.167, so x 100, y
        // 200, w 300, h 100 maps to 312, 833, 937, 416 after truncation.
        val multiplierX = cameraFrameWidth / frameWidth
        val multiplierY = cameraFrameHeight / frameHeight

        // A weight of 999 sits just under the API's maximum metering weight of 1000.
        val rectangle = MeteringRectangle(
            (x * multiplierX).toInt(),
            (y * multiplierY).toInt(),
            (w * multiplierX).toInt(),
            (h * multiplierY).toInt(),
            999
        )


        // The preview stays stopped until captureCallback restarts it after the tagged capture
        // completes or a capture fails.
        mCaptureSession.stopRepeating()
        mPreviewRequestBuilder.set(
            CaptureRequest.CONTROL_AF_TRIGGER,
            CameraMetadata.CONTROL_AF_TRIGGER_IDLE
        )
        mPreviewRequestBuilder.set(
            CaptureRequest.CONTROL_AF_TRIGGER,
            CameraMetadata.CONTROL_AF_TRIGGER_START
        )
        mPreviewRequestBuilder.set(
            CaptureRequest.CONTROL_AE_MODE,
            CameraMetadata.CONTROL_AE_MODE_ON
        )

        // This first capture carries the START trigger but still uses the builder's earlier
        // regions; the new regions reach only the tagged capture below.
        mCaptureSession.capture(mPreviewRequestBuilder.build(), captureCallback, backgroundHandler)

        if(maxAutoFocusRegion > 0) {
            mPreviewRequestBuilder.set(
                CaptureRequest.CONTROL_AF_REGIONS,
                arrayOf(rectangle)
            )
            // In AUTO mode the lens focuses once per trigger, on the region set above, instead of
            // refocusing continuously.
            mPreviewRequestBuilder.set(
                CaptureRequest.CONTROL_AF_MODE,
                CameraMetadata.CONTROL_AF_MODE_AUTO
            )
        }

        if(maxAutoExposureRegion > 0) {
            mPreviewRequestBuilder.set(
                CaptureRequest.CONTROL_AE_REGIONS,
                arrayOf(rectangle)
            )
        }



        // The tag stays on the builder, so later requests built from it also carry it.
        // The flag is set first, as the capture may complete before capture() returns.
        mPreviewRequestBuilder.setTag(manualFocusTag)
        focusPending = true
        // The tagged capture still carries AF_TRIGGER_START and AE_MODE_ON from above, and its
        // completion in captureCallback ends the focus cycle.
        mCaptureSession.capture(mPreviewRequestBuilder.build(), captureCallback, backgroundHandler)
    }
}
