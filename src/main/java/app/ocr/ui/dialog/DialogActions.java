/*
 * Dialog button callbacks that do nothing unless a subclass overrides them.
 */
package app.ocr.ui.dialog;

public class DialogActions {

    public void onCancel() {
        //ignore
    }

    public void onConfirm() {
        //ignore
    }

}
