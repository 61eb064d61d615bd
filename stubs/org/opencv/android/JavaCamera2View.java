// Stand-in for OpenCV's Android camera2 view (org.opencv.android.JavaCamera2View). It opens the first
// back camera that the system's CameraManager lists, builds a preview request and a capture session
// with a repeating request, and films the picture that the system property camera.picture names
// (black 640x480 frames when it is unset) as RGBA frames about every 100 ms while a repeating request
// is set. Captures complete through the session below, which also stops and restarts the preview.
package org.opencv.android;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;

import java.util.Collections;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class JavaCamera2View extends CameraBridgeViewBase {

    protected String mCameraID;
    protected CameraDevice mCameraDevice;
    protected CameraCaptureSession mCaptureSession;
    public CaptureRequest.Builder mPreviewRequestBuilder;
    protected Handler backgroundHandler;
    private HandlerThread backgroundThread;
    private Mat picture;

    public JavaCamera2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void enableView() {
        String path = System.getProperty("camera.picture");
        Mat bgr = path != null ? Imgcodecs.imread(path) : new Mat();
        picture = Mat.zeros(480, 640, CvType.CV_8UC4);
        if (!bgr.empty()) {
            Imgproc.cvtColor(bgr, picture, Imgproc.COLOR_BGR2RGBA);
        }
        backgroundThread = new HandlerThread("OpenCVCameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // Only a camera facing back is taken; OpenCV's own view, with its default index of
                // any camera, opens the first listed id whatever its facing.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    mCameraID = id;
                    manager.openCamera(id, stateCallback, backgroundHandler);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void disableView() {
        // No camera callback or frame runs after this; the camera is closed from this thread.
        backgroundThread.quit();
        try {
            backgroundThread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Session and camera are closed only after the thread has ended, whereas OpenCV's view
        // closes them first and then stops its thread with quitSafely, which still runs messages
        // already due.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mListener != null) {
            mListener.onCameraViewStopped();
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            try {
                mPreviewRequestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                // No output surface is given, so the session yields no frames itself; OpenCV's
                // view passes an ImageReader surface and converts the YUV images it receives.
                camera.createCaptureSession(Collections.<Surface>emptyList(), sessionCallback, backgroundHandler);
            } catch (CameraAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            mCameraDevice = null;
        }
    };

    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            if (mCameraDevice == null) {
                return;
            }
            mCaptureSession = new PreviewSession(session);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            try {
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, backgroundHandler);
            } catch (CameraAccessException e) {
                throw new IllegalStateException(e);
            }
            // The listener hears of the size on the UI thread before the first frame arrives.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mListener != null) {
                    mListener.onCameraViewStarted(picture.cols(), picture.rows());
                }
                backgroundHandler.post(filmFrame);
            });
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
        }
    };

    private final CvCameraViewFrame frame = new CvCameraViewFrame() {
        private final Mat rgba = new Mat();
        private final Mat gray = new Mat();

        @Override
        public Mat rgba() {
            picture.copyTo(rgba);
            return rgba;
        }

        @Override
        public Mat gray() {
            Imgproc.cvtColor(picture, gray, Imgproc.COLOR_RGBA2GRAY);
            return gray;
        }
    };

    private final Runnable filmFrame = new Runnable() {
        @Override
        public void run() {
            PreviewSession session = (PreviewSession) mCaptureSession;
            if (session == null) {
                return;
            }
            if (session.repeating != null) {
                deliverAndDrawFrame(frame);
            }
            backgroundHandler.postDelayed(this, 100);
        }
    };

    /**
     * The camera service's session, with what this stand-in supplies itself: stopping the repeating
     * request and completing captures on the given handler.
     */
    private final class PreviewSession extends CameraCaptureSession {
        final CameraCaptureSession session;
        volatile CaptureRequest repeating;

        PreviewSession(CameraCaptureSession session) {
            this.session = session;
        }

        @Override
        public int capture(CaptureRequest request, CaptureCallback callback, Handler handler) throws CameraAccessException {
            // The completion is posted at once on the given handler, or on the background one,
            // with empty metadata, instead of coming from the camera after the capture as on a
            // device.
            int id = session.capture(request, callback, handler);
            if (callback != null) {
                (handler != null ? handler : backgroundHandler).post(() ->
                        callback.onCaptureCompleted(this, request, new TotalCaptureResult(new CameraMetadataNative(), id)));
            }
            return id;
        }

        @Override
        public int setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler) throws CameraAccessException {
            repeating = request;
            return session.setRepeatingRequest(request, callback, handler);
        }

        @Override
        public void stopRepeating() {
            // Only the local request is cleared, which stops filmFrame from delivering; the
            // wrapped session keeps its repeating request, unlike a real session, where
            // stopRepeating ends it.
            repeating = null;
        }

        @Override
        public void close() {
            repeating = null;
            session.close();
        }

        @Override
        public CameraDevice getDevice() {
            return session.getDevice();
        }

        @Override
        public void prepare(Surface surface) throws CameraAccessException {
            session.prepare(surface);
        }

        @Override
        public void prepare(int maxCount, Surface surface) throws CameraAccessException {
            session.prepare(maxCount, surface);
        }

        @Override
        public void tearDown(Surface surface) throws CameraAccessException {
            session.tearDown(surface);
        }

        @Override
        public void finalizeOutputConfigurations(List<OutputConfiguration> configs) throws CameraAccessException {
            session.finalizeOutputConfigurations(configs);
        }

        @Override
        public int captureBurst(List<CaptureRequest> requests, CaptureCallback callback, Handler handler) throws CameraAccessException {
            return session.captureBurst(requests, callback, handler);
        }

        @Override
        public int setRepeatingBurst(List<CaptureRequest> requests, CaptureCallback callback, Handler handler) throws CameraAccessException {
            return session.setRepeatingBurst(requests, callback, handler);
        }

        @Override
        public void abortCaptures() throws CameraAccessException {
            session.abortCaptures();
        }

        @Override
        public boolean isReprocessable() {
            return session.isReprocessable();
        }

        @Override
        public Surface getInputSurface() {
            return session.getInputSurface();
        }
    }
}
