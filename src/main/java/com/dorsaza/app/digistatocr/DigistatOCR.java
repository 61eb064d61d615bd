/*
 * Runs the camera preview, hands frames to one background worker that reads one monitor area at a
 * time, and draws each area's outline and result on screen. onCreate builds the device for the
 * variant named in the Intent, along with its areas, views, worker pool and button listeners.
 * onResume and onPause start and stop the camera view, whose callbacks then drive the rest. Each
 * frame arrives on the camera's thread, applies any pending area reconfiguration or frame save,
 * offers a copy of itself for the next available area, outlines the areas by state and posts
 * showResults to the UI thread. The device object is shared by the activity, the click listeners
 * and the worker task.
 */
package com.dorsaza.app.digistatocr;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import app.geometry.FloatPoint;
import app.ocr.ui.CancelClickListener;
import app.ocr.ui.FlashToggleClickListener;
import app.ocr.ui.OcrClickListener;
import app.ocr.ui.SaveResultClickListener;
import app.ocr.ui.ScanEnableClickListener;
import app.ocr.ui.ToastRunnable;
import app.ocr.ui.TopLeftFabClickListener;
import app.ocr.ui.TopRightFabClickListener;
import app.ui.area.OcrArea;
import ocr.device.OcrDevice;
import ocr.device.ge.GeV100Device;
import ocr.worker.OcrFrameTask;
import ocr.worker.WorkerPool;

import com.dorsaza.app.digistatocr.camera.DigistatOCRCamera2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Started by another app with an Intent: films the monitor, reads each of its areas and hands the
 * values back. Extras: "dgocrvariant" (int, the monitor variant, 0 when absent) and
 * MediaStore.EXTRA_OUTPUT (a Uri for the composite JPEG of the read areas).
 */
public class DigistatOCR extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {

    /** Folder that captured frames are written to; set in onCreate. */
    public static String OCR_DIR;

    /**
     * Set by the info button's listener and cleared once the dialog closes; the tests expect null
     * after either dialog button is pressed.
     */
    public Dialog infoDialog;
    public Dialog licenseDialog;
    /**
     * Null when the caller gave no MediaStore.EXTRA_OUTPUT.
     */
    public Uri saveImageUri;
    /**
     * Frame size as reported by onCameraViewStarted, 640x480 in the tests; null until the camera
     * has started.
     */
    public FloatPoint targetSize;
    /**
     * Volatile because it is written from a click on the UI thread and read and cleared by
     * onCameraFrame on the camera's thread.
     */
    public volatile boolean savePending;
    public FloatingActionButton fabTopLeft;
    public FloatingActionButton fabTopRight;

    private DigistatOCRCamera2 cameraView;
    private OcrDevice ocrDevice;
    private final WorkerPool workerPool = new WorkerPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the OpenCV native code before any Mat is built here or by the device.
        OpenCVLoader.initDebug();
        setContentView(R.layout.activity_ocr);
        // Files here are kept for the scan button's captured frames; the OCR models go under the
        // app's files directory instead.
        OCR_DIR = getExternalFilesDir(null) + "/DIGISTATOCR/";
        saveImageUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        GeV100Device device = new GeV100Device(this);
        // The variant must be set before the device builds its areas, which differ by variant:
        // variant 2 has five areas and the others have six.
        device.variant = getIntent().getIntExtra("dgocrvariant", 0);
        ocrDevice = device;
        device.initOcr();
        View overlay = findViewById(R.id.overlay);
        device.inflateLayout(overlay);
        device.bindViews(overlay);
        device.configureAreas();

