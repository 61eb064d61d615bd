/*
 * Drives the whole app through DigistatOCR as a calling app would start it, using Robolectric with
 * a registered back camera and a monitor picture filmed per variant. launch builds the Intent,
 * runs the activity's lifecycle and waits until the camera has reported its frame size. Each test
 * then presses buttons, waits for areas or requests to reach a state, and checks areas, camera
 * requests, dialogs, result intents and written images. Areas are read by the real engine, so the
 * tests that wait for every area to settle may run for up to two minutes.
 */
package com.dorsaza.app.digistatocr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.geometry.FloatPoint;
import app.ocr.filter.ColorMaskFilter;
import app.ocr.filter.DeskewFilter;
import app.ocr.filter.RedHueFilter;
import app.ocr.filter.RedLineFilter;
import app.ocr.filter.ResizedGreenFilter;
import app.ocr.filter.ValueWindowParser;
import app.ocr.filter.ValueWindowParserFinal;
import app.ui.area.OcrArea;
import ocr.device.OcrDevice;

/** The app's jobs, through the activity as a calling app starts it, with the phone's back camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<DigistatOCR> controller;

    @Before
    public void registerCamera() {
        // Registered before each test, so the activity's camera view finds a 4000x3000 back
        // camera.
        Monitor.registerBackCamera(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** Starts the activity for a variant filming its monitor picture, and runs until the camera is started. */
    private DigistatOCR launch(int variant, Uri output) throws InterruptedException {
        // Each variant films its own picture, e.g. target/monitor-v0.png.
        Monitor.film(new File("target/monitor-v" + variant + ".png"), variant);
        // Carries the same extras a calling app sends: the variant always, the output Uri only
        // when one is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DigistatOCR.class).putExtra("dgocrvariant", variant);
        if (output != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        }
        // setup runs create, start and resume, so onResume enables the camera view.
        controller = Robolectric.buildActivity(DigistatOCR.class, intent).setup();
        DigistatOCR activity = controller.get();
        // targetSize is set in onCameraViewStarted, so a non-null value shows that the camera is
        // delivering frames.
        Monitor.run(Duration.ofSeconds(1), () -> activity.targetSize != null);
        return activity;
    }

    private static List<OcrArea> areas(DigistatOCR activity) {
        return activity.getOcrDevice().getAreaManager().areas;
    }

    private static void readAll(DigistatOCR activity) throws InterruptedException {
        // Settling every area takes three agreeing OCR reads each on one worker, so the wait is
        // generous.
        Monitor.run(Duration.ofSeconds(120), () -> areas(activity).stream().allMatch(OcrArea::isDone));
    }

    private static String join(DigistatOCR activity, boolean ids) {
        StringBuilder s = new StringBuilder();
        for (OcrArea area : areas(activity)) {
            // Gives "index:name" or the label text, with "|" between areas, e.g.
            // "3009:Systolic|3011:Diastolic".
            s.append(s.length() > 0 ? "|" : "").append(ids ? area.index + ":" + area.name : area.label.getText());
        }
        return s.toString();
    }

    @Test
    public void launchBuildsEachVariantsAreasAndStartsTheCamera() throws Exception {
        DigistatOCR activity = launch(0, null);
        assertEquals("3009:Systolic|3011:Diastolic|3017:MAP|3001:Heart rate|7010:SpO2|6024:Temperature", join(activity, true));
        // The model is copied under the app's files directory, not under the external DIGISTATOCR
        // folder used for scans.
        File model = new File(activity.getFilesDir(), "DIGISTATOCR/tessdata/7sega.traineddata");
        assertTrue(model.length() > 0);
        assertEquals(640, activity.targetSize.x, 0);
        assertEquals(480, activity.targetSize.y, 0);
        assertEquals(View.VISIBLE, areas(activity).get(0).label.getVisibility());
        OcrArea temperature = areas(activity).get(5);
        // Variant 0's temperature outline runs from x 418 to x 528, with decimal bounds starting
        // at 32.
        assertEquals(418, temperature.outline.toArray()[0].x, 0);
        assertEquals(528, temperature.outline.toArray()[2].x, 0);
        assertEquals(ValueWindowParser.class, temperature.ocrEvaluator.getClass());
        assertEquals(32, temperature.bounds.min, 0);
        assertTrue(temperature.bounds.hasDecimals);
        close();

        temperature = areas(launch(1, null)).get(5);
        // Variant 1's temperature box starts further left, at 388, and reads 89 to 113 with
        // ValueWindowParserFinal.
        assertEquals(388, temperature.outline.toArray()[0].x, 0);
        assertEquals(528, temperature.outline.toArray()[2].x, 0);
        assertEquals(ValueWindowParserFinal.class, temperature.ocrEvaluator.getClass());
        assertEquals(89, temperature.bounds.min, 0);
        assertEquals(113, temperature.bounds.max, 0);
        close();

        activity = launch(2, null);
        // Variant 2 has no temperature area.
        assertEquals("3009:Systolic|3011:Diastolic|3017:MAP|3001:Heart rate|7010:SpO2", join(activity, true));
        // Mode 0 for variant 2 configures five areas only.
        activity.getOcrDevice().configureAreas();
    }

    @Test
    public void liveReadingSettlesEachAreaOnTheNumberShown() throws Exception {
        DigistatOCR activity = launch(0, null);
        readAll(activity);
        // The label text is name, ": " and result, as showResults sets it.
        assertEquals("Systolic: 120|Diastolic: 80|MAP: 93|Heart rate: 72|SpO2: 98|Temperature: 36.6", join(activity, false));
        for (OcrArea area : areas(activity)) {
            assertNotNull(area.name, area.img);
            assertNotNull(area.name, area.imageView.getDrawable());
        }

        // Outlines: done areas green, areas still reading red, highlighted ones violet.
        controller.pause();
        areas(activity).get(1).reset();
        areas(activity).get(2).reset();
        // Diastolic is reset to reading; MAP is reset and highlighted.
        areas(activity).get(2).imgHighlighted = true;
        Mat frame = activity.onCameraFrame(frameOf(Mat.zeros(480, 640, CvType.CV_8UC4)));
        // Pixel (row 17, column 143) is the systolic box's top-left corner, drawn green in RGBA
        // because that area is done.
        assertArrayEquals(new double[]{0, 255, 0, 0}, frame.get(17, 143), 0);
        // Diastolic, reading and not highlighted, is drawn red.
        assertArrayEquals(new double[]{255, 0, 0, 0}, frame.get(158, 148), 0);
        // MAP, highlighted, is drawn violet.
        assertArrayEquals(new double[]{214, 91, 255, 0}, frame.get(29, 438), 0);
        controller.resume();
    }

    private static CameraBridgeViewBase.CvCameraViewFrame frameOf(Mat rgba) {
        return new CameraBridgeViewBase.CvCameraViewFrame() {
            @Override
            public Mat rgba() {
                return rgba;
            }

            @Override
            public Mat gray() {
                // onCameraFrame only calls rgba, so gray is never reached.
                throw new UnsupportedOperationException();
            }
        };
    }

    @Test
    public void tappingALabelReadsItsAreaAgain() throws Exception {
        DigistatOCR activity = launch(0, null);
        readAll(activity);
        OcrArea systolic = areas(activity).get(0);
        // The tap resets only this area, to state 1, and clears its text and its vote.
        systolic.label.performClick();
        assertEquals(1, systolic.state);
        assertEquals("", systolic.resultText);
        assertFalse(systolic.ocrEvaluator.done);
        assertTrue(areas(activity).get(1).isDone());
        readAll(activity);
        // Reading again settles on the same 120 shown by the monitor.
        assertEquals("120", systolic.resultText);
    }

    @Test
    public void eachTopButtonCyclesTheFilterModes() throws Exception {
        DigistatOCR activity = launch(0, null);
        OcrDevice device = activity.getOcrDevice();
        // Both top buttons step the same shared mode.
        activity.fabTopLeft.performClick();
        assertEquals(1, device.mode);
        assertEquals("Mode 1", activity.fabTopLeft.getText().toString());
        // The next frame reconfigures the areas for the new mode.
        Monitor.run(Duration.ofSeconds(1), () -> areas(activity).get(5).preparer instanceof DeskewFilter);
        for (OcrArea area : areas(activity)) {
            // Mode 1 gives every area the DeskewFilter.
            assertEquals(DeskewFilter.class, area.preparer.getClass());
        }
        activity.fabTopRight.performClick();
        assertEquals(2, device.mode);
        assertEquals("Mode 2", activity.fabTopRight.getText().toString());
        activity.fabTopRight.performClick();
        // 2 wraps to 0 on the third press.
        assertEquals(0, device.mode);
        Monitor.run(Duration.ofSeconds(1), () -> areas(activity).get(5).preparer instanceof RedLineFilter);
        // Mode 0 gives each area its own filter, in area order.
        Class<?>[] mode0 = {ResizedGreenFilter.class, ResizedGreenFilter.class, RedHueFilter.class,
                ColorMaskFilter.class, RedLineFilter.class, RedLineFilter.class};
        for (int i = 0; i < mode0.length; i++) {
            assertEquals(mode0[i], areas(activity).get(i).preparer.getClass());
        }
    }

    @Test
    public void torchButtonSwitchesTheFlashOnThePreviewRequest() throws Exception {
        DigistatOCR activity = launch(0, null);
        // The builder held by the camera view, read back to see what each button sets.
        CaptureRequest.Builder request = activity.getCameraView().mPreviewRequestBuilder;
        activity.findViewById(R.id.btnTorch).performClick();
        assertTrue(activity.getCameraView().torchEnabled);
        // Torch on pairs FLASH_MODE_TORCH with plain auto-exposure.
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) request.get(CaptureRequest.FLASH_MODE));
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) request.get(CaptureRequest.CONTROL_AE_MODE));
        activity.findViewById(R.id.btnTorch).performClick();
        assertFalse(activity.getCameraView().torchEnabled);
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) request.get(CaptureRequest.FLASH_MODE));
        // Torch off returns to FLASH_MODE_OFF and auto-exposure with auto flash.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, (int) request.get(CaptureRequest.CONTROL_AE_MODE));
    }

    @Test
    public void focusMetersOnTheCurrentArea() throws Exception {
        DigistatOCR activity = launch(0, null);
        CaptureRequest.Builder request = activity.getCameraView().mPreviewRequestBuilder;
        // The systolic area (143, 17, 223, 123) of a 640x480 frame on a 4000x3000 sensor.
        MeteringRectangle[] expected = {new MeteringRectangle(893, 106, 1393, 768, 999)};
        for (View view : new View[]{activity.findViewById(R.id.btnFocus), activity.getCameraView()}) {
            // Cleared first so that each click must set the regions anew.
            request.set(CaptureRequest.CONTROL_AF_REGIONS, null);
            view.performClick();
            assertArrayEquals(expected, request.get(CaptureRequest.CONTROL_AF_REGIONS));
            assertArrayEquals(expected, request.get(CaptureRequest.CONTROL_AE_REGIONS));
            assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO, (int) request.get(CaptureRequest.CONTROL_AF_MODE));
            // The tagged capture completes on the camera's thread: the trigger is cleared.
            Monitor.run(Duration.ofSeconds(1), () -> request.get(CaptureRequest.CONTROL_AF_TRIGGER) == null);
            assertNull(request.get(CaptureRequest.CONTROL_AF_TRIGGER));
        }
        // A portrait 400x720 frame on the landscape sensor: the axes swap, and the frame's sides with them.
        activity.getCameraView().focusOnArea(new FloatPoint(400, 720), areas(activity).get(0));
        // Frame x is scaled by 3000/400 = 7.5 onto sensor y and frame y by 4000/720 onto sensor x:
        // 17 to 94, 143 to 1072, 123 to 683, 223 to 1672.
        assertArrayEquals(new MeteringRectangle[]{new MeteringRectangle(94, 1072, 683, 1672, 999)},
                request.get(CaptureRequest.CONTROL_AF_REGIONS));
        Monitor.run(Duration.ofSeconds(1), () -> request.get(CaptureRequest.CONTROL_AF_TRIGGER) == null);
        // The preview runs again: the next frame reaches the activity and reconfigures the areas.
        OcrDevice device = activity.getOcrDevice();
        device.needsRefresh = true;
        Monitor.run(Duration.ofSeconds(1), () -> !device.needsRefresh);
        assertFalse(device.needsRefresh);
    }

    @Test
    public void infoDialogClosesOrShowsTheLicense() throws Exception {
        DigistatOCR activity = launch(0, null);
        activity.findViewById(R.id.btnInfo).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(info).getTitle().toString());
        // The positive button closes About and clears the activity's field.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isShowing());
        assertNull(activity.infoDialog);

        activity.findViewById(R.id.btnInfo).performClick();
        info = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button swaps About for the License dialog.
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isShowing());
        AlertDialog license = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(license.isShowing());
        assertEquals("License", shadowOf(license).getTitle().toString());
        assertTrue(shadowOf(license).getMessage().toString().contains("OpenCV - Apache License 2.0\n"));
        license.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(license.isShowing());
        assertNull(activity.licenseDialog);
    }

    @Test
    public void saveReturnsTheValuesAndWritesTheImage() throws Exception {
        File jpeg = new File(folder.getRoot(), "areas.jpg");
        // Variant 2 gives five areas, so the results hold five values.
        DigistatOCR activity = launch(2, Uri.fromFile(jpeg));
        readAll(activity);
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Values and area indices are each joined by "|", in area order.
        assertEquals("120|80|93|72|98", result.getStringExtra("dgocrresult"));
        assertEquals("3009|3011|3017|3001|7010", result.getStringExtra("dgocrids"));
        assertTrue(activity.isFinishing());
        Mat image = Imgcodecs.imread(jpeg.getPath());
        // The composite has the frame's size.
        assertEquals(640, image.cols());
        assertEquals(480, image.rows());
        // The systolic area's image is drawn into its outline; outside the areas stays black.
        assertTrue(image.get(25, 150)[0] > 128);
        assertEquals(0, image.get(300, 20)[0], 8);
    }

    @Test
    public void cancelReturnsCanceled() throws Exception {
        DigistatOCR activity = launch(0, null);
        // Cancel sets RESULT_CANCELED with no result intent and finishes.
        activity.findViewById(R.id.btnCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanWritesTheNextFrameAndSaysWhere() throws Exception {
        DigistatOCR activity = launch(0, null);
        // The button sets savePending, and the next camera frame writes a PNG and posts the toast.
        activity.findViewById(R.id.btnScan).performClick();
        File dir = new File(DigistatOCR.OCR_DIR);
        Monitor.run(Duration.ofSeconds(1), () -> ShadowToast.getLatestToast() != null);
        assertFalse(activity.savePending);
        File[] saved = dir.listFiles();
        // Exactly one file, since the flag is cleared on the first frame that saves.
        assertEquals(1, saved.length);
        Mat image = Imgcodecs.imread(saved[0].getPath());
        // The saved PNG has the frame's width.
        assertEquals(640, image.cols());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
    }
}
