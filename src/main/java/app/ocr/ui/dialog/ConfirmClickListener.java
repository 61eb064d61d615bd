/*
 * Calls the owner's onConfirm on any dialog button click; which button was pressed is ignored.
 */
package app.ocr.ui.dialog;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final DialogActions owner;

    public ConfirmClickListener(DialogActions owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.onConfirm();

    }

}
