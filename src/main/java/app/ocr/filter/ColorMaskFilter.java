package app.ocr.filter;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import app.ocr.prepare.ImageFilters;
import app.ocr.prepare.ImagePreparer;
import f.a.c.f_2;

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

        Mat maskImg = new Mat(rgb.h(), rgb.c(), 0);
        Mat maskImgSat = new Mat(rgb.h(), rgb.c(), 0);
        // RGB to HSV
        Imgproc.cvtColor_1(ret.a_4, ret.a_4, 41);
        Core.a(ret, new f_2(0.0, 47.0, 0.0),
                new f_2(40.0, 255.0, 255.0), maskImg);
        Core.a(ret, new f_2(0.0, 70.0, 0.0),
                new f_2(255.0, 255.0, 255.0), maskImgSat);

        Imgproc.medianBlur_0(maskImgSat.a_4, maskImgSat.a_4, 3);

        // HSV back to RGB
        Imgproc.cvtColor_1(ret.a_4, ret.a_4, 55);

        Mat retMaskF = Mat.k(ret.h(), ret.c(), ret.j());
        // Only pixels inside maskImg are copied from ret, which is back in RGB at this point.
        Core.bitwise_and_0(ret.a_4, ret.a_4, retMaskF.a_4, maskImg.a_4);
        // RGB to grayscale
        Imgproc.cvtColor_1(retMaskF.a_4, retMaskF.a_4, 7);

        e.c.a.a.b(retMaskF, "retMaskF");

        // Deskew runs before the second normalization, so the threshold at 128 sees the
        // renormalized image.
        ImageFilters.deskew(retMaskF);
        ImageFilters.normalizeImage(retMaskF, 255.0);
        // Inverted binary threshold
        Imgproc.e(retMaskF, retMaskF, 128.0,
                255.0, 1);

        ImageFilters.denoise(retMaskF);

        return retMaskF;

    }
}
