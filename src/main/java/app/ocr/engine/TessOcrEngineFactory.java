package app.ocr.engine;

import android.content.Context;

import app.ui.area.AreaManager;
import app.ui.area.OcrArea;

/**
 * Represents a factory that can provide [TessOcrEngine] objects
 */
public final class TessOcrEngineFactory extends AreaManager {

    /**
     * Create a new [TessOcrEngine] for the context of this factory.
     */
    @Override
    public OcrArea createArea() {
        // Each call builds a new engine bound to this factory's context rather than reusing one.
        Context context = getContext();
        e.c.a.a.a(context);
        return new TessOcrEngine(context);
    }

    public TessOcrEngineFactory(Context ctx) {
        super(ctx);
        e.c.a.a.c(ctx, "ctx");
    }
}
