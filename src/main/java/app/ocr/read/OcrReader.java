/*
 * Base for text readers; each gets an id in creation order.
 */
package app.ocr.read;

import org.opencv.core.Mat;

public abstract class OcrReader {
   public static int instanceCount;
   /**
    * The first reader gets id 0 and the next gets 1, shared across all subclasses.
    */
   public int instanceId = instanceCount++;

   public abstract String read(Mat mat);

   public abstract void clear();
}
