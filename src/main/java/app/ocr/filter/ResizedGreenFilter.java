package app.ocr.filter;

import java.util.ArrayList;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import app.ocr.prepare.ImageFilters;
import app.ocr.prepare.ImagePreparer;
import f.a.c.f_2;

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
        Mat resized = new Mat((int) (rgb.h() * 0.66F), (int) (rgb.c() * 0.66F), rgb.j());
        f.a.c.g resizedSize = resized.i();
        Imgproc.resize_3(rgb.a_4, resized.a_4, resizedSize.a, resizedSize.b);

        Mat resHSV = new Mat(resized.h(), resized.c(), f.a.c.a.c);
        // RGB to HSV
        Imgproc.cvtColor_1(resized.a_4, resHSV.a_4, 41);
        Mat rendMask = Mat.k(resized.h(), resized.c(), 0);
        Mat rstartMask = Mat.k(resized.h(), resized.c(), 0);
        Mat resMask = Mat.k(resized.h(), resized.c(), 0);
        Core.a(resHSV, new f_2(0.0, 7.0, 0.0),
                new f_2(20.0, 255.0, 255.0), rendMask);
        Core.a(resHSV, new f_2(150.0, 7.0, 0.0),
                new f_2(180.0, 255.0, 255.0), rstartMask);
        Core.bitwise_or_1(rendMask.a_4, rstartMask.a_4, resMask.a_4);
        // Gray to RGB so the mask covers all three channels
        Imgproc.cvtColor_1(resMask.a_4, resMask.a_4, 8);
        // resMask was made three-channel above so it can be ANDed with the three-channel HSV
        // image.
        Core.bitwise_and_1(resHSV.a_4, resMask.a_4, resHSV.a_4);

        // Remove bright areas of low saturation
        e.c.a.a.c(resHSV, "hsv");
        Mat maskV1 = Mat.k(resHSV.h(), resHSV.c(), 0);
        Core.a(resHSV, new f_2(0.0, 0.0, 225.0),
                new f_2(255.0, 30.0, 255.0), maskV1);
        e.c.a.a.b(maskV1, "retMask");
        // Inverted so pixels with a value of at least 225 and saturation of at most 30 become
        // zero, and the rest pass.
        Core.bitwise_not_1(maskV1.a_4, maskV1.a_4);

        Imgproc.cvtColor_1(maskV1.a_4, maskV1.a_4, 8);

        Core.bitwise_and_1(resHSV.a_4, maskV1.a_4, resHSV.a_4);

        ImageFilters.deskew(resHSV);

        // Split the channels and take the value channel
        e.c.a.a.c(resHSV, "image");
        ArrayList<Mat> channels = new ArrayList<>(resHSV.a());
        Mat channelsMat = new Mat();
        Core.split_0(resHSV.a_4, channelsMat.a_4);
        int channelCount = channelsMat.h();
        // Split returns a one-column list of native addresses packed as pairs of ints. Any other
        // shape is rejected.
        if (f.a.c.a.e != channelsMat.j() || channelsMat.c() != 1) {
            throw new IllegalArgumentException("CvType.CV_32SC2 != m.type() ||  m.cols()!=1\n" + channelsMat);
        }
        channels.clear();
        int[] addresses = new int[channelCount * 2];
        channelsMat.e(0, 0, addresses);
        for (int i = 0; i < channelCount; i++) {
            // Each native address is stored as two ints
            int index = i * 2;
            // The high int comes first. The low int is masked so its sign bit is not spread into
            // the high half.
            long address = (long) addresses[index] << 32 | addresses[index + 1] & 0xffffffffL;
            channels.add(new Mat(address));
        }
        Mat.n_release(channelsMat.a_4);
        // Index 2 is the HSV value channel.
        Mat resizedMask = channels.get(2);
        e.c.a.a.b(resizedMask, "channels[channel]");

        // A min-max stretch before the fixed 192 threshold, so values spanning 40..120 become
        // 0..255.
        e.c.a.a.c(resizedMask, "image");
        // Min-max normalization to 0..255
        Core.normalize_2(resizedMask.a_4, resizedMask.a_4, 0.0, 255.0, 32);

        // Inverted binary threshold
        Imgproc.e(resizedMask, resizedMask, 192.0,
                255.0, 1);

        e.c.a.a.c(resizedMask, "image");
        Mat kernel = new Mat(Mat.n_ones(2.0, 2.0, 0));
        e.c.a.a.b(kernel, "Mat.ones(Size(2.0, 2.0), CvType.CV_8U)");
        Imgproc.dilate_2(resizedMask.a_4, resizedMask.a_4, kernel.a_4, 0.0, 0.0, 1);
        Imgproc.erode_2(resizedMask.a_4, resizedMask.a_4, kernel.a_4, 0.0, 0.0, 2);
        Imgproc.medianBlur_0(resizedMask.a_4, resizedMask.a_4, 3);

        return resizedMask;
    }
}
