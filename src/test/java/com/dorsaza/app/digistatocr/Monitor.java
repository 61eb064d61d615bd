package com.dorsaza.app.digistatocr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

/** The phone's back camera and the monitor it films, for the launcher and the tests. */
public final class Monitor {

    /** Sensor size of the registered camera. */
    public static final Rect ACTIVE_ARRAY = new Rect(0, 0, 4000, 3000);

    /** Values shown on the monitor, in the order of the areas: systolic, diastolic, MAP, heart rate, SpO2, temperature. */
    public static final String[] VALUES = {"120", "80", "93", "72", "98", "36.6"};

    /** Registers one back camera, with an active array size and one AF and one AE region, with the camera service. */
    public static void registerBackCamera(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, ACTIVE_ARRAY);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    /**
     * Writes a 640x480 picture of the monitor: red numbers on a dark ground, each inside its area of
     * the given variant, and points the camera at it.
     */
    public static void film(File file, int variant) {
        int[][] areas = {{143, 17, 223, 123}, {148, 158, 218, 114}, {438, 29, 116, 74}, {233, 320, 139, 71},
                {126, 398, 128, 79}, variant == 0 ? new int[]{418, 398, 110, 60} : new int[]{388, 398, 140, 60}};
        String[] values = VALUES.clone();
        if (variant == 1) {
            values[5] = "98.6";
        }
        OpenCVLoader.initDebug();
        Mat picture = new Mat(480, 640, CvType.CV_8UC3, new Scalar(20, 20, 20));
        for (int i = 0; i < (variant == 2 ? 5 : 6); i++) {
            int[] a = areas[i];
            double scale = Math.min(a[3] * 0.6 / 22, a[2] * 0.8 / (values[i].length() * 20));
            Imgproc.putText(picture, values[i], new Point(a[0] + a[2] * 0.1, a[1] + a[3] * 0.8),
                    Imgproc.FONT_HERSHEY_SIMPLEX, scale, new Scalar(40, 40, 230), (int) Math.max(2, scale * 3));
        }
        file.getParentFile().mkdirs();
        Imgcodecs.imwrite(file.getPath(), picture);
        System.setProperty("camera.picture", file.getPath());
    }

    /**
     * Runs the main looper, and with it the camera's clock, in 100 ms steps until the condition holds
     * or the time is up; the OCR worker runs in real time meanwhile.
     */
    public static void run(Duration max, BooleanSupplier until) throws InterruptedException {
        for (long ms = 0; ms < max.toMillis() && !until.getAsBoolean(); ms += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
