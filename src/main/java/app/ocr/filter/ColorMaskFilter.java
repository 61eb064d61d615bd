package app.ocr.filter;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import app.ocr.prepare.ImageFilters;
import app.ocr.prepare.ImagePreparer;

/**
 * Represents an image filter designed to apply a mask over image data and deskew it
 * based on the colors available
 *
 * @see ImagePreparer
 * @see ImageFilters
 */
public final class ColorMaskFilter extends ImagePreparer {

    @Override
    public Mat prepare(Mat rgb) {
        e.c.a.a.c(rgb, "rgb");

        // Work on a clone so the caller's rgb is not converted in place.
        Mat ret = rgb.clone();
        e.c.a.a.b(ret, "ret");

        ImageFilters.normalizeImage(ret, 255.0);

        Mat maskImg = new Mat(rgb.rows(), rgb.cols(), CvType.CV_8U);
        Mat maskImgSat = new Mat(rgb.rows(), rgb.cols(), CvType.CV_8U);
        // RGB to HSV
        Imgproc.cvtColor(ret, ret, Imgproc.COLOR_RGB2HSV);
        Core.inRange(ret, new Scalar(0.0, 47.0, 0.0),
                new Scalar(40.0, 255.0, 255.0), maskImg);
        Core.inRange(ret, new Scalar(0.0, 70.0, 0.0),
                new Scalar(255.0, 255.0, 255.0), maskImgSat);

        Imgproc.medianBlur(maskImgSat, maskImgSat, 3);

        // HSV back to RGB
        Imgproc.cvtColor(ret, ret, Imgproc.COLOR_HSV2RGB);

        Mat retMaskF = Mat.zeros(ret.rows(), ret.cols(), ret.type());
        // Only pixels inside maskImg are copied from ret, which is back in RGB at this point.
        Core.bitwise_and(ret, ret, retMaskF, maskImg);
        // RGB to grayscale
        Imgproc.cvtColor(retMaskF, retMaskF, Imgproc.COLOR_RGB2GRAY);

        e.c.a.a.b(retMaskF, "retMaskF");

        // Deskew runs before the second normalization, so the threshold at 128 sees the
        // renormalized image.
        ImageFilters.deskew(retMaskF);
        ImageFilters.normalizeImage(retMaskF, 255.0);
        // Inverted binary threshold
        Imgproc.threshold(retMaskF, retMaskF, 128.0,
                255.0, Imgproc.THRESH_BINARY_INV);

        ImageFilters.denoise(retMaskF);

        return retMaskF;

    }
}
