/*
 * Masks an RGB image down to its red, saturated pixels and produces a deskewed, inverted binary
 * image. The two red hue ranges accept any brightness with saturation of at least 4. A separate
 * mask that requires saturation of at least 60 narrows the result further. The masked colour image
 * is then made grayscale, deskewed, normalized, thresholded at 144 and denoised.
 */
package app.ocr.filter;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import app.ocr.prepare.ImageFilters;
import app.ocr.prepare.ImagePreparer;

/**
 * Represents an image filter designed to filter out all non red tint from external source data
 *
 * @see ImagePreparer
 * @see ImageFilters
 */
public final class RedLineFilter extends ImagePreparer {

    @Override
    public Mat prepare(Mat rgb) {
        e.c.a.a.c(rgb, "rgb");

        // ret is a clone, so the in-place conversions below leave the caller's Mat unchanged.
        Mat ret = rgb.clone();
        e.c.a.a.b(ret, "ret");

        ImageFilters.normalizeImage(ret, 255.0);

        Mat maskImgRend = Mat.zeros(rgb.rows(), rgb.cols(), CvType.CV_8U);
        Mat maskImgRstart = Mat.zeros(rgb.rows(), rgb.cols(), CvType.CV_8U);
        Mat maskImgSat = Mat.zeros(rgb.rows(), rgb.cols(), CvType.CV_8U);
        Mat retMaskFinalY = Mat.zeros(rgb.rows(), rgb.cols(), CvType.CV_8U);
        Mat retMaskFinalX = Mat.zeros(rgb.rows(), rgb.cols(), CvType.CV_8U);
        // retMaskF has the input's type and starts as all zeros, so pixels outside the final mask
        // stay black after the masked copy.
        Mat retMaskF = Mat.zeros(rgb.rows(), rgb.cols(), rgb.type());

        // RGB to HSV
        Imgproc.cvtColor(ret, ret, Imgproc.COLOR_RGB2HSV);

        // Hue 0–25 and hue 150–180 cover red on both sides of the wrap at 0 in OpenCV's 0–180 hue
        // scale.
        Core.inRange(ret, new Scalar(0.0, 4.0, 0.0),
                new Scalar(25.0, 255.0, 255.0), maskImgRend);
        Core.inRange(ret, new Scalar(150.0, 4.0, 0.0),
                new Scalar(180.0, 255.0, 255.0), maskImgRstart);
        Core.inRange(ret, new Scalar(0.0, 60.0, 0.0),
                new Scalar(255.0, 255.0, 255.0), maskImgSat);

        Imgproc.medianBlur(maskImgSat, maskImgSat, 7);

        // HSV back to RGB
        Imgproc.cvtColor(ret, ret, Imgproc.COLOR_HSV2RGB);

        Core.bitwise_or(maskImgRend, maskImgRstart, retMaskFinalY);
        e.c.a.a.b(retMaskFinalY, "retMaskFinal");

        ImageFilters.denoise(retMaskFinalY);
        Core.bitwise_and(retMaskFinalY, retMaskFinalY, retMaskFinalX, maskImgSat);

        // ret has been converted back to RGB by this point, so the masked copy keeps the original
        // colours before it is made grayscale.
        Core.bitwise_and(ret, ret, retMaskF, retMaskFinalX);
        // RGB to grayscale
        Imgproc.cvtColor(retMaskF, retMaskF, Imgproc.COLOR_RGB2GRAY);

        e.c.a.a.b(retMaskF, "retMaskF");

        ImageFilters.deskew(retMaskF);

        // With the inverted threshold that follows, pixels above 144 become 0 and the rest become
        // 255. For example, a normalized gray of 200 turns black.
        ImageFilters.normalizeImage(retMaskF, 255.0);
        // Inverted binary threshold
        Imgproc.threshold(retMaskF, retMaskF, 144.0,
                255.0, Imgproc.THRESH_BINARY_INV);

        ImageFilters.denoise(retMaskF);

        return retMaskF;

    }
}
