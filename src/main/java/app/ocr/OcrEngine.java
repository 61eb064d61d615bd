/*
 * Copies a language's trained-data file from the app assets into the app's private files directory
 * when it is not there yet, checks the data layout, and starts a Tesseract engine kept in a map
 * under a caller-chosen alias. loadLanguage must run first, because getEngine and the configure
 * methods look the engine up by that alias and return null or do nothing when it is absent. The
 * two configure methods limit an engine to one line of digits, with or without a decimal point.
 * The context is held weakly through the base class, so asset copying is skipped once that context
 * has been collected.
 */
package app.ocr;

import android.content.Context;
import android.content.res.AssetManager;

import com.googlecode.tesseract.android.TessBaseAPI;

import app.ocr.ui.dialog.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public final class OcrEngine extends ContextHolder {

    /**
     * Root under the app's files directory, always ending in a slash; the trained data sits in its
     * tessdata subfolder.
     */
    public final String dataPath;
    /**
     * Maps each alias to its started engine; only loadLanguage adds entries, and nothing here
     * removes them.
     */
    public final HashMap<String, TessBaseAPI> engines = new HashMap<String, TessBaseAPI>();

    public OcrEngine(Context ctx) {
        super(ctx);
        e.c.a.a.c(ctx, "ctx");
        this.dataPath = ctx.getFilesDir().getAbsolutePath() + "/DIGISTATOCR/";
    }

    public final void loadLanguage(String lang, String alias) {
        e.c.a.a.c(lang, "lang");
        e.c.a.a.c(alias, "alias");

        // An alias already loaded is kept as it is, even when a different lang is passed, so a
        // second call with that alias does nothing.
        if (this.engines.containsKey(alias))
            return;


        // Both the root and its tessdata subfolder must exist before the copy and before the
        // layout checks below.
        String[] paths = new String[] { dataPath, dataPath + "tessdata/" };

        boolean dirsReady = true;
        for (String path : paths) {
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    dirsReady = false;
                    // A folder that cannot be created stops the copy, and the existence checks
                    // below then throw.
                    break;
                }
            }
        }

        // Copy the bundled trained data out of the assets when it is not on disk yet
        if (dirsReady && !(new File(((dataPath + "tessdata/") + lang) + ".traineddata")).exists()) {
            // IO errors during the copy are swallowed; a file that never got written is reported
            // by the "Data file not found" check below. A partly written file is deleted.
            try {
                Context context = getContext();
                // When the weakly held context has been collected, nothing is copied and the
                // missing file is reported by the checks below.
                if (context != null) {
                    AssetManager assets = context.getAssets();
                    e.c.a.a.b(assets, "it.getAssets()");


                    try (InputStream inputStream = assets.open(("tessdata/" + lang) + ".traineddata");
                         OutputStream outputStream = new FileOutputStream(((dataPath + "tessdata/") + lang) + ".traineddata")) {
                        e.c.a.a.b(inputStream, "assetManager.open(\"tessd\u2026 + lang + \".traineddata\")");
                        byte[] buffer = new byte[1024];

                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // asset.
                        for (int leninputStream; (leninputStream = inputStream.read(buffer)) > 0; outputStream.write(buffer, 0, leninputStream)) {
                        }
                    }
                }
            } catch (IOException e) {
                new File(((dataPath + "tessdata/") + lang) + ".traineddata").delete();
            }
        }

        TessBaseAPI engine = new TessBaseAPI();
        String datapath = this.dataPath;
        if (datapath == null) {
            throw new IllegalArgumentException("Data path must not be null!");
        }

        // Adds a separator only when the path lacks one, so the file paths built below stay well
        // formed.
        if (!datapath.endsWith(File.separator)) {
            datapath = datapath + File.separator;
        }

        File dd = new File(datapath);
        if (!dd.exists()) {
            throw new IllegalArgumentException("Data path does not exist!");
        }

        dd = new File(datapath + "tessdata");

        if (!dd.exists() || !dd.isDirectory()) {
            throw new IllegalArgumentException("Data path must contain subfolder tessdata!");
        }


        // lang may join several languages with '+': for example, "eng+deu" needs both
        // eng.traineddata and deu.traineddata, while a part starting with '~' is not checked.
        for (String s : lang.split("\\+")) {
            if (s.startsWith("~")) {
                // Skip
            } else {
                File f = new File(dd + File.separator + s + ".traineddata");
                if (!f.exists()) {
                    throw new IllegalArgumentException("Data file not found at " + f);
                }
                // Besides their trained data, "ara" and "hin" also need a .cube.params file in
                // tessdata.
                if (s.equals("ara") || s.equals("hin")) {
                    f = new File(dd + File.separator + s + ".cube.params");
                    if (!f.exists()) {
                        throw (new IllegalArgumentException("Cube data files not found. See https://github.com/rmtheis/tess-two/issues/239"));
                    }
                }
            }
        }

        // A failed check above throws, and a failed init returns false, so a failed load never
        // puts an entry into the map.
        if (engine.nativeInitOem(engine.mNativeData, datapath + "/tessdata", lang, TessBaseAPI.OEM_DEFAULT)) {
            this.engines.put(alias, engine);
        }

    }

    /**
     * Returns the engine that loadLanguage loaded under this alias, or null when none is loaded.
     */
    public final TessBaseAPI getEngine(String alias) {
        e.c.a.a.c(alias, "alias");
        if (this.engines.containsKey(alias)) {
            return this.engines.get(alias);
        }
        return null;

    }

    /**
     * Sets single-line page segmentation, allows only digits and '.', and turns on numeric
     * classification for later recognitions on this engine; an unknown alias is ignored.
     */
    public final void configureDecimal(String alias) {
        e.c.a.a.c(alias, "alias");
        TessBaseAPI engine = this.engines.get(alias);
        if (engine != null) {
            engine.nativeSetPageSegMode(engine.mNativeData, TessBaseAPI.PageSegMode.PSM_SINGLE_LINE);
            engine.setVariable("tessedit_char_blacklist", ",!?@#$%&*()<>_-+=/:;'\"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
            engine.setVariable("tessedit_char_whitelist", ".0123456789");
            engine.setVariable("classify_bln_numeric_mode", "1");
        }
    }

    /**
     * Same as configureDecimal but with '.' left out of the allowed characters, so only the digits
     * 0 to 9 can be recognised.
     */
    public final void configureInteger(String alias) {
        e.c.a.a.c(alias, "alias");
        TessBaseAPI engine = this.engines.get(alias);

        if (engine != null) {
            engine.nativeSetPageSegMode(engine.mNativeData, TessBaseAPI.PageSegMode.PSM_SINGLE_LINE);
            engine.setVariable("tessedit_char_blacklist", "!?@#$%&*()<>_-+=/:;'\"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
            engine.setVariable("tessedit_char_whitelist", "0123456789");
            engine.setVariable("classify_bln_numeric_mode", "1");
        }
    }

}
