// Stand-in for OpenCV's Android camera view base (org.opencv.android.CameraBridgeViewBase): hands
// each frame that the camera delivers to the listener and shows on the view the Mat it returns.
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends SurfaceView {

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public interface CvCameraViewFrame {
        Mat rgba();

        Mat gray();
    }

    protected CvCameraViewListener2 mListener;
    private volatile Bitmap mCacheBitmap;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    /** Opens the camera; the listener hears onCameraViewStarted, then gets the frames. */
    public abstract void enableView();

    /** Closes the camera; the listener hears onCameraViewStopped. */
    public abstract void disableView();

    /** Called on the camera's thread for each frame. */
    protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
        Mat modified = mListener != null ? mListener.onCameraFrame(frame) : frame.rgba();
        if (modified != null) {
            Bitmap bmp = Bitmap.createBitmap(modified.cols(), modified.rows(), Bitmap.Config.ARGB_8888);
            // Camera frames are opaque, whatever the alpha of what was drawn on them.
            bmp.setHasAlpha(false);
            Utils.matToBitmap(modified, bmp);
            mCacheBitmap = bmp;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bmp = mCacheBitmap;
        if (bmp != null) {
            // Fit the frame into the view, keeping its aspect ratio.
            float scale = Math.min((float) getWidth() / bmp.getWidth(), (float) getHeight() / bmp.getHeight());
            int w = (int) (bmp.getWidth() * scale), h = (int) (bmp.getHeight() * scale);
            int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
            canvas.drawBitmap(bmp, null, new Rect(left, top, left + w, top + h), null);
        }
    }
}