        // One worker; a frame that comes while it is busy is dropped rather than queued.
        workerPool.queue = new SynchronousQueue<>();
        // One core and one maximum thread with no keep-alive time, so the single worker thread
        // stays for the activity's lifetime.
        workerPool.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, workerPool.queue,
                new ThreadPoolExecutor.DiscardPolicy());

        fabTopLeft = findViewById(R.id.fabTopLeft);
        fabTopLeft.setOnClickListener(new TopLeftFabClickListener(this));
        fabTopRight = findViewById(R.id.fabTopRight);
        fabTopRight.setOnClickListener(new TopRightFabClickListener(this));
        findViewById(R.id.btnTorch).setOnClickListener(new FlashToggleClickListener(this));
        findViewById(R.id.btnSave).setOnClickListener(new SaveResultClickListener(this));
        findViewById(R.id.btnCancel).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.btnScan).setOnClickListener(new ScanEnableClickListener(this));
        // Codes 0 and 1 both focus on the current area, from the camera view and the focus button;
        // code 2 opens the About dialog.
        findViewById(R.id.btnFocus).setOnClickListener(new OcrClickListener(1, this));
        findViewById(R.id.btnInfo).setOnClickListener(new OcrClickListener(2, this));
        cameraView = findViewById(R.id.cameraView);
        cameraView.setOnClickListener(new OcrClickListener(0, this));
        // From here on the camera view calls onCameraViewStarted, onCameraFrame and
        // onCameraViewStopped on this activity.
        cameraView.setCvCameraViewListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.enableView();
    }

    @Override
    protected void onPause() {
        // Stopping the view before super.onPause stops new frames from reaching the device while
        // the activity pauses.
        cameraView.disableView();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // shutdown lets a task already running finish but accepts no new ones.
        workerPool.executor.shutdown();
        super.onDestroy();
    }

    public DigistatOCRCamera2 getCameraView() {
        return cameraView;
    }

    public OcrDevice getOcrDevice() {
        return ocrDevice;
    }

    /** Steps the filter mode 0 -> 1 -> 2 -> 0; the next frame reconfigures the areas. */
    public static void cycleMode(DigistatOCR activity, FloatingActionButton button) {
        OcrDevice device = activity.getOcrDevice();
        // Wraps with modulo 3: for example, mode 2 becomes (2 + 1) % 3 = 0.
        device.mode = (device.mode + 1) % 3;
        device.needsRefresh = true;
        // Gives "Mode 1" in English after one press, taking the label from the button_mode string.
        button.setText(activity.getString(R.string.button_mode) + " " + device.mode);
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        targetSize = new FloatPoint(width, height);
        // Area labels are shown only while the camera runs; onCameraViewStopped hides them again.
        ocrDevice.getAreaManager().setAllVisible(true);
    }

    @Override
    public void onCameraViewStopped() {
        ocrDevice.getAreaManager().setAllVisible(false);
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        Mat frame = inputFrame.rgba();
        if (ocrDevice.needsRefresh) {
            // Reconfiguring here, on the camera's thread between frames, keeps areas from changing
            // while a frame is being handled.
            ocrDevice.configureAreas();
        }
        if (savePending) {
            // Cleared before the write so that only one frame is saved per request.
            savePending = false;
            new File(OCR_DIR).mkdirs();
            String path = OCR_DIR + System.currentTimeMillis() + ".png";
            Mat bgr = new Mat();
            // Imgcodecs.imwrite expects BGR channel order, so the RGBA frame is converted first or
            // the saved colours would be swapped.
            Imgproc.cvtColor(frame, bgr, Imgproc.COLOR_RGBA2BGR);
            Imgcodecs.imwrite(path, bgr);
            runOnUiThread(new ToastRunnable(this, getString(R.string.toast_saved, path)));
        }
        OcrArea area = ocrDevice.findAvailableArea();
        if (area != null) {
            // The clone gives the worker its own pixels, so the outlines drawn below and the
            // camera's reuse of its buffer cannot reach the frame being read. When the worker is
            // busy the task is discarded, and the clone with it.
            workerPool.executor.execute(new OcrFrameTask(frame.clone(), ocrDevice, area));
        }
        // Drawn in this order: red for areas still reading and not highlighted, green for done
        // areas, and violet for highlighted areas last, so violet lies on top where outlines
        // overlap.
        drawOutlines(frame, ocrDevice.getAreaManager().getRoisByFlag(false), ocrDevice.redColor);
        drawOutlines(frame, ocrDevice.getAreaManager().getRoisByState(2), ocrDevice.greenColor);
        drawOutlines(frame, ocrDevice.getAreaManager().getRoisByFlag(true), ocrDevice.violetColor);
        // Views may only be touched on the UI thread, and this method runs on the camera's.
        runOnUiThread(this::showResults);
        // The returned Mat is what the camera view displays, outlines included.
        return frame;
    }

    private static void drawOutlines(Mat frame, List<MatOfPoint> outlines, Scalar color) {
        Imgproc.polylines(frame, outlines, true, color, 2);
    }

    private void showResults() {
        for (OcrArea area : ocrDevice.getAreaManager().areas) {
            if (area.label != null) {
                // Areas built without views have null label and imageView and are skipped.
                area.label.setText(area.name + ": " + area.resultText);
            }
            if (area.imageView != null) {
                area.imageView.setImageBitmap(area.img);
            }
        }
    }
}
