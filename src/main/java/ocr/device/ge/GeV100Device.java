package ocr.device.ge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.area.AreaManager;
import app.ui.area.OcrArea;
import ocr.device.OcrDevice;
import app.ocr.result.TextBounds;
import app.ocr.OcrEngine;
import app.ocr.engine.TessOcrEngine;
import app.ocr.engine.TessOcrEngineFactory;
import app.ocr.filter.ColorMaskFilter;
import app.ocr.filter.DeskewFilter;
import app.ocr.filter.DigitSequenceValidator;
import app.ocr.filter.RedHueFilter;
import app.ocr.filter.RedLineFilter;
import app.ocr.filter.ResizedGreenFilter;
import app.ocr.filter.ValueWindowParser;
import app.ocr.filter.ValueWindowParserFinal;

import com.dorsaza.app.digistatocr.R;

import java.util.Objects;

import org.opencv.core.Core;
import org.opencv.core.Mat;

/**
 * Reads five fixed areas, plus a temperature area unless variant is 2. The mode 0 preparers in
 * configureAreas follow the same index order as the addArea calls in bindViews: systolic,
 * diastolic, MAP, heart rate, SpO2, temperature.
 */
public final class GeV100Device extends OcrDevice {

    public OcrEngine tessManager;

    public GeV100Device(Context ctx) {
        super(ctx);
        deviceName = "GE V100";
    }

    @Override
    public void initOcr() { // TessTwo
        // Must run before bindViews. Each area there fetches its engine through
        // Objects.requireNonNull(tessManager), which throws NullPointerException while tessManager
        // is still null.
        Context ctx = getContext();
        if (null != ctx) {
            tessManager = new OcrEngine(ctx);
        }
        // Every engine loads with "7sega" as its first argument. The second argument is the key
        // bindViews later passes to getEngine, one per area. Only "7segb" and "7segf" get the
        // decimal configuration.
        tessManager.loadLanguage("7sega", "7sega");
        tessManager.configureInteger("7sega");
        tessManager.loadLanguage("7sega", "7segb");
        tessManager.configureDecimal("7segb");
        tessManager.loadLanguage("7sega", "7segc");
        tessManager.configureInteger("7segc");
        tessManager.loadLanguage("7sega", "7segd");
        tessManager.configureInteger("7segd");
        tessManager.loadLanguage("7sega", "7sege");
        tessManager.configureInteger("7sege");
        tessManager.loadLanguage("7sega", "7segf");
        tessManager.configureDecimal("7segf");
    }

    @Override
    public boolean isValidReading(Mat mat) {
        try {
            // Example: 3500 non-zero pixels with cols() * rows() = 5000 gives 70, which is inside
            // the open range 60 to 95. Exactly 60 or 95 is rejected.
            double count = Core.countNonZero(mat);
            double darkness = (count / (mat.cols() * mat.rows())) * 100;
            return darkness > 60 && darkness < 95;
        } catch (Exception ignored) {
        }
        // An exception while counting falls through to true, so the frame is still passed on for
        // OCR.
        return true;
    }

    @Override
    public AreaManager createAreaManager(Context ctx) {
        // This runs inside the OcrDevice constructor, before this class's constructor body. It
        // must not depend on tessManager or deviceName.
        return new TessOcrEngineFactory(ctx);
    }

    @Override
    public void inflateLayout(View parent) {
        Context ctx = getContext();
        if (ctx != null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            inflater.inflate(R.layout.ge_v100, (ViewGroup) parent);
        }
    }

