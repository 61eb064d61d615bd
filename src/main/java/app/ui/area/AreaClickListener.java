/*
 * Resets its area when the attached view is clicked; AreaManager attaches one to each non-null
 * label.
 */
package app.ui.area;

import android.view.View;

public final class AreaClickListener implements View.OnClickListener {
    public final OcrArea area;

    public AreaClickListener(OcrArea area) {
        this.area = area;
    }

    @Override
    public final void onClick(View view) {
        this.area.reset();
    }
}
