/*
 * A View that draws a set of Graphic objects over the camera preview. Graphics work in preview
 * coordinates and convert them with scaleX, scaleY, translateX and translateY. Those use scale
 * factors that onDraw recomputes from the view size and the preview size given to setCameraInfo.
 * mLock guards the set and the camera info, so any thread can add, remove or clear graphics, and
 * each change posts a redraw.
 */
package jp.taltanor.android.job.EventAms.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * カメラプレビューの上にグラフィックを重ねて描画する View.
 * グラフィックの座標はプレビュー画像の座標で、描画時に View の大きさへ拡大する.
 * add / remove / clear はどのスレッドからでも呼べる.
 */
@SuppressWarnings("deprecation")
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    private final Object mLock = new Object();
    /**
     * A HashSet, so adding the same graphic twice keeps one entry, and the drawing order is not
     * defined.
     */
    private final Set<T> mGraphics = new HashSet<>();
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Both factors stay 1.0 until setCameraInfo supplies a non-zero preview size and a draw has
     * run.
     */
    private float mWidthScaleFactor = 1.0f;
    private float mHeightScaleFactor = 1.0f;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    /** オーバーレイに描く1つのグラフィック. */
    public static abstract class Graphic {
        private final GraphicOverlay<?> mOverlay;

        public Graphic(GraphicOverlay<?> overlay) {
            mOverlay = overlay;
        }

        /** プレビュー座標を scaleX/scaleY/translateX/translateY で変換して描く. */
        public abstract void draw(Canvas canvas);

        public float scaleX(float horizontal) {
            return horizontal * mOverlay.mWidthScaleFactor;
        }

        public float scaleY(float vertical) {
            return vertical * mOverlay.mHeightScaleFactor;
        }

        /** 前面カメラのプレビューは鏡像なので左右を反転する. */
        public float translateX(float x) {
            if (mOverlay.mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // On a front camera, a point at preview x 100 with scale 1.5 on a 1080-wide view
                // lands at 1080-150 = 930.
                return mOverlay.getWidth() - scaleX(x);
            }
            return scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(T graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        postInvalidate();
    }

    /** 検出座標の基準となるプレビューサイズ（画面の向き）とカメラの向きを設定する. */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mFacing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Graphics draw while the lock is held, so the set cannot change mid-iteration and add or
        // remove on other threads waits.
        synchronized (mLock) {
            // If either preview dimension is zero, the previous factors stay. For a view 1080 wide
            // and a preview 768 wide, the width factor is 1.40625.
            if (mPreviewWidth != 0 && mPreviewHeight != 0) {
                mWidthScaleFactor = (float) getWidth() / mPreviewWidth;
                mHeightScaleFactor = (float) getHeight() / mPreviewHeight;
            }
            for (T graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}
