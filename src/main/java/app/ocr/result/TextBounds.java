package app.ocr.result;

public final class TextBounds {
   // -666666 marks an unset coordinate
   public float x = -666666.0F;
   public float y = -666666.0F;
   public boolean flagged;
   public int level;

   public TextBounds(float x, float y, boolean flagged, int level) {
      this.x = x;
      this.y = y;
      this.flagged = flagged;
      this.level = level;
   }
   public TextBounds(float x, float y) {
      this.x = x;
      this.y = y;
   }

   /**
    * True only when both coordinates have been set.
    */
   public final boolean isComplete() {
      boolean unset = false;
      boolean complete = unset;
      if (this.x != -666666.0F) {
         complete = unset;
         if (this.y != -666666.0F) {
            complete = true;
         }
      }

      return complete;
   }

   /**
    * True when at least one coordinate is set, so every complete bound is also partial.
    */
   public final boolean isPartial() {
      boolean partial;
      if (this.x == -666666.0F && this.y == -666666.0F) {
         partial = false;
      } else {
         partial = true;
      }

      return partial;
   }

}
