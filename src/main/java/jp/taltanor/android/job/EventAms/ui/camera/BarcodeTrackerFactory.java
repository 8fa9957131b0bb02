/*
 * The MultiProcessor calls create once for each newly detected barcode, and each call builds its
 * own graphic on the shared overlay plus a tracker that owns it. The detection listener given at
 * construction is attached to every tracker when one was passed in.
 */
package jp.taltanor.android.job.EventAms.ui.camera;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Generates a tracker for each barcode.
 */
class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    private BarcodeGraphicTracker.NewDetectionListener newDetectionListener;

    /**
     * Trackers built by a factory from this constructor get no listener.
     */
    BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay) {
        mGraphicOverlay = graphicOverlay;
    }

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay,
                                 BarcodeGraphicTracker.NewDetectionListener newDetectionListener) {
        mGraphicOverlay = graphicOverlay;
        this.newDetectionListener = newDetectionListener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
        BarcodeGraphicTracker tracker = new BarcodeGraphicTracker(mGraphicOverlay, graphic);

        // With no listener, setListener is skipped and the tracker keeps whatever it starts with.
        if (newDetectionListener != null) {
            tracker.setListener(newDetectionListener);
        }
        return tracker;
    }
}
