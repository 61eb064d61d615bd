package app.ocr.filter;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import app.ocr.prepare.ImageFilters;
import app.ocr.prepare.ImagePreparer;
import f.a.c.f_2;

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

        // Cloned before the HSV conversion so the final mask copies normalized RGB pixels, not HSV
        // ones.
        Mat retFinal = normalizedImg.clone();

        Mat maskImgRend = Mat.k(rgb.h(), rgb.c(), 0);
        Mat maskImgRstart = Mat.k(rgb.h(), rgb.c(), 0);
        Mat maskImgSat = Mat.k(rgb.h(), rgb.c(), 0);
        Mat retMaskFinalY = Mat.k(rgb.h(), rgb.c(), 0);
        Mat retMaskFinalX = Mat.k(rgb.h(), rgb.c(), 0);

        // RGB to HSV
        Imgproc.cvtColor_1(normalizedImg.a_4, normalizedImg.a_4, 41);

        // Red sits at both ends of the hue scale, so two ranges, 0 to 25 and 150 to 180, are
        // joined by the OR below.
        Core.a(normalizedImg, new f_2(0.0, 0.0, 64.0),
                new f_2(25.0, 255.0, 255.0), maskImgRend);
        Core.a(normalizedImg, new f_2(150.0, 0.0, 64.0),
                new f_2(180.0, 255.0, 255.0), maskImgRstart);
        Core.a(normalizedImg, new f_2(0.0, 60.0, 0.0),
                new f_2(255.0, 255.0, 255.0), maskImgSat);

        Imgproc.medianBlur_0(maskImgSat.a_4, maskImgSat.a_4, 7);

        Core.bitwise_or_1(maskImgRend.a_4, maskImgRstart.a_4, retMaskFinalY.a_4);

        e.c.a.a.b(retMaskFinalY, "retMaskFinal");

        ImageFilters.denoise(retMaskFinalY);

        // Red pixels are kept only where the blurred saturation mask also holds, dropping pixels
        // with saturation below 60.
        Core.bitwise_and_0(retMaskFinalY.a_4, retMaskFinalY.a_4, retMaskFinalX.a_4, maskImgSat.a_4);

        Mat retMaskFinalFinal = Mat.k(rgb.h(), rgb.c(), f.a.c.a.c);
        Core.bitwise_and_0(retFinal.a_4, retFinal.a_4, retMaskFinalFinal.a_4, retMaskFinalX.a_4);

        e.c.a.a.b(retMaskFinalFinal, "retMaskFinalFinal");

        // Deskew runs on the masked colour image, before the grayscale conversion.
        ImageFilters.deskew(retMaskFinalFinal);
        // RGB to grayscale
        Imgproc.cvtColor_1(retMaskFinalFinal.a_4, retMaskFinalFinal.a_4, 7);

        ImageFilters.normalizeImage(retMaskFinalFinal, 255.0);
        // Inverted binary threshold
        Imgproc.e(retMaskFinalFinal, retMaskFinalFinal,
                176.0, 255.0,
                1);

        return retMaskFinalFinal;

    }
}
