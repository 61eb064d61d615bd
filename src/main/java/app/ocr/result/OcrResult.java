package app.ocr.result;

/**
 * The parsed value keeps the unset marker until an evaluator assigns one.
 */
public final class OcrResult {
   public String text = "";
   // -666666 marks an unset value
   public float value = -666666.0F;

   public final void setText(String text) {
      this.text = text;
   }
}
