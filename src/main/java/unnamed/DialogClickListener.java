package unnamed;

import android.content.DialogInterface;

import app.ocr.ui.dialog.DialogActions;

/**
 * target must implement DialogActions, and the cast happens only when a button is clicked.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public DialogClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    // Action 0 is the positive button, action 1 the negative one.
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.action;
        if (i2 == 0) {
            ((DialogActions) this.target).onConfirm();
        } else if (i2 == 1) {
            ((DialogActions) this.target).onCancel();
        } else {
            // Action codes other than 0 and 1 throw a NullPointerException.
            throw null;
        }
    }
}
