package app.ocr.filter;

import java.util.ArrayList;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import app.ocr.prepare.ImageFilters;
import app.ocr.prepare.ImagePreparer;

/**
 * Represents an image filter that shrinks the source data to 66%, keeps its red hues,
 * removes bright areas of low saturation, deskews it and thresholds its value channel
 *
 * @see ImagePreparer
 */
public final class ResizedGreenFilter extends ImagePreparer {

    @Override
    public Mat prepare(Mat rgb) {
        e.c.a.a.c(rgb, "rgb");
        e.c.a.a.c(rgb, "image");

        // Sizes are truncated to int, so 100 by 150 becomes 66 by 99.
        Mat resized = new Mat((int) (rgb.rows() * 0.66F), (int) (rgb.cols() * 0.66F), rgb.type());
        Size resizedSize = resized.size();
        Imgproc.resize(rgb, resized, resizedSize);

        Mat resHSV = new Mat(resized.rows(), resized.cols(), CvType.CV_8UC3);
        // RGB to HSV
        Imgproc.cvtColor(resized, resHSV, Imgproc.COLOR_RGB2HSV);
        Mat rendMask = Mat.zeros(resized.rows(), resized.cols(), CvType.CV_8U);
        Mat rstartMask = Mat.zeros(resized.rows(), resized.cols(), CvType.CV_8U);
        Mat resMask = Mat.zeros(resized.rows(), resized.cols(), CvType.CV_8U);
        Core.inRange(resHSV, new Scalar(0.0, 7.0, 0.0),
                new Scalar(20.0, 255.0, 255.0), rendMask);
        Core.inRange(resHSV, new Scalar(150.0, 7.0, 0.0),
                new Scalar(180.0, 255.0, 255.0), rstartMask);
        Core.bitwise_or(rendMask, rstartMask, resMask);
        // Gray to RGB so the mask covers all three channels
        Imgproc.cvtColor(resMask, resMask, Imgproc.COLOR_GRAY2RGB);
        // resMask was made three-channel above so it can be ANDed with the three-channel HSV
        // image.
        Core.bitwise_and(resHSV, resMask, resHSV);

        // Remove bright areas of low saturation
        e.c.a.a.c(resHSV, "hsv");
        Mat maskV1 = Mat.zeros(resHSV.rows(), resHSV.cols(), CvType.CV_8U);
        Core.inRange(resHSV, new Scalar(0.0, 0.0, 225.0),
                new Scalar(255.0, 30.0, 255.0), maskV1);
        e.c.a.a.b(maskV1, "retMask");
        // Inverted so pixels with a value of at least 225 and saturation of at most 30 become
        // zero, and the rest pass.
        Core.bitwise_not(maskV1, maskV1);

        Imgproc.cvtColor(maskV1, maskV1, Imgproc.COLOR_GRAY2RGB);

        Core.bitwise_and(resHSV, maskV1, resHSV);

        ImageFilters.deskew(resHSV);

        // Split the channels and take the value channel
        e.c.a.a.c(resHSV, "image");
        ArrayList<Mat> channels = new ArrayList<>(resHSV.channels());
        Core.split(resHSV, channels);
        // Index 2 is the HSV value channel.
        Mat resizedMask = channels.get(2);
        e.c.a.a.b(resizedMask, "channels[channel]");

        // A min-max stretch before the fixed 192 threshold, so values spanning 40..120 become
        // 0..255.
        e.c.a.a.c(resizedMask, "image");
        // Min-max normalization to 0..255
        Core.normalize(resizedMask, resizedMask, 0.0, 255.0, Core.NORM_MINMAX);

        // Inverted binary threshold
        Imgproc.threshold(resizedMask, resizedMask, 192.0,
                255.0, Imgproc.THRESH_BINARY_INV);

        e.c.a.a.c(resizedMask, "image");
        Mat kernel = Mat.ones(new Size(2.0, 2.0), CvType.CV_8U);
        e.c.a.a.b(kernel, "Mat.ones(Size(2.0, 2.0), CvType.CV_8U)");
        Imgproc.dilate(resizedMask, resizedMask, kernel, new Point(0.0, 0.0), 1);
        Imgproc.erode(resizedMask, resizedMask, kernel, new Point(0.0, 0.0), 2);
        Imgproc.medianBlur(resizedMask, resizedMask, 3);

        return resizedMask;
    }
}
