/*
 * Keeps only the reddish, saturated parts of an RGB image and turns them into an inverted
 * black-and-white image. Red hues are taken from both ends of OpenCV's 0–180 hue range and limited
 * to saturated pixels. The result masks the normalized colour copy, which is then deskewed, made
 * grayscale, normalized again and thresholded.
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
 * Represents an image filter designed to filter out all non red garbage from the source data,
 * attempts to deskew the image based on this filter then applies a few cleanup filters
 *
 * @see ImageFilters
 * @see ImagePreparer
 */
public final class RedHueFilter extends ImagePreparer {

    @Override
    public Mat prepare(Mat rgb) {
        e.c.a.a.c(rgb, "rgb");

        Mat normalizedImg = rgb.clone();
        e.c.a.a.b(normalizedImg, "normalizedImg");

        ImageFilters.normalizeImage(normalizedImg, 255.0);

        // normalizedImg is converted to HSV in place below, so retFinal keeps the normalized RGB
        // pixels that the final mask selects.
        Mat retFinal = normalizedImg.clone();

        Mat maskImgRend = Mat.zeros(rgb.rows(), rgb.cols(), CvType.CV_8U);
        Mat maskImgRstart = Mat.zeros(rgb.rows(), rgb.cols(), CvType.CV_8U);
        Mat maskImgSat = Mat.zeros(rgb.rows(), rgb.cols(), CvType.CV_8U);
        Mat retMaskFinalY = Mat.zeros(rgb.rows(), rgb.cols(), CvType.CV_8U);
        Mat retMaskFinalX = Mat.zeros(rgb.rows(), rgb.cols(), CvType.CV_8U);

        // RGB to HSV
        Imgproc.cvtColor(normalizedImg, normalizedImg, Imgproc.COLOR_RGB2HSV);

        // Red wraps around hue 0, so two ranges are needed: 0–25 here and 150–180 below. The value
        // floor of 64 drops dark pixels.
        Core.inRange(normalizedImg, new Scalar(0.0, 0.0, 64.0),
                new Scalar(25.0, 255.0, 255.0), maskImgRend);
        Core.inRange(normalizedImg, new Scalar(150.0, 0.0, 64.0),
                new Scalar(180.0, 255.0, 255.0), maskImgRstart);
        // Any hue with saturation of at least 60 passes, so grey and white areas fall out. The
        // 7-pixel median blur smooths this mask's edges.
        Core.inRange(normalizedImg, new Scalar(0.0, 60.0, 0.0),
                new Scalar(255.0, 255.0, 255.0), maskImgSat);

        Imgproc.medianBlur(maskImgSat, maskImgSat, 7);

        Core.bitwise_or(maskImgRend, maskImgRstart, retMaskFinalY);

        e.c.a.a.b(retMaskFinalY, "retMaskFinal");

        ImageFilters.denoise(retMaskFinalY);

        // A pixel is kept only where both the red mask and the saturation mask are set.
        Core.bitwise_and(retMaskFinalY, retMaskFinalY, retMaskFinalX, maskImgSat);

        Mat retMaskFinalFinal = Mat.zeros(rgb.rows(), rgb.cols(), CvType.CV_8UC3);
        // retMaskFinalFinal starts as all zeros of type CV_8UC3, so pixels outside the mask stay
        // black. The RGB-to-HSV conversion above already needs a three-channel input.
        Core.bitwise_and(retFinal, retFinal, retMaskFinalFinal, retMaskFinalX);

        e.c.a.a.b(retMaskFinalFinal, "retMaskFinalFinal");

        ImageFilters.deskew(retMaskFinalFinal);
        // RGB to grayscale
        Imgproc.cvtColor(retMaskFinalFinal, retMaskFinalFinal, Imgproc.COLOR_RGB2GRAY);

        // After the inverted threshold that follows, pixels brighter than 176 become 0 and all
        // others become 255. A red stroke normalized to 230 therefore comes out black on white.
        ImageFilters.normalizeImage(retMaskFinalFinal, 255.0);
        // Inverted binary threshold
        Imgproc.threshold(retMaskFinalFinal, retMaskFinalFinal,
                176.0, 255.0,
                Imgproc.THRESH_BINARY_INV);

        return retMaskFinalFinal;

    }
}
