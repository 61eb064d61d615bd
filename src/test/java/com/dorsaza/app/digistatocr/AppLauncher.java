/*
 * Launches DigistatOCR under Robolectric with an intent that carries the variant and, when asked,
 * an output Uri. Monitor registers the back camera before the activity is built. After setup,
 * Monitor.run drives the main looper until every area is done or time runs out. Only then does the
 * code print the labels, draw the screenshot and click Save, whose result it reads back through
 * the activity's shadow.
 */
package com.dorsaza.app.digistatocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.ui.area.OcrArea;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as another app would, in Robolectric, with the phone's back camera filming the
 * picture that -Dcamera.picture names. Run with: mvn test -Dtest=AppLauncher -Dcamera.picture=FILE
 * [-Ddgocrvariant=N] [-Doutput=FILE.jpg] [-Dseconds=N]. Prints each area's label and what Save returns,
 * and writes a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Monitor.registerBackCamera(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DigistatOCR.class);
        // Integer.getInteger falls back to 0 when the property is unset or is not a decimal
        // number.
        intent.putExtra("dgocrvariant", Integer.getInteger("dgocrvariant", 0));
        if (System.getProperty("output") != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(System.getProperty("output"))));
        }
        DigistatOCR activity = Robolectric.buildActivity(DigistatOCR.class, intent).setup().get();
        // With no areas at all, allMatch is true at once and the wait ends before any frame
        // arrives; otherwise it waits up to -Dseconds, 30 by default, in 100 ms steps.
        Monitor.run(Duration.ofSeconds(Integer.getInteger("seconds", 30)),
                () -> activity.getOcrDevice().getAreaManager().areas.stream().allMatch(OcrArea::isDone));

        for (OcrArea area : activity.getOcrDevice().getAreaManager().areas) {
            System.out.println(area.label.getText() + (area.isDone() ? "" : "  (still reading)"));
        }
        // The screenshot is drawn from the decor view, so it holds the whole window as laid out by
        // setup, not just the camera view.
        View root = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");

        activity.findViewById(R.id.btnSave).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent result = shadow.getResultIntent();
        System.out.println("result " + (shadow.getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : shadow.getResultCode())
                + ": dgocrresult=" + result.getStringExtra("dgocrresult") + " dgocrids=" + result.getStringExtra("dgocrids"));
    }
}
