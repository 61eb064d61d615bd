/*
 * In-place OpenCV filters that each overwrite the Mat they are given, and each releases the
 * temporary Mats it creates.
 */
package app.ocr.prepare;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public final class ImageFilters {
   public static final void normalizeImage(Mat image, double beta) {
      // Min-max normalization stretches the darkest value to 0 and the brightest to beta.
      Core.normalize(image, image, 0.0D, beta, Core.NORM_MINMAX);
   }

   public static final void deskew(Mat image) {
      Point[] sourcePoints = new Point[]{new Point(0.0D, 0.0D), new Point(image.size().width - 1, 0.0D), new Point(image.size().width - 1, image.size().height - 1)};
      MatOfPoint2f sourceMat = new MatOfPoint2f(sourcePoints);
      // Only the bottom-right corner moves, right by 5% of the width, so rows shift in proportion
      // to their height: width 200 moves the bottom row 10 px and leaves the top row in place.
      Point[] destPoints = new Point[]{new Point(0.0D, 0.0D), new Point(image.size().width - 1, 0.0D), new Point(image.size().width - 1 + 0.05D * image.size().width, image.size().height - 1)};
      MatOfPoint2f destMat = new MatOfPoint2f(destPoints);
      Mat warpMat = Imgproc.getAffineTransform(sourceMat, destMat);
      Size imgSize = image.size();
      // The output keeps the input size, so content pushed past the right edge is cut off.
      Imgproc.warpAffine(image, image, warpMat, imgSize);
      sourceMat.release();
      destMat.release();
      warpMat.release();
   }

   public static final void denoise(Mat image) {
      Mat kernel = Mat.ones(new Size(2.0D, 2.0D), CvType.CV_8U);
      // Dilating once and then eroding twice with a 2x2 kernel anchored at its top-left leaves a
      // net erosion, and the 3x3 median then smooths isolated specks.
      Imgproc.dilate(image, image, kernel, new Point(0.0D, 0.0D), 1);
      Imgproc.erode(image, image, kernel, new Point(0.0D, 0.0D), 2);
      Imgproc.medianBlur(image, image, 3);
      kernel.release();
   }
}
