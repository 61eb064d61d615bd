package ocr.worker;

import android.graphics.Bitmap;

import app.ui.area.OcrArea;
import ocr.device.OcrDevice;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

/**
 * Task that processes a single frame for OCR and feeds the result into an OcrArea.
 *
 * <p>
 * Crops the frame to the area's region, applies the area's preparer
 * and passes the prepared image to the assigned {@link OcrArea}.
 * </p>
 */
public class OcrFrameTask implements Runnable {
    public final Mat frame;
    public final OcrDevice ocrDevice;
    public final OcrArea ocrArea;

    /**
     * Creates a new OCR task for the given frame, device, and area.
     *
     * @param frame     The camera frame to process, a copy that the task releases when it ends.
     * @param ocrDevice The active {@link OcrDevice}, which validates the prepared image.
     * @param ocrArea   Target {@link OcrArea} for result delivery.
     */
    public OcrFrameTask(Mat frame, OcrDevice ocrDevice, OcrArea ocrArea) {
        this.frame = frame;
        this.ocrDevice = ocrDevice;
        this.ocrArea = ocrArea;
    }

    /**
     * Executes the OCR pipeline:
     *  - Extracts the ROI from the frame
     *  - Applies the area's image preparer
     *  - Updates the area's bitmaps
     *  - Passes the prepared image to {@link OcrArea#process(Mat)} if the device accepts it
     */
    @Override
    public void run() {
        // Skip if this area is already processing
        if (ocrArea.pending) {
            frame.release();
            return;
        }
        // Marks the area so that other tasks for it return at once until this run reaches its end.
        ocrArea.pending = true;

        // Cleared and released in the finally block, also when a step below throws.
        Mat cropped = null;
        Mat prepared = null;
        try {
            // Extract region of interest from the frame (bounding box of the area's mask)
            Mat roi = ocrArea.getMatOfPoint();
            // The crop is the bounding box of the area's ROI, so pixels inside that box but outside
            // the ROI are kept.
            Rect box = Imgproc.boundingRect(roi);
            cropped = frame.submat(box);

            // Apply area-specific image preprocessing
            prepared = ocrArea.preparer.prepare(cropped);

            // Lazily create the bitmap for the prepared image
            if (ocrArea.img == null) {
                // Both bitmaps are sized from the first frame only and reused afterwards. matToBitmap
                // needs the bitmap and Mat sizes to match, so the ROI and preparer output must keep
                // that size.
                ocrArea.img = Bitmap.createBitmap(
                        prepared.cols(),
                        prepared.rows(),
                        Bitmap.Config.ARGB_8888);
            }

            // Lazy load of the bitmap to display the image cut
            if (ocrArea.cachedImage == null) {
                ocrArea.cachedImage = Bitmap.createBitmap(
                    cropped.cols(),
                    cropped.rows(),
                    Bitmap.Config.ARGB_8888);
            }

            // Convert OpenCV Mat to Android bitmap
            Utils.matToBitmap(prepared, ocrArea.img);
            Utils.matToBitmap(cropped, ocrArea.cachedImage);

            // Perform OCR only if the device accepts the prepared image
            if(ocrDevice.isValidReading(prepared)) {
                // Trigger OCR processing; failures are ignored
                try {
                    // Exceptions from process are swallowed so that pending is still cleared below.
                    ocrArea.process(prepared);
                } catch (Exception ignored) {
                }
            }
        } finally {
            if (prepared != null) {
                prepared.release();
            }
            if (cropped != null) {
                cropped.release();
            }
            // The frame is this task's own copy, so it is released with the crop.
            frame.release();
            ocrArea.pending = false;
        }
    }

}
