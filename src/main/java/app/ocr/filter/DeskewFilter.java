package app.ocr.filter;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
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
        Imgproc.cvtColor(ret, ret, Imgproc.COLOR_RGBA2GRAY);

        // The source and destination triangles match except the bottom-right corner, which moves
        // right by 5% of the width (for example 10 pixels at 200). This gives a horizontal shear.
        MatOfPoint2f src = new MatOfPoint2f(new Point[]{
                new Point(0.0, 0.0),
                new Point(ret.size().width - 1, 0.0),
                new Point(ret.size().width - 1, ret.size().height - 1)
        });

        MatOfPoint2f dst = new MatOfPoint2f(new Point[]{
                new Point(0.0, 0.0),
                new Point(ret.size().width - 1, 0.0),
                new Point(ret.size().width - 1 + (ret.size().width * 0.05), ret.size().height - 1)
        });

        Mat transform = Imgproc.getAffineTransform(src, dst);
        Size size = ret.size();
        // The output keeps the input size, so content sheared past the edge is cut off.
        Imgproc.warpAffine(ret, ret, transform, size);

        // Gaussian adaptive threshold with an inverted binary result
        Imgproc.adaptiveThreshold(ret, ret, 255.0, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY_INV,
                11, -5.0);

        // Trim an 8 pixel border
        Mat retFinal = ret.submat(8, ret.rows() - 8, 8, ret.cols() - 8);
        // The 8 pixel trim above needs more than 16 rows and columns.
        Mat kernel = Mat.ones(new Size(2.75, 2.75), CvType.CV_8U);
        e.c.a.a.b(kernel, "Mat.ones(Size(2.75, 2.75), CvType.CV_8U)");
        Imgproc.dilate(retFinal, retFinal, kernel, new Point(0.0, 0.0), 1);
        Imgproc.erode(retFinal, retFinal, kernel, new Point(0.0, 0.0), 2);
        Imgproc.medianBlur(retFinal, retFinal, 3);

        e.c.a.a.b(retFinal, "retFinal");

        return retFinal;

    }
}
