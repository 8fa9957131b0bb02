/*
 * Links one tracked barcode to its BarcodeGraphic. On the first sighting it records the tracker id
 * and notifies the listener. Each update puts the graphic on the overlay and hands it the new
 * detection. When the barcode goes missing or tracking ends, the graphic is taken off the overlay.
 */
package jp.taltanor.android.job.EventAms.ui.camera;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * 1つのバーコードを追跡し、オーバーレイ上のグラフィックを更新するトラッカー.
 * 新しいバーコードを見つけたときにリスナーへ通知する（フレーム処理スレッドで呼ばれる）.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {

    /** 新しいバーコードの検出通知. */
    public interface NewDetectionListener {
        void onNewDetection(Barcode barcode);
    }

    private final GraphicOverlay<BarcodeGraphic> mOverlay;
    private final BarcodeGraphic mGraphic;
    private NewDetectionListener mListener;

    public BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic) {
        mOverlay = overlay;
        mGraphic = graphic;
    }

    public void setListener(NewDetectionListener listener) {
        mListener = listener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        mGraphic.setId(id);
        if (mListener != null) {
            mListener.onNewDetection(item);
        }
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        // The graphic is added on every update rather than in onNewItem, so the outline comes back
        // after onMissing removed it. The overlay keeps a set, so repeated adds leave a single
        // entry.
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);
    }

    /** 一時的に見えなくなったときは枠を消す. */
    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        mOverlay.remove(mGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }
}
