package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import app.ocr.ui.ShowLicenseAction;
import app.ui.area.OcrArea;

import com.dorsaza.app.digistatocr.DigistatOCR;
import com.dorsaza.app.digistatocr.R;

/**
 * One class serves several views. The action code picks the branch, and target is cast inside each
 * branch, so it must be a DigistatOCR for actions 0 to 2.
 */
public final class OcrClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public OcrClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    // Actions 0 and 1 pass the current area to the camera view, action 2 opens the info dialog.
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        if (i == 0) {
            OcrArea area = ((DigistatOCR) this.target).getOcrDevice().findAvailableArea();
            // With no current area the click is ignored.
            if (area != null) {
                ((DigistatOCR) this.target).getCameraView().focusOnArea(((DigistatOCR) this.target).targetSize, area);
            }
        } else if (i == 1) {
            OcrArea area2 = ((DigistatOCR) this.target).getOcrDevice().findAvailableArea();
            if (area2 != null) {
                ((DigistatOCR) this.target).getCameraView().focusOnArea(((DigistatOCR) this.target).targetSize, area2);
            }
        } else if (i == 2) {
            DigistatOCR digistatOCR = (DigistatOCR) this.target;
            String str = DigistatOCR.OCR_DIR;
            String string = digistatOCR.getString(R.string.dialog_info_title);
            e.c.a.a.b(string, "getString(R.string.dialog_info_title)");
            String string2 = digistatOCR.getString(R.string.dialog_info_content);
            e.c.a.a.b(string2, "getString(R.string.dialog_info_content)");
            ShowLicenseAction showLicenseAction = new ShowLicenseAction(digistatOCR);
            e.c.a.a.c(digistatOCR, "ctx");
            e.c.a.a.c(string, "title");
            e.c.a.a.c(string2, "msg");
            e.c.a.a.c(showLicenseAction, "handler");
            AlertDialog.Builder builder = new AlertDialog.Builder(digistatOCR);
            builder.setTitle(string);
            builder.setMessage(string2);
            builder.setCancelable(false);
            String string3 = digistatOCR.getString(R.string.dialog_ok);
            DialogClickListener dialogClickListener = new DialogClickListener(0, showLicenseAction);
            builder.setPositiveButton(string3, dialogClickListener);
            String string4 = digistatOCR.getString(R.string.dialog_license);
            // Action 1 sends the license button through onCancel of showLicenseAction.
            DialogClickListener dialogClickListener2 = new DialogClickListener(1, showLicenseAction);
            builder.setNegativeButton(string4, dialogClickListener2);
            Dialog dialog = builder.create();
            e.c.a.a.b(dialog, "builder.create()");
            dialog.show();
            // Keeps the shown dialog in primaryAction, replacing any earlier value.
            digistatOCR.primaryAction = dialog;
        } else {
            // Any other action code throws a NullPointerException, because throwing null does.
            throw null;
        }
    }
}
