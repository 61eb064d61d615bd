/*
 * Forwards a dialog button click to the target as a DialogActions, calling onConfirm or onCancel
 * according to the action code fixed at construction.
 */
package app.ocr.ui.dialog;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public DialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    // Action 0 is the positive button, action 1 the negative one.
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (action == 0) {
            ((DialogActions) this.target).onConfirm();
        } else if (action == 1) {
            ((DialogActions) this.target).onCancel();
        } else {
            // Codes other than 0 and 1 throw a NullPointerException only when the button is
            // pressed.
            throw null;
        }
    }
}
