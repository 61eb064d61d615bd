/*
 * Base for evaluators that judge read text against bounds; it keeps the last result and a done
 * flag, and reset clears both.
 */
package app.ocr.evaluate;

import app.ocr.result.OcrResult;
import app.ocr.result.TextBounds;

public abstract class OcrEvaluator {
   public OcrResult lastResult;
   public boolean done;

   public abstract OcrResult evaluate(String text, TextBounds textBounds);

   public abstract OcrResult fetchResult();

   public void reset() {
      this.done = false;
      this.lastResult = null;
   }
}
