package app.ocr.filter;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import app.ocr.prepare.ImagePreparer;

/**
 * Represents an image filter that converts the image to grayscale, shears it by 5% of its width,
 * thresholds it, trims an 8 pixel border and then applies some cleanup filters
 *
 * @see ImagePreparer
 */
public final class DeskewFilter extends ImagePreparer {

    @Override
    public Mat prepare(Mat rgb) {
        e.c.a.a.c(rgb, "rgb");

        Mat ret = rgb.clone();

        // RGBA to grayscale
        Imgproc.cvtColor_1(ret.a_4, ret.a_4, 11);

        // The source and destination triangles match except the bottom-right corner, which moves
        // right by 5% of i().a (for example 10 pixels at 200). This gives a horizontal shear.
        Mat src = new f.a.c.b(new f.a.c.d_2[]{
                new f.a.c.d_2(0.0, 0.0),
                new f.a.c.d_2(ret.i().a - 1, 0.0),
                new f.a.c.d_2(ret.i().a - 1, ret.i().b - 1)
        });

        Mat dst = new f.a.c.b(new f.a.c.d_2[]{
                new f.a.c.d_2(0.0, 0.0),
                new f.a.c.d_2(ret.i().a - 1, 0.0),
                new f.a.c.d_2(ret.i().a - 1 + (ret.i().a * 0.05), ret.i().b - 1)
        });

        Mat transform = new Mat(Imgproc.getAffineTransform_0(src.a_4, dst.a_4));
        f.a.c.g size = ret.i();
        // The output keeps the input size, so content sheared past the edge is cut off.
        Imgproc.warpAffine_3(ret.a_4, ret.a_4, transform.a_4, size.a, size.b);

        // Gaussian adaptive threshold with an inverted binary result
        Imgproc.adaptiveThreshold_0(ret.a_4, ret.a_4, 255.0, 1, 1,
                11, -5.0);

        // Trim an 8 pixel border
        Mat retFinal = new Mat(Mat.n_submat_rr(ret.a_4, 8, ret.h() - 8, 8, ret.c() - 8));
        // The 8 pixel trim above needs more than 16 rows and columns.
        Mat kernel = new Mat(Mat.n_ones(2.75, 2.75, 0));
        e.c.a.a.b(kernel, "Mat.ones(Size(2.75, 2.75), CvType.CV_8U)");
        Imgproc.dilate_2(retFinal.a_4, retFinal.a_4, kernel.a_4, 0.0, 0.0, 1);
        Imgproc.erode_2(retFinal.a_4, retFinal.a_4, kernel.a_4, 0.0, 0.0, 2);
        Imgproc.medianBlur_0(retFinal.a_4, retFinal.a_4, 3);

        e.c.a.a.b(retFinal, "retFinal");

        return retFinal;

    }
}
