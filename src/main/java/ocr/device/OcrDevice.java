package ocr.device;

import android.content.Context;
import android.view.View;

import app.ui.area.AreaManager;
import app.ui.area.OcrArea;
import app.ocr.ui.dialog.ContextHolder;

import org.opencv.core.Mat;
import org.opencv.core.Scalar;

/**
 * Abstract base class representing a generic OCR-capable device.
 *
 * This class collects common properties and shared behaviors for devices
 * such as bedside monitors. Concrete implementations must define the specific
 * initialization of the OCR engine, image preparers for each area of interest,
 * and device-specific validation or behavior.
 */
public abstract class OcrDevice extends ContextHolder {

    /** Human-readable name of the device. */
    public String deviceName = "";

    /**
     * Operating mode of the device.
     * The interpretation is device-specific.
     */
    public int mode;

    /**
     * Variant of the device model or configuration.
     */
    public int variant;

    /**
     * Flag that is cleared once the areas have been configured.
     */
    public boolean needsRefresh;

    /** Color (255, 0, 0). */
    public Scalar redColor = new Scalar(255.0, 0.0, 0.0);

    /** Color (0, 255, 0). */
    public Scalar greenColor = new Scalar(0.0, 255.0, 0.0);

    /** Color (214, 91, 255). */
    public Scalar violetColor = new Scalar(214.0, 91.0, 255.0);

    public Mat cachedFrame;

    /**
     * Manages all OcrArea instances; created by {@link #createAreaManager(Context)}.
     */
    public AreaManager areaManager;

    /**
     * mode and variant start at 0 and needsRefresh at false until a caller sets them.
     */
    public OcrDevice(Context ctx) {
        super(ctx);
        // createAreaManager runs inside this constructor, before any subclass field initializer or
        // constructor body. Overrides may use only ctx and the fields already set here.
        areaManager = createAreaManager(ctx);
    }

    /**
     * Subclasses must provide their own {@link AreaManager} implementation
     * to attach their specific filters or OCR pipelines to each area.
     *
     * @param ctx Context.
     * @return An AreaManager instance customized for the device.
     */
    public abstract AreaManager createAreaManager(Context ctx);

    /**
     * Inflates the device-specific UI layout into the provided parent.
     *
     * @param parent The root view where the layout should be inflated.
     */
    public abstract void inflateLayout(View parent);

    /**
     * Binds UI elements (ImageViews and TextViews) to the underlying areas.
     *
     * @param parent The root view containing all UI elements.
     */
    public abstract void bindViews(View parent);

    /**
     * Initializes the OCR engine.
     */
    public abstract void initOcr();

    /**
     * Resets the areas and attaches the preparers for the current mode.
     *
     * Must be implemented by each concrete device.
     */
    public abstract void configureAreas();

    /**
     * Determines whether a prepared binary {@link Mat} is a good OCR candidate.
     *
     * @param mat The preprocessed image.
     * @return true if the image is valid for OCR processing.
     */
    public abstract boolean isValidReading(Mat mat);

    /**
     * Final, so subclasses cannot supply a different manager through this getter.
     */
    public final AreaManager getAreaManager() {
        return areaManager;
    }

    /**
     * Finds the first OCR area that is available for processing:
     * - Not marked as done
     * - Not highlighted
     * - Reporting isBusy()
     *
     * @return The available {@link OcrArea}, or null if none.
     */
    public OcrArea findAvailableArea() {
        // Areas are checked in list order and the first match wins. An empty list or no match
        // gives null.
        for (OcrArea area : areaManager.areas) {
            if (!area.isDone() && !area.imgHighlighted && area.isBusy()) {
                return area;
            }
        }
        return null;
    }
}
