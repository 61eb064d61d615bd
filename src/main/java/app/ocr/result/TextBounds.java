package app.ocr.result;

public final class TextBounds {
   // The accepted range of a reading; -666666 marks an unset bound
   public float min = -666666.0F;
   public float max = -666666.0F;
   public boolean hasDecimals;
   public int decimalPlaces;

   public TextBounds(float min, float max, boolean hasDecimals, int decimalPlaces) {
      this.min = min;
      this.max = max;
      this.hasDecimals = hasDecimals;
      this.decimalPlaces = decimalPlaces;
   }
   public TextBounds(float min, float max) {
      this.min = min;
      this.max = max;
   }

   /**
    * True only when both bounds have been set.
    */
   public final boolean isComplete() {
      boolean complete = false;
      if (this.min != -666666.0F) {
         if (this.max != -666666.0F) {
            complete = true;
         }
      }

      return complete;
   }

   /**
    * True when at least one bound is set, so every complete bound is also partial.
    */
   public final boolean isPartial() {
      boolean partial;
      if (this.min == -666666.0F && this.max == -666666.0F) {
         partial = false;
      } else {
         partial = true;
      }

      return partial;
   }

}
