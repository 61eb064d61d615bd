/*
 * Acts as one click handler for several buttons of the DigistatOCR activity, choosing what to do
 * from an integer action code fixed at construction. Codes 0 and 1 ask the activity's OCR device
 * for an available area and, when one is found, pass it with the activity's targetSize to the
 * camera view. Code 2 builds an info dialog whose two buttons both route to one ShowLicenseAction
 * through DialogClickListener.
 */
package app.ocr.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import app.ocr.ui.dialog.DialogClickListener;
import app.ui.area.OcrArea;

import com.dorsaza.app.digistatocr.DigistatOCR;
import com.dorsaza.app.digistatocr.R;

public final class OcrClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0, 1 or 2 ends in a NullPointerException
     * from throw null.
     */
    public final int action;
    /**
     * Each handled branch casts this to DigistatOCR, so any other type fails with a
     * ClassCastException on click.
     */
    public final Object target;

    public OcrClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    // Actions 0 and 1 pass the current area to the camera view, action 2 opens the info dialog.
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (action == 0) {
            OcrArea area = ((DigistatOCR) this.target).getOcrDevice().findAvailableArea();
            // A null area leaves the camera view unchanged.
            if (area != null) {
                ((DigistatOCR) this.target).getCameraView().focusOnArea(((DigistatOCR) this.target).targetSize, area);
            }
        } else if (action == 1) {
            OcrArea area = ((DigistatOCR) this.target).getOcrDevice().findAvailableArea();
            if (area != null) {
                ((DigistatOCR) this.target).getCameraView().focusOnArea(((DigistatOCR) this.target).targetSize, area);
            }
        } else if (action == 2) {
            DigistatOCR activity = (DigistatOCR) this.target;
            String title = activity.getString(R.string.dialog_info_title);
            e.c.a.a.b(title, "getString(R.string.dialog_info_title)");
            String message = activity.getString(R.string.dialog_info_content);
            e.c.a.a.b(message, "getString(R.string.dialog_info_content)");
            ShowLicenseAction showLicenseAction = new ShowLicenseAction(activity);
            e.c.a.a.c(activity, "ctx");
            e.c.a.a.c(title, "title");
            e.c.a.a.c(message, "msg");
            e.c.a.a.c(showLicenseAction, "handler");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            // The back key and outside taps cannot close the dialog, so the user closes it with
            // one of its two buttons.
            builder.setCancelable(false);
            String okText = activity.getString(R.string.dialog_ok);
            // OK gets action 0 and so calls onConfirm, while License gets action 1 and calls
            // onCancel, both on the same ShowLicenseAction.
            DialogClickListener okListener = new DialogClickListener(0, showLicenseAction);
            builder.setPositiveButton(okText, okListener);
            String licenseText = activity.getString(R.string.dialog_license);
            DialogClickListener licenseListener = new DialogClickListener(1, showLicenseAction);
            builder.setNegativeButton(licenseText, licenseListener);
            Dialog dialog = builder.create();
            e.c.a.a.b(dialog, "builder.create()");
            dialog.show();
            // Keeps the shown dialog in infoDialog, replacing any earlier value.
            activity.infoDialog = dialog;
        } else {
            throw null;
        }
    }
}
