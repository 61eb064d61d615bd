/*
 * Holds one recognition region: its outline on the image, its views, and the preparer, reader and
 * evaluator that turn a Mat into text. process sends a Mat through the reader and then the
 * evaluator, and moves the area to state 2 once the evaluator reports done; reset returns it to
 * state 1 and restores the outline from outline_fix. An evaluator must be set before process,
 * reset or getMatOfPoint is called on an unfinished area, and a reader must be set before process
 * or clear.
 */
package app.ui.area;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ocr.ui.dialog.ContextHolder;
import app.ocr.evaluate.OcrEvaluator;
import app.ocr.prepare.ImagePreparer;
import app.ocr.read.OcrReader;
import app.ocr.result.OcrResult;
import app.ocr.result.TextBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;

public abstract class OcrArea extends ContextHolder {
   public static int instanceCount;
   public ImageView imageView;
   public Bitmap img;
   public Bitmap cachedImage;
   public boolean imgHighlighted;
   public TextView label;
   public OcrEvaluator ocrEvaluator;
   public Bitmap displayImage;
   public MatOfPoint outline = new MatOfPoint();
   public int index;
   public String name = "";
   /**
    * This is a separate Mat from outline with the same points after setBounds, and reset copies
    * its points back into outline.
    */
   public MatOfPoint outline_fix = new MatOfPoint();
   public boolean pending;
   public ImagePreparer preparer;
   public OcrReader ocrReader;
   public String resultText = "";
   public TextBounds bounds;
   public boolean visible;
   /**
    * The constructor, reset and resetWithPreparer set 1, a finished evaluation sets 2, and isBusy
    * also tests 0 and 3.
    */
   public int state = 0;

   /**
    * Returns true only when state is not 0, 2 or 3. For state 1, the area is active and not done
    * and busy starts false, so the block breaks with true; state 3 sets busy to true, skips the
    * break and ends false; states 0 and 2 fail the first test.
    */
   public final boolean isBusy() {
      boolean active;
      if ((this.state == 0) ^ true) {
         active = true;
      } else {
         active = false;
      }

      boolean busy;
      decide: {
         if (active && !this.isDone()) {
            if (this.state == 3) {
               busy = true;
            } else {
               busy = false;
            }

            if (!busy) {
               busy = true;
               break decide;
            }
         }

         busy = false;
      }

      if (busy) {
         active = true;
      } else {
         active = false;
      }

      return active;
   }

   public final void process(Mat mat) {
      // Once the evaluator is done, later frames are ignored until reset clears its flag.
      if (this.ocrEvaluator.done) {
         return;
      }

      String text = this.ocrReader.read(mat);
      OcrResult result = this.ocrEvaluator.evaluate(text, this.bounds);
      OcrEvaluator evaluator = this.ocrEvaluator;
      // When evaluate sets done, the final result replaces the shown text, the state becomes 2 and
      // the current img is kept for display.
      if (evaluator.done) {
         OcrResult finalResult = evaluator.fetchResult();
         if (finalResult != null) {
            this.resultText = finalResult.text;
         }

         this.state = 2;
         this.displayImage = this.img;
      } else {
         if (result != null) {
            String shownText;
            // an unset value means the reading gave no usable text
            if (result.value == -666666.0F) {
               shownText = "";
            } else {
               shownText = result.text;
            }
            this.resultText = shownText;
         }

      }
   }

   public final void reset() {
      this.state = 1;
      this.displayImage = null;
      this.ocrEvaluator.reset();
      this.resultText = "";
      // The points are copied, so later edits to outline do not reach outline_fix.
      this.outline.fromList(Arrays.asList(this.outline_fix.toArray()));
   }

   public abstract void initViews(Context ctx);

   public OcrArea(Context ctx) {
      super(ctx);
      ++instanceCount;
      // initViews runs before any subclass field initializers, so overrides cannot rely on those
      // fields.
      this.initViews(ctx);
      // Setting 1 after initViews overrides any state set inside it.
      this.state = 1;
   }

   public final MatOfPoint getMatOfPoint() {
      if (this.isDone()) {
         return this.outline;
      } else {
         // An unset evaluator throws NullPointerException here.
         Objects.requireNonNull(this.ocrEvaluator);

         return this.outline_fix;
      }
   }

   public final Point getAnchor() {
      MatOfPoint roi = this.getMatOfPoint();

      // For outlines built by setBounds, index 2 is the bottom-right corner; bounds (10,20,30,40)
      // give corner (40,60) and anchor (50,60), and fewer than three points throws.
      Point p = roi.toArray()[2];
      return new Point(p.x + 10, p.y);
   }

   public final boolean isDone() {
      return this.state == 2;
   }

   public final void clear() {
      this.img = null;
      this.cachedImage = null;
      // Both bitmaps are dropped, and for TesseractReader the reader's clear frees its pixel
      // buffer.
      this.ocrReader.clear();
   }

   /**
    * Corners run clockwise from top-left: x=10, y=20, w=30, h=40 gives (10,20), (40,20), (40,60)
    * and (10,60), stored in two separate Mats.
    */
   public final void setBounds(int x, int y, int w, int h) {
      Point tl = new Point(x, y);
      Point tr = new Point(x + w, y);
      Point br = new Point(x + w, y + h);
      Point bl = new Point(x, y + h);
      List<Point> points = new ArrayList<>();

      points.add(tl);
      points.add(tr);
      points.add(br);
      points.add(bl);
      MatOfPoint matOfPoint = new MatOfPoint();
      matOfPoint.fromList(points);
      this.outline = matOfPoint;
      matOfPoint = new MatOfPoint();
      matOfPoint.fromList(points);
      this.outline_fix = matOfPoint;
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
      TextView label;
      // GONE also removes the views from layout, and a null view is skipped.
      if (visible) {
         ImageView imageView = this.imageView;
         if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
         }

         label = this.label;
         if (label == null) {
            return;
         }

         label.setVisibility(View.VISIBLE);
      } else {
         ImageView imageView = this.imageView;
         if (imageView != null) {
            imageView.setVisibility(View.GONE);
         }

         label = this.label;
         if (label == null) {
            return;
         }

         label.setVisibility(View.GONE);
      }

   }

   public final void setEvaluator(OcrEvaluator evaluator) {
      this.ocrEvaluator = evaluator;
   }

   public final void setPreparer(ImagePreparer preparer) {
      this.preparer = preparer;
   }

   public final void resetWithPreparer(ImagePreparer preparer) {
      this.setPreparer(preparer);
      // Unlike reset, this leaves the evaluator, the result text and the outline unchanged.
      this.state = 1;
   }
}
