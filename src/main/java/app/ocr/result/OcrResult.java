package app.ocr.result;

/**
 * Confidence keeps the unset marker until a reader assigns one.
 */
public final class OcrResult {
   public String text = "";
   // -666666 marks an unset confidence
   public float confidence = -666666.0F;

   public final void setText(String text) {
      this.text = text;
   }
}
