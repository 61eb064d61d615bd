/*
 * Holds a context through a weak reference so this holder does not keep it alive; getContext
 * returns null once it has been collected.
 */
package app.ocr.ui.dialog;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextHolder {

    public WeakReference<Context> contextRef;

    public ContextHolder(Context inputContext) {

        e.c.a.a.c(inputContext, "inputContext");
        e.c.a.a.c(inputContext, "context");
        contextRef = new WeakReference<Context>(inputContext);

    }

    public final Context getContext() {

        WeakReference<Context> local = contextRef;

        if (local != null) {
            return local.get();
        } else {
            // e always throws, so a null contextRef ends here.
            e.c.a.a.e("context");
            throw null;
        }

    }

}
