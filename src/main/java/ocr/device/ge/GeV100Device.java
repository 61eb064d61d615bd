/*
 * Reads a bedside monitor screen through six named OCR engines, one per vital sign, with a fixed
 * screen layout. initOcr must run before bindViews, because bindViews fetches each engine from
 * tessManager by key and wraps it in Objects.requireNonNull. bindViews then adds up to six areas,
 * each with pixel bounds, an image preparer, an evaluator, an engine and a TextBounds.
 * configureAreas later clears those areas by index and swaps their preparers according to mode,
 * touching index 5 only when variant is not 2, which is when bindViews adds the temperature area.
 * isValidReading decides whether a prepared image is passed on to OCR.
 */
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

public final class GeV100Device extends OcrDevice {

    /**
     * Set only by initOcr; until then it is null and the Objects.requireNonNull calls in bindViews
     * throw NullPointerException.
     */
    public OcrEngine tessManager;

    public GeV100Device(Context ctx) {
        super(ctx);
        // The OcrDevice constructor has already called createAreaManager by this point, so the
        // area manager exists before the name is set.
        deviceName = "GE V100";
    }

    @Override
    public void initOcr() { // TessTwo
        Context ctx = getContext();
        if (null != ctx) {
            tessManager = new OcrEngine(ctx);
        }
        // Registers engines under keys 7sega to 7segf, with the first argument always 7sega. 7segb
        // and 7segf get configureDecimal and the rest configureInteger, so diastolic and
        // temperature use decimal setup. bindViews looks up each engine by the same key.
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
        // If counting or sizing throws, the catch falls through to the final return and the image
        // is accepted rather than rejected.
        try {
            // Example: 3500 non-zero pixels with cols() * rows() = 5000 gives 70, which is inside
            // the open range 60 to 95. Exactly 60 or 95 is rejected.
            double count = Core.countNonZero(mat);
            // The pixel total is promoted to double, so an empty mat gives 0 / 0 = NaN rather than
            // an exception; both comparisons are then false and the reading is rejected.
            double darkness = (count / (mat.cols() * mat.rows())) * 100;
            return darkness > 60 && darkness < 95;
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    public AreaManager createAreaManager(Context ctx) {
        // Runs from the OcrDevice constructor before this class's constructor body, so it can use
        // only ctx, not fields such as tessManager or deviceName.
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
            ImageView systolicImage = parent.findViewById(R.id.imgOCR);
            TextView systolicLabel = parent.findViewById(R.id.txtOCR);
            // A null area is skipped silently. Otherwise the later cast needs the manager's areas
            // to be TessOcrEngine instances, or it throws ClassCastException.
            OcrArea systolicArea = getAreaManager()
                    .addArea(ctx.getString(R.string.param_systolic), 3009, systolicImage, systolicLabel);
            if (systolicArea != null) {
                systolicArea.setBounds(143, 17, 223, 123);
                // The preparers given here match the mode 0 set in configureAreas (green, green,
                // red hue, color mask, red line, red line), so a later configureAreas in mode 0
                // keeps the same pipeline.
                systolicArea.resetWithPreparer(new ResizedGreenFilter());
                systolicArea.setEvaluator(new ValueWindowParser());
                ((TessOcrEngine) systolicArea).setTessApi(Objects.requireNonNull(tessManager).getEngine("7sega"));
                systolicArea.bounds = new TextBounds(50, 250);
            }

            // Diastolic BP
            ImageView diastolicImage = parent.findViewById(R.id.imgOCR3);
            TextView diastolicLabel = parent.findViewById(R.id.txtOCR3);
            OcrArea diastolicArea = getAreaManager()
                    .addArea(ctx.getString(R.string.param_diastolic), 3011, diastolicImage, diastolicLabel);
            if (diastolicArea != null) {
                diastolicArea.setBounds(148, 158, 218, 114);
                diastolicArea.resetWithPreparer(new ResizedGreenFilter());
                diastolicArea.setEvaluator(new ValueWindowParser());
                ((TessOcrEngine) diastolicArea).setTessApi(Objects.requireNonNull(tessManager).getEngine("7segb"));
                diastolicArea.bounds = new TextBounds(50, 250);
            }

            // MAP
            ImageView mapImage = parent.findViewById(R.id.imgOCR2);
            TextView mapLabel = parent.findViewById(R.id.txtOCR2);
            OcrArea mapArea = getAreaManager()
                    .addArea(ctx.getString(R.string.param_map_cuff), 3017, mapImage, mapLabel);
            if (mapArea != null) {
                mapArea.setBounds(438, 29, 116, 74);
                mapArea.resetWithPreparer(new RedHueFilter());
                mapArea.setEvaluator(new ValueWindowParser());
                ((TessOcrEngine) mapArea).setTessApi(Objects.requireNonNull(tessManager).getEngine("7segc"));
                mapArea.bounds = new TextBounds(50, 250);
            }

            // Heart Rate
            ImageView heartRateImage = parent.findViewById(R.id.imgOCR4);
            TextView heartRateLabel = parent.findViewById(R.id.txtOCR4);
            OcrArea heartRateArea = getAreaManager()
                    .addArea(ctx.getString(R.string.param_bpm), 3001, heartRateImage, heartRateLabel);
            if (heartRateArea != null) {
                heartRateArea.setBounds(233, 320, 139, 71);
                heartRateArea.resetWithPreparer(new ColorMaskFilter());
                heartRateArea.setEvaluator(new DigitSequenceValidator());
                ((TessOcrEngine) heartRateArea).setTessApi(Objects.requireNonNull(tessManager).getEngine("7segd"));
                heartRateArea.bounds = new TextBounds(50, 250);
            }

            // SpO2
            ImageView spo2Image = parent.findViewById(R.id.imgOCR5);
            TextView spo2Label = parent.findViewById(R.id.txtOCR5);
            OcrArea spo2Area = getAreaManager()
                    .addArea(ctx.getString(R.string.param_spo2), 7010, spo2Image, spo2Label);
            if (spo2Area != null) {
                spo2Area.setBounds(126, 398, 128, 79);
                spo2Area.resetWithPreparer(new RedLineFilter());
                spo2Area.setEvaluator(new ValueWindowParser());
                ((TessOcrEngine) spo2Area).setTessApi(Objects.requireNonNull(tessManager).getEngine("7sege"));
                spo2Area.bounds = new TextBounds(80, 100);
            }

            // Temp С
            ImageView temperatureImage = parent.findViewById(R.id.imgOCR6);
            TextView temperatureLabel = parent.findViewById(R.id.txtOCR6);
            // Variant 2 adds no temperature area, leaving five areas. Variant 0 uses x 418 and
            // width 110 with ValueWindowParser. Any other variant, for example 1, gives
            // setBounds(388, 398, 140, 60), ValueWindowParserFinal and TextBounds(89, 113, true,
            // 1).
            if (variant != 2) {
                OcrArea temperatureArea = getAreaManager()
                        .addArea(ctx.getString(R.string.param_temp), 6024, temperatureImage, temperatureLabel);
                if (temperatureArea != null) {
                    temperatureArea.setBounds(variant == 0 ? 418 : 388, 398, variant == 0 ? 110 : 140, 60);
                    temperatureArea.resetWithPreparer(new RedLineFilter());
                    ((TessOcrEngine) temperatureArea).setTessApi(Objects.requireNonNull(tessManager).getEngine("7segf"));
                    if (variant == 0) {
                        temperatureArea.setEvaluator(new ValueWindowParser());
                    } else {
                        temperatureArea.setEvaluator(new ValueWindowParserFinal());
                    }
                    temperatureArea.bounds = variant == 0 ? new TextBounds(32, 45, true, 1) : new TextBounds(89, 113, true, 1);
                }
            }
        }
    }

    @Override
    public void configureAreas() {
        // Every area is cleared before any preparer is set, so each mode starts from a reset
        // state; index 5 is handled only when variant is not 2, matching bindViews.
        getAreaManager().getArea(0).clear();
        getAreaManager().getArea(1).clear();
        getAreaManager().getArea(2).clear();
        getAreaManager().getArea(3).clear();
        getAreaManager().getArea(4).clear();
        if (variant != 2) {
            getAreaManager().getArea(5).clear();
        }
        // Modes 1 and 2 assign DeskewFilter to every area, so they behave the same here. A mode
        // outside 0 to 2 clears the areas but sets no new preparer.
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
        // Cleared after any mode, including unrecognised ones, so the areas count as configured
        // even when no preparer was assigned.
        needsRefresh = false;
    }
}
