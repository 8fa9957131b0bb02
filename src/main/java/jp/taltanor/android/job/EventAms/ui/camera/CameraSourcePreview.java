/*
 * A ViewGroup that shows the camera preview in its own SurfaceView and starts the CameraSource
 * only once two things are true: a start was requested and the surface exists. Whichever of start
 * and surfaceCreated happens last triggers startIfReady. When the camera starts, the overlay is
 * given the preview size in screen orientation along with the camera facing, and its old graphics
 * are cleared. Every child is measured and laid out to fill this view.
 */
package jp.taltanor.android.job.EventAms.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

import jp.taltanor.android.job.EventAms.utils.LogUtil;

/**
 * カメラプレビューを表示する ViewGroup.
 * SurfaceView を子に持ち、Surface が使えるようになってからカメラを開始する.
 * 子 View（SurfaceView と GraphicOverlay）はすべてこの View いっぱいに配置する.
 */
public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView mSurfaceView;
    /**
     * Set by start and cleared once the camera has actually started, or by stop.
     */
    private boolean mStartRequested;
    /**
     * Tracks the surface between surfaceCreated and surfaceDestroyed. The camera needs a live
     * surface holder to start.
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;
    private GraphicOverlay<?> mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    /** カメラを開始する. Surface がまだ無ければ、作られた時点で開始する. */
    public void start(CameraSource cameraSource, GraphicOverlay<?> overlay) throws IOException {
        // Passing null stops the current source before it is dropped. It is stopped, not released.
        if (cameraSource == null) {
            stop();
        }
        mCameraSource = cameraSource;
        mOverlay = overlay;
        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        mStartRequested = false;
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (!mStartRequested || !mSurfaceAvailable) {
            return;
        }
        // If this throws, mStartRequested stays true, so the next surfaceCreated tries again.
        mCameraSource.start(mSurfaceView.getHolder());
        if (mOverlay != null) {
            // 検出座標は画面の向きに回転済みなので、縦画面では幅と高さを入れ替える
            Size size = mCameraSource.getPreviewSize();
            // A 1024x768 preview gives min 768 and max 1024, so the overlay gets 768x1024 in
            // portrait and 1024x768 in landscape.
            int min = Math.min(size.getWidth(), size.getHeight());
            int max = Math.max(size.getWidth(), size.getHeight());
            if (isPortraitMode()) {
                mOverlay.setCameraInfo(min, max, mCameraSource.getCameraFacing());
            } else {
                mOverlay.setCameraInfo(max, min, mCameraSource.getCameraFacing());
            }
            // Graphics from an earlier session would use the old size and are discarded.
            mOverlay.clear();
        }
        mStartRequested = false;
    }

    private boolean isPortraitMode() {
        return getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured to exactly this view's size, which matches onLayout placing every
        // child over the full area.
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, width, height);
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The surface can appear before or after start is called. Either way, the camera
            // starts here only if a start is pending.
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                LogUtil.e("Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the flag is cleared. The camera source is not stopped here, and a later start
            // waits for a new surface.
            mSurfaceAvailable = false;
        }
    }
}
