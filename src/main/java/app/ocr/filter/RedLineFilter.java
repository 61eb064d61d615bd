package app.ocr.filter;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import app.ocr.prepare.ImageFilters;
import app.ocr.prepare.ImagePreparer;
import f.a.c.f_2;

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

        // Clone so the caller's rgb is left untouched by the in-place conversions.
        Mat ret = rgb.clone();
        e.c.a.a.b(ret, "ret");

        ImageFilters.normalizeImage(ret, 255.0);

        Mat maskImgRend = Mat.k(rgb.h(), rgb.c(), 0);
        Mat maskImgRstart = Mat.k(rgb.h(), rgb.c(), 0);
        Mat maskImgSat = Mat.k(rgb.h(), rgb.c(), 0);
        Mat retMaskFinalY = Mat.k(rgb.h(), rgb.c(), 0);
        Mat retMaskFinalX = Mat.k(rgb.h(), rgb.c(), 0);
        Mat retMaskF = Mat.k(rgb.h(), rgb.c(), rgb.j());

        // RGB to HSV
        Imgproc.cvtColor_1(ret.a_4, ret.a_4, 41);

        // Red wraps around hue 0, so ranges near both ends are ORed. A saturation floor of 4 keeps
        // even faintly tinted pixels.
        Core.a(ret, new f_2(0.0, 4.0, 0.0),
                new f_2(25.0, 255.0, 255.0), maskImgRend);
        Core.a(ret, new f_2(150.0, 4.0, 0.0),
                new f_2(180.0, 255.0, 255.0), maskImgRstart);
        Core.a(ret, new f_2(0.0, 60.0, 0.0),
                new f_2(255.0, 255.0, 255.0), maskImgSat);

        Imgproc.medianBlur_0(maskImgSat.a_4, maskImgSat.a_4, 7);

        // HSV back to RGB
        Imgproc.cvtColor_1(ret.a_4, ret.a_4, 55);

        Core.bitwise_or_1(maskImgRend.a_4, maskImgRstart.a_4, retMaskFinalY.a_4);
        e.c.a.a.b(retMaskFinalY, "retMaskFinal");

        ImageFilters.denoise(retMaskFinalY);
        // The hue mask is kept only where saturation is at least 60 after blurring.
        Core.bitwise_and_0(retMaskFinalY.a_4, retMaskFinalY.a_4, retMaskFinalX.a_4, maskImgSat.a_4);

        // ret is back in RGB here, so the copied pixels are colour, not HSV.
        Core.bitwise_and_0(ret.a_4, ret.a_4, retMaskF.a_4, retMaskFinalX.a_4);
        // RGB to grayscale
        Imgproc.cvtColor_1(retMaskF.a_4, retMaskF.a_4, 7);

        e.c.a.a.b(retMaskF, "retMaskF");

        ImageFilters.deskew(retMaskF);

        ImageFilters.normalizeImage(retMaskF, 255.0);
        // Inverted binary threshold
        Imgproc.e(retMaskF, retMaskF, 144.0,
                255.0, 1);

        ImageFilters.denoise(retMaskF);

        return retMaskF;

    }
}
