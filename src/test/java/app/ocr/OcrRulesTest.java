/*
 * Checks, under Robolectric with native graphics and OpenCV loaded, the rules the reading depends
 * on. Model loading and aliasing in OcrEngine come first, then Tesseract reads through
 * TessOcrEngine's reader. The device's light-share check and each image filter follow, then an
 * area's read, vote and reset cycle driven by a reader that returns queued texts, a frame task
 * that throws, and the area manager's selection of outlines and of the next area to read.
 */
package app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.ocr.engine.TessOcrEngine;
import app.ocr.filter.ColorMaskFilter;
import app.ocr.filter.DeskewFilter;
import app.ocr.filter.RedHueFilter;
import app.ocr.filter.RedLineFilter;
import app.ocr.filter.ResizedGreenFilter;
import app.ocr.prepare.ImagePreparer;
import app.ocr.read.OcrReader;
import app.ocr.result.TextBounds;
import app.ui.area.AreaManager;
import app.ui.area.OcrArea;
import ocr.device.ge.GeV100Device;
import ocr.worker.OcrFrameTask;

/** The rules the reading rests on: the engine, the reader, the filters, the device's check and the areas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrRulesTest {

    /**
     * The Robolectric application supplies the assets that hold the models and the folder the
     * engine copies them into.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadOpenCV() {
        // Needed before every test, because each one builds Mats.
        OpenCVLoader.initDebug();
    }

    @Test
    public void engineCopiesTheModelFromTheAssetsAndLoadsAnAliasOnce() throws Exception {
        OcrEngine engine = new OcrEngine(context);
        engine.loadLanguage("7sega", "7segb");
        File model = new File(engine.dataPath + "tessdata/7sega.traineddata");
        // The copy in dataPath/tessdata must match the asset's length as reported by available().
        assertEquals(context.getAssets().open("tessdata/7sega.traineddata").available(), model.length());
        Object loaded = engine.getEngine("7segb");
        // With alias 7segb already taken, loading under it does not throw even for a missing
        // model, and the first engine is kept.
        engine.loadLanguage("missing", "7segb");
        assertSame(loaded, engine.getEngine("7segb"));
        // Engines are looked up by alias, not by model name, so 7sega itself was never registered.
        assertNull(engine.getEngine("7sega"));
    }

    @Test
    public void engineRefusesAMissingModelOrTessdataFolder() throws Exception {
        OcrEngine engine = new OcrEngine(context);
        IllegalArgumentException missingModel = assertThrows(IllegalArgumentException.class,
                () -> engine.loadLanguage("missing", "x"));
        // A missing model fails while the alias is still free, and nothing is registered under it.
        assertTrue(missingModel.getMessage().startsWith("Data file not found at "));
        assertNull(engine.getEngine("x"));
        // A model that the engine cannot load leaves the alias free
        File junk = new File(engine.dataPath + "tessdata/junk.traineddata");
        Files.write(junk.toPath(), new byte[]{1, 2, 3});
        engine.loadLanguage("junk", "x");
        assertNull(engine.getEngine("x"));
        junk.delete();

        File tessdata = new File(engine.dataPath + "tessdata");
        // Replacing the tessdata folder with a plain file of the same name triggers the folder
        // check.
        tessdata.delete();
        assertTrue(tessdata.createNewFile());
        IllegalArgumentException noFolder = assertThrows(IllegalArgumentException.class,
                () -> engine.loadLanguage("7sega", "y"));
        assertEquals("Data path must contain subfolder tessdata!", noFolder.getMessage());
    }

    @Test
    public void areaReaderRecognisesIntegersAndDecimalsThroughTheEngine() {
        OcrEngine engine = new OcrEngine(context);
        engine.loadLanguage("7sega", "7sega");
        // The same model sits under two aliases so that one can be set up for whole numbers and
        // the other for decimals.
        engine.configureInteger("7sega");
        engine.loadLanguage("7sega", "7segf");
        engine.configureDecimal("7segf");
        TessOcrEngine integer = new TessOcrEngine(context);
        integer.setTessApi(engine.getEngine("7sega"));
        // A smaller image first: the larger one after it needs a larger buffer
        integer.ocrReader.read(new Mat(8, 8, CvType.CV_8UC1, new Scalar(255)));
        assertEquals("120", integer.ocrReader.read(text("120")));
        TessOcrEngine decimal = new TessOcrEngine(context);
        decimal.setTessApi(engine.getEngine("7segf"));
        assertEquals("36.6", decimal.ocrReader.read(text("36.6")));
        // A TessOcrEngine with no engine set reads an empty string instead of throwing.
        assertEquals("", new TessOcrEngine(context).ocrReader.read(text("120")));
    }

    private static Mat text(String value) {
        // A white 240x80 image with black text 4 pixels thick, baseline at y 60, large enough for
        // the engine to read.
        Mat image = new Mat(80, 240, CvType.CV_8UC1, new Scalar(255));
        Imgproc.putText(image, value, new Point(20, 60), Imgproc.FONT_HERSHEY_DUPLEX, 1.8, new Scalar(0), 4);
        return image;
    }

    @Test
    public void readingIsValidOnlyStrictlyBetween60And95PercentLight() {
        GeV100Device device = new GeV100Device(context);
        // Each image has 100 pixels, so percent equals the count of white ones: 60 is rejected, 61
        // and 94 pass, and 95 is rejected.
        assertFalse(device.isValidReading(lightShare(60)));
        assertTrue(device.isValidReading(lightShare(61)));
        assertTrue(device.isValidReading(lightShare(94)));
        assertFalse(device.isValidReading(lightShare(95)));
        // Counting fails on a colour image, which is then passed on for OCR.
        assertTrue(device.isValidReading(new Mat(10, 10, CvType.CV_8UC3)));
    }

    private static Mat lightShare(int percent) {
        byte[] pixels = new byte[100];
        // Only the first percent bytes are white; put fills from row 0, column 0 in row order.
        Arrays.fill(pixels, 0, percent, (byte) 255);
        Mat image = new Mat(10, 10, CvType.CV_8UC1);
        image.put(0, 0, pixels);
        return image;
    }

    @Test
    public void eachFilterGivesDarkDigitsOnALightGroundThatPassesTheCheck() {
        GeV100Device device = new GeV100Device(context);
        // A near-black RGBA crop with red-tinted digits, the kind of image the filters receive.
        Mat crop = new Mat(80, 120, CvType.CV_8UC4, new Scalar(20, 20, 20, 255));
        Imgproc.putText(crop, "88", new Point(8, 70), Imgproc.FONT_HERSHEY_SIMPLEX, 2.0, new Scalar(230, 40, 40, 255), 6);
        for (ImagePreparer filter : new ImagePreparer[]{new ColorMaskFilter(), new DeskewFilter(), new RedHueFilter(),
                new RedLineFilter(), new ResizedGreenFilter()}) {
            String name = filter.getClass().getSimpleName();
            Mat out = filter.prepare(crop);
            assertEquals(name, 1, out.channels());
            // Pixel (1, 1) lies on the background, so 255 there means a light ground with dark
            // digits.
            assertEquals(name, 255, out.get(1, 1)[0], 0);
            assertTrue(name, device.isValidReading(out));
        }
        // The crop still holds its original 20 at (0, 0), so no filter changed its input in place.
        assertEquals(20, crop.get(0, 0)[0], 0);
    }

    /** Gives the queued texts, one a read. */
    private static final class QueuedReader extends OcrReader {
        final Deque<String> texts = new ArrayDeque<>();

        @Override
        public String read(Mat mat) {
            // Deque.remove throws on an empty deque, so reading more often than texts were queued
            // fails the test.
            return texts.remove();
        }

        @Override
        public void clear() {
        }
    }

    @Test
    public void areaReadsUntilItsVoteSettlesAndResetStartsAgain() {
        // The index 3009 is the systolic area's index in the app; null views mean the area has no
        // label or image to update.
        OcrArea area = new GeV100Device(context).getAreaManager().addArea("Systolic", 3009, null, null);
        area.setBounds(5, 5, 100, 20);
        // The anchor lies 10 past the right edge at the bottom: (5 + 100 + 10, 5 + 20) = (115,
        // 25).
        assertEquals(new Point(115, 25), area.getAnchor());
        // Bounds of 50 to 250 reject the queued 999.
        area.bounds = new TextBounds(50, 250);
        QueuedReader reader = new QueuedReader();
        area.ocrReader = reader;
        area.img = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        reader.texts.addAll(Arrays.asList("120", "999", "120", "120", "80"));

        area.process(new Mat());
        // A read within bounds is shown at once, before the vote has settled.
        assertEquals("120", area.resultText);
        area.process(new Mat());
        // 999 is out of bounds, so the shown text is cleared while the area keeps reading and
        // keeps its fixed outline.
        assertEquals("", area.resultText);
        assertTrue(area.isBusy());
        assertSame(area.outline_fix, area.getMatOfPoint());
        area.process(new Mat());
        area.process(new Mat());
        // The third 120 settles the vote: state 2 is done, the image becomes the displayed one and
        // the live outline is drawn.
        assertEquals(2, area.state);
        assertEquals("120", area.resultText);
        assertSame(area.img, area.displayImage);
        assertFalse(area.isBusy());
        assertSame(area.outline, area.getMatOfPoint());
        area.process(new Mat());
        // One text still queued after a fifth process shows that a done area reads nothing more.
        assertEquals(1, reader.texts.size());

        // The outline is changed first, so the check below proves that reset copies outline_fix
        // back into it.
        area.outline.fromList(Collections.singletonList(new Point(0, 0)));
        area.reset();
        assertEquals(1, area.state);
        assertEquals("", area.resultText);
        assertNull(area.displayImage);
        assertEquals(Arrays.asList(area.outline_fix.toArray()), Arrays.asList(area.outline.toArray()));
        area.state = 0;
        // Of states 0 to 3, only state 1 counts as busy.
        assertFalse(area.isBusy());
        area.state = 3;
        assertFalse(area.isBusy());
    }

    @Test
    public void frameTaskEndsPendingWhenAStepThrows() {
        GeV100Device device = new GeV100Device(context);
        OcrArea area = device.getAreaManager().addArea("Systolic", 3009, null, null);
        area.setBounds(0, 0, 40, 40);
        // Bitmaps sized from an earlier, smaller region
        area.img = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Mat frame = new Mat(60, 60, CvType.CV_8UC4, new Scalar(0));
        // A 40x40 region does not fit the 1x1 bitmap, so the task throws partway through.
        assertThrows(IllegalArgumentException.class, new OcrFrameTask(frame, device, area)::run);
        // pending is cleared despite the throw, so the area can still be offered again.
        assertFalse(area.pending);
    }

    @Test
    public void devicePicksOutlinesByStateAndHighlightAndTheFirstAvailableArea() {
        GeV100Device device = new GeV100Device(context);
        AreaManager manager = device.getAreaManager();
        OcrArea reading = manager.addArea("a", 1, null, null);
        OcrArea highlighted = manager.addArea("b", 2, null, null);
        OcrArea done = manager.addArea("c", 3, null, null);
        highlighted.imgHighlighted = true;
        done.state = 2;
        // The highlighted area is not in the non-highlighted list, though it is still reading;
        // done areas appear in neither.
        assertEquals(Collections.singletonList(reading.outline_fix), manager.getRoisByFlag(false));
        assertEquals(Collections.singletonList(highlighted.outline_fix), manager.getRoisByFlag(true));
        // Done areas are listed by their live outline, while the other two lists use outline_fix.
        assertEquals(Collections.singletonList(done.outline), manager.getRoisByState(2));
        assertSame(reading, device.findAvailableArea());
        reading.state = 2;
        // The highlighted area, though not done, is not offered either, so nothing remains to
        // read.
        assertNull(device.findAvailableArea());
    }
}
