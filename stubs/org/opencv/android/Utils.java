// Stand-in for OpenCV's Android Utils (org.opencv.android.Utils), whose natives exist for Android
// only: matToBitmap copies the pixels in Java.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /**
     * Copies an 8-bit Mat of 1 (grey), 3 (RGB) or 4 (RGBA) channels into a bitmap of the same size; an
     * opaque bitmap keeps its pixels opaque.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols(), h = mat.rows(), cn = mat.channels();
        if (mat.depth() != CvType.CV_8U || (cn != 1 && cn != 3 && cn != 4) || bmp.getWidth() != w || bmp.getHeight() != h) {
            throw new IllegalArgumentException("Mat " + mat + " does not fit bitmap " + bmp.getWidth() + "x" + bmp.getHeight());
        }
        byte[] data = new byte[w * h * cn];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0, p = 0; i < pixels.length; i++, p += cn) {
            int r = data[p] & 0xff;
            int g = cn == 1 ? r : data[p + 1] & 0xff;
            int b = cn == 1 ? r : data[p + 2] & 0xff;
            int a = cn == 4 && bmp.hasAlpha() ? data[p + 3] & 0xff : 255;
            pixels[i] = Color.argb(a, r, g, b);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
