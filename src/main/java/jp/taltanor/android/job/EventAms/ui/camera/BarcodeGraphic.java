/*
 * Draws a green outline around one detected barcode on a GraphicOverlay. updateItem stores the
 * latest detection and asks the overlay for a redraw. draw later runs on the UI thread and maps
 * that detection's bounding box from preview coordinates to view coordinates through the overlay's
 * translate helpers.
 */
package jp.taltanor.android.job.EventAms.ui.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * 検出したバーコードの位置を枠で描くグラフィック.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private static final float STROKE_WIDTH = 4.0f;

    private final Paint mRectPaint;
    private int mId;
    /**
     * Volatile because the tracker writes it from the frame processing thread while draw reads it
     * on the UI thread. draw copies it to a local once, so a single pass uses one detection
     * throughout.
     */
    private volatile Barcode mBarcode;

    public BarcodeGraphic(GraphicOverlay<BarcodeGraphic> overlay) {
        super(overlay);
        mRectPaint = new Paint();
        mRectPaint.setColor(Color.GREEN);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(STROKE_WIDTH);
    }

    /** トラッカーが割り当てたバーコードの ID. */
    public void setId(int id) {
        mId = id;
    }

    /** 最新の検出結果を保持して再描画を要求する. */
    public void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode barcode = mBarcode;
        // 角の座標が無いと getBoundingBox() が使えない
        if (barcode == null || barcode.cornerPoints == null || barcode.cornerPoints.length == 0) {
            return;
        }
        RectF rect = new RectF(barcode.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        rect.sort(); // 前面カメラでは左右が入れ替わる
        canvas.drawRect(rect, mRectPaint);
    }
}
