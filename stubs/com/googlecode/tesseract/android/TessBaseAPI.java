// Stand-in for tess-two's TessBaseAPI (com.googlecode.tesseract.android), whose natives run on Android
// only: keeps the members the app calls and hands recognition to Debian's `tesseract` command.
package com.googlecode.tesseract.android;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TessBaseAPI {

    public static final class PageSegMode {
        public static final int PSM_SINGLE_LINE = 7;
    }

    /** The native handle in tess-two; unused here, the state lives in the fields below. */
    public long mNativeData;

    private String tessdataDir;
    private String lang;
    private int pageSegMode = 6; // the library's default, PSM_SINGLE_BLOCK
    private final Map<String, String> variables = new LinkedHashMap<String, String>();
    private File image;

    public TessBaseAPI() {
    }

    /** The default engine mode, which is the command's default too. */
    public static final int OEM_DEFAULT = 3;

    /**
     * The engine mode is not passed on: the command's default is what the app asks for. Returns
     * whether `tesseract` loads the language's data, as the library's init does.
     */
    public boolean nativeInitOem(long handle, String tessdataDir, String lang, int oem) {
        this.tessdataDir = tessdataDir;
        this.lang = lang;
        try {
            return new ProcessBuilder("tesseract", "--tessdata-dir", tessdataDir, "-l", lang, "--print-parameters")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start().waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public void nativeSetPageSegMode(long handle, int mode) {
        this.pageSegMode = mode;
    }

    /** Passed on as "-c name=value". */
    public boolean setVariable(String name, String value) {
        variables.put(name, value);
        return true;
    }

    /** Writes the image as a temporary 8-bit PGM; of several bytes per pixel only the first is kept. */
    public void nativeSetImageBytes(long handle, byte[] data, int width, int height, int bytesPerPixel, int bytesPerLine) {
        nativeClear(handle);
        byte[] grey = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                grey[y * width + x] = data[y * bytesPerLine + x * bytesPerPixel];
            }
        }
        try {
            image = File.createTempFile("tess", ".pgm");
            try (OutputStream out = Files.newOutputStream(image.toPath())) {
                out.write(("P5\n" + width + " " + height + "\n255\n").getBytes(StandardCharsets.US_ASCII));
                out.write(grey);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Returns what `tesseract` prints for the current image, or null when there is none. */
    public String nativeGetUTF8Text(long handle) {
        if (image == null) {
            return null;
        }
        List<String> cmd = new ArrayList<String>();
        cmd.add("tesseract");
        cmd.add(image.getPath());
        cmd.add("stdout");
        cmd.add("--tessdata-dir");
        cmd.add(tessdataDir);
        cmd.add("-l");
        cmd.add(lang);
        cmd.add("--psm");
        cmd.add(String.valueOf(pageSegMode));
        for (Map.Entry<String, String> v : variables.entrySet()) {
            cmd.add("-c");
            cmd.add(v.getKey() + "=" + v.getValue());
        }
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.waitFor();
            return text;
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public void nativeClear(long handle) {
        if (image != null) {
            image.delete();
            image = null;
        }
    }
}
