// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader), whose natives exist for
// Android only: hands on to openpnp's loader, which unpacks OpenCV's natives for this machine.
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {

    public static boolean initDebug() {
        OpenCV.loadLocally();
        return true;
    }
}
