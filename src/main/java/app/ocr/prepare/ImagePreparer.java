/*
 * Base for image preparation steps; the constructor counts instances created.
 */
package app.ocr.prepare;

import org.opencv.core.Mat;

public abstract class ImagePreparer {
   public static int instanceCount;

   public abstract Mat prepare(Mat image);

   public ImagePreparer() {
      ++instanceCount;
   }
}
