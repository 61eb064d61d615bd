/*
 * Builds an OcrArea that reads text with Tesseract. initViews installs a TesseractReader as
 * ocrReader, a DeskewFilter as the image preparer and a ValueWindowParser as the evaluator.
 * setTessApi later hands a TessBaseAPI to that reader, so initViews must run before it.
 */
package app.ocr.engine;

import android.content.Context;

import com.googlecode.tesseract.android.TessBaseAPI;

import app.ocr.filter.DeskewFilter;
import app.ocr.filter.ValueWindowParser;
import app.ocr.read.OcrReader;
import app.ocr.read.TesseractReader;
import app.ui.area.OcrArea;

/**
 * Represents an object dedicated to applying OCR using Tesseract to image data
 */
public final class TessOcrEngine extends OcrArea {

    @Override
    public void initViews(Context ctx) {
        e.c.a.a.c(ctx, "ctx");

        TesseractReader tesseractReader = new TesseractReader();
        e.c.a.a.c(tesseractReader, "reader");
        ocrReader = tesseractReader;

        resetWithPreparer(new DeskewFilter());

        setEvaluator(new ValueWindowParser());

    }

    public TessOcrEngine(Context ctx) {
        super(ctx);
        e.c.a.a.c(ctx, "ctx");
    }

    public final void setTessApi(TessBaseAPI api) {
        // A null api is ignored, and nothing changes.
        if (api != null) {
            OcrReader reader = this.ocrReader;
            // ocrReader is only assigned in initViews, so calling this method earlier reaches the
            // throw below.
            if (reader == null) {
                // The reader has not been set up yet
                e.c.a.a.e("ocrReader");
                throw null;
            }
            // If ocrReader holds any other reader type, the api is dropped without effect.
            if (reader instanceof TesseractReader) {
                TesseractReader tesseractReader = (TesseractReader) reader;
                e.c.a.a.c(api, "tessAPI");
                tesseractReader.api = api;
            }
        }
    }
}
