/*
 * Creates OcrArea objects through the subclass's createArea, keeps them in insertion order and
 * applies one shared visibility to all of them. addArea needs a context, wires a click on the
 * label to reset the area, and adds the area using the current visible flag. The ROI getters
 * filter areas by state and return each area's own outline object rather than a copy.
 */
package app.ui.area;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.ocr.ui.dialog.ContextHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opencv.core.MatOfPoint;

public abstract class AreaManager extends ContextHolder {
   public final ArrayList<OcrArea> areas = new ArrayList<>();
   public boolean visible;

   /**
    * Returns null and adds nothing when getContext() is null; index is stored on the area and is
    * not used as a list position.
    */
   public final OcrArea addArea(String parameter, int index, ImageView imageView, TextView label) {
      OcrArea area;
      if (this.getContext() != null) {
         area = this.createArea();
         area.imageView = imageView;
         area.label = label;
         if (label != null) {
            label.setOnClickListener(new AreaClickListener(area));
         }

         area.name = parameter;
         area.index = index;
      } else {
         area = null;
      }

      if (area != null) {
         this.areas.add(area);
         // New areas take the last setAllVisible value, which is false until that method is first
         // called.
         area.setVisible(this.visible);
      }

      return area;
   }

   /**
    * Only areas in state 1 count, and those are never done, so each entry is that area's
    * outline_fix; the result is a new list, empty when nothing matches.
    */
   public final List<MatOfPoint> getRoisByFlag(boolean highlighted) {
      ArrayList<MatOfPoint> rois = new ArrayList<>();
      Iterator<OcrArea> iterator = this.areas.iterator();

      while (iterator.hasNext()) {
         OcrArea area = iterator.next();
         if (area.state == 1 && area.imgHighlighted == highlighted) {
            MatOfPoint roi = area.getMatOfPoint();
            rois.add(roi);
         }
      }

      return rois;
   }

   public final List<MatOfPoint> getRoisByState(int state) {
      ArrayList<MatOfPoint> rois = new ArrayList<>();
      Iterator<OcrArea> iterator = this.areas.iterator();

      while (iterator.hasNext()) {
         OcrArea area = iterator.next();
         // Areas in state 2 contribute outline, and areas in any other state contribute
         // outline_fix.
         if (area.state == state) {
            MatOfPoint roi = area.getMatOfPoint();
            rois.add(roi);
         }
      }

      return rois;
   }

   public AreaManager(Context ctx) {
      super(ctx);
   }

   public abstract OcrArea createArea();

   public final OcrArea getArea(int index) {
      // The index is a list position in insertion order, and an out-of-range index throws
      // IndexOutOfBoundsException.
      return this.areas.get(index);
   }

   public final void setAllVisible(boolean visible) {
      // The flag is stored before the loop so areas added later match it.
      this.visible = visible;
      Iterator<OcrArea> iterator = this.areas.iterator();

      while (iterator.hasNext()) {
         iterator.next().setVisible(visible);
      }

   }

}