    @Override
    public void bindViews(View parent) {
        Context ctx = getContext();
        if (ctx != null) {
            // Systolic BP
            ImageView img0 = parent.findViewById(R.id.imgOCR);
            TextView txt0 = parent.findViewById(R.id.txtOCR);
            // When addArea returns null, that area is left unconfigured and the remaining areas
            // are still added.
            OcrArea area0 = getAreaManager()
                    .addArea(ctx.getString(R.string.param_systolic), 3009, img0, txt0);
            // The cast to TessOcrEngine depends on the manager from createAreaManager returning
            // that type. Any other type throws ClassCastException here.
            if (area0 != null) {
                area0.setBounds(143, 17, 223, 123);
                area0.resetWithPreparer(new ResizedGreenFilter());
                area0.setEvaluator(new ValueWindowParser());
                ((TessOcrEngine) area0).setTessApi(Objects.requireNonNull(tessManager).getEngine("7sega"));
                area0.bounds = new TextBounds(50, 250);
            }

            // Diastolic BP
            ImageView img2 = parent.findViewById(R.id.imgOCR3);
            TextView txt2 = parent.findViewById(R.id.txtOCR3);
            OcrArea area2 = getAreaManager()
                    .addArea(ctx.getString(R.string.param_diastolic), 3011, img2, txt2);
            if (area2 != null) {
                area2.setBounds(148, 158, 218, 114);
                area2.resetWithPreparer(new ResizedGreenFilter());
                area2.setEvaluator(new ValueWindowParser());
                ((TessOcrEngine) area2).setTessApi(Objects.requireNonNull(tessManager).getEngine("7segb"));
                area2.bounds = new TextBounds(50, 250);
            }

            // MAP
            ImageView img5 = parent.findViewById(R.id.imgOCR2);
            TextView txt5 = parent.findViewById(R.id.txtOCR2);
            OcrArea area5 = getAreaManager()
                    .addArea(ctx.getString(R.string.param_map_cuff), 3017, img5, txt5);
            if (area5 != null) {
                area5.setBounds(438, 29, 116, 74);
                area5.resetWithPreparer(new RedHueFilter());
                area5.setEvaluator(new ValueWindowParser());
                ((TessOcrEngine) area5).setTessApi(Objects.requireNonNull(tessManager).getEngine("7segc"));
                area5.bounds = new TextBounds(50, 250);
            }

            // Heart Rate
            ImageView img1 = parent.findViewById(R.id.imgOCR4);
            TextView txt1 = parent.findViewById(R.id.txtOCR4);
            OcrArea area1 = getAreaManager()
                    .addArea(ctx.getString(R.string.param_bpm), 3001, img1, txt1);
            if (area1 != null) {
                area1.setBounds(233, 320, 139, 71);
                area1.resetWithPreparer(new ColorMaskFilter());
                area1.setEvaluator(new DigitSequenceValidator());
                ((TessOcrEngine) area1).setTessApi(Objects.requireNonNull(tessManager).getEngine("7segd"));
                area1.bounds = new TextBounds(50, 250);
            }

            // SpO2
            ImageView img3 = parent.findViewById(R.id.imgOCR5);
            TextView txt3 = parent.findViewById(R.id.txtOCR5);
            OcrArea area3 = getAreaManager()
                    .addArea(ctx.getString(R.string.param_spo2), 7010, img3, txt3);
            if (area3 != null) {
                area3.setBounds(126, 398, 128, 79);
                area3.resetWithPreparer(new RedLineFilter());
                area3.setEvaluator(new ValueWindowParser());
                ((TessOcrEngine) area3).setTessApi(Objects.requireNonNull(tessManager).getEngine("7sege"));
                area3.bounds = new TextBounds(80, 100);
            }

            // Temp С
            ImageView img4 = parent.findViewById(R.id.imgOCR6);
            TextView txt4 = parent.findViewById(R.id.txtOCR6);
            // Variant 2 has no temperature area, so configureAreas also skips index 5 for it. Both
            // checks must change together.
            if (variant != 2) {
                OcrArea area4 = getAreaManager()
                        .addArea(ctx.getString(R.string.param_temp), 6024, img4, txt4);
                if (area4 != null) {
                    // In both branches the first and third arguments sum to 528 (418 + 110, 388 +
                    // 140).
                    area4.setBounds(variant == 0 ? 418 : 388, 398, variant == 0 ? 110 : 140, 60);
                    area4.resetWithPreparer(new RedLineFilter());
                    ((TessOcrEngine) area4).setTessApi(Objects.requireNonNull(tessManager).getEngine("7segf"));
                    // Variant 0 pairs ValueWindowParser with TextBounds(32, 45, true, 1). Every
                    // other non-2 variant pairs ValueWindowParserFinal with TextBounds(89, 113,
                    // true, 1).
                    if (variant == 0) {
                        area4.setEvaluator(new ValueWindowParser());
                    } else {
                        area4.setEvaluator(new ValueWindowParserFinal());
                    }
                    area4.bounds = variant == 0 ? new TextBounds(32, 45, true, 1) : new TextBounds(89, 113, true, 1);
                }
            }
        }
    }

    @Override
    public void configureAreas() {
        // Requires bindViews to have added the areas. getArea(5) is reached only when variant is
        // not 2, which matches the temperature area added there.
        getAreaManager().getArea(0).clear();
        getAreaManager().getArea(1).clear();
        getAreaManager().getArea(2).clear();
        getAreaManager().getArea(3).clear();
        getAreaManager().getArea(4).clear();
        if (variant != 2) {
            getAreaManager().getArea(5).clear();
        }
        // Modes 1 and 2 give every area a DeskewFilter, and mode 0 restores the preparers
        // bindViews assigned. Any other mode keeps the current preparers but still clears the
        // images.
        if (mode == 1) {
            getAreaManager().getArea(0).setPreparer(new DeskewFilter());
            getAreaManager().getArea(1).setPreparer(new DeskewFilter());
            getAreaManager().getArea(2).setPreparer(new DeskewFilter());
            getAreaManager().getArea(3).setPreparer(new DeskewFilter());
            getAreaManager().getArea(4).setPreparer(new DeskewFilter());
            if (variant != 2) {
                getAreaManager().getArea(5).setPreparer(new DeskewFilter());
            }
        } else if (mode == 0) {
            getAreaManager().getArea(0).setPreparer(new ResizedGreenFilter());
            getAreaManager().getArea(1).setPreparer(new ResizedGreenFilter());
            getAreaManager().getArea(2).setPreparer(new RedHueFilter());
            getAreaManager().getArea(3).setPreparer(new ColorMaskFilter());
            getAreaManager().getArea(4).setPreparer(new RedLineFilter());
            if (variant != 2) {
                getAreaManager().getArea(5).setPreparer(new RedLineFilter());
            }
        } else if (mode == 2) {
            getAreaManager().getArea(0).setPreparer(new DeskewFilter());
            getAreaManager().getArea(1).setPreparer(new DeskewFilter());
            getAreaManager().getArea(2).setPreparer(new DeskewFilter());
            getAreaManager().getArea(3).setPreparer(new DeskewFilter());
            getAreaManager().getArea(4).setPreparer(new DeskewFilter());
            if (variant != 2) {
                getAreaManager().getArea(5).setPreparer(new DeskewFilter());
            }
        }
        // Cleared for every mode, including ones not matched above.
        needsRefresh = false;
    }
}
