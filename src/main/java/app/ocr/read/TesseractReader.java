/*
 * Reads text from a Mat with the Tesseract native API. It copies the pixels into a reused byte
 * buffer, hands that buffer to the API, takes the trimmed UTF-8 text and logs it with the elapsed
 * time, then clears the API's state. Without an api it returns an empty string, and clear drops
 * the buffer so the next read sizes a new one.
 */
package app.ocr.read;

import android.util.Log;

import com.googlecode.tesseract.android.TessBaseAPI;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public final class TesseractReader extends OcrReader {
   public TessBaseAPI api;
   public byte[] pixelBuffer;

   @Override
   public String read(Mat objMat) {
      String result;
      if (this.api != null) {
         if (this.pixelBuffer == null || this.pixelBuffer.length != objMat.total() * objMat.channels()) {
            // Sized from the first Mat after clear; later Mats reuse this buffer while their size
            // stays the same.
            this.pixelBuffer = new byte[(int) (objMat.total() * objMat.channels())];
         }

         // The timing covers the copy, setting the image and recognition, but not the logging.
         long start = System.currentTimeMillis();
         byte[] pixBuf = this.pixelBuffer;
         if (pixBuf != null) {
            // the buffer must hold whole pixels of an 8-bit element type
            int type = objMat.type();
            int channels = CvType.channels(type);
            if (pixBuf.length % channels != 0) {
               throw new UnsupportedOperationException("Provided data element number (" + pixBuf.length + ") should be multiple of the Mat channels count (" + channels + ")");
            }
            int depth = CvType.depth(type);
            if (depth != CvType.CV_8U && depth != CvType.CV_8S) {
               throw new UnsupportedOperationException("Mat data type is not compatible: " + type);
            }
            // Reading from row 0, col 0 fills the whole buffer in row order, so it holds every
            // pixel of the Mat.
            objMat.get(0, 0, pixBuf);
            int w = objMat.cols();
            int h = objMat.rows();
            int bpp = objMat.channels();
            // Bytes per line are cols times channels: for example, 640 columns at 3 channels gives
            // 1920.
            this.api.nativeSetImageBytes(this.api.mNativeData, pixBuf, w, h, bpp, objMat.cols() * bpp);
         }

         String text = this.api.nativeGetUTF8Text(this.api.mNativeData);
         // Trimming strips leading and trailing whitespace and line breaks, and a null text stays
         // null.
         String classicValue = text != null ? text.trim() : null;

         // String.valueOf, as Log rejects the null message that a read with no text gives.
         if (instanceId == 1) {
            Log.d("valueocr" + this.instanceId, String.valueOf(classicValue));
         }
         Log.d("valueocr" + this.instanceId, String.valueOf(classicValue));
         Log.d("timeocr" + this.instanceId, String.valueOf(System.currentTimeMillis() - start));
         // The native state is cleared after the text is taken, so the next read starts from only
         // the image it is given.
         this.api.nativeClear(this.api.mNativeData);

         result = classicValue;
      } else {
         // A reader without an api still returns a non-null empty string.
         result = "";
      }

      return result;
   }

   @Override
   public void clear() {
      this.pixelBuffer = null;
   }
}
