/*
 * Opens the camera with the requested facing, preview size, frame rate, focus mode and flash mode,
 * then streams NV21 preview frames into a Detector. The camera thread hands each filled buffer to
 * setNextFrame, which keeps only the newest one in mPendingData under mFrameLock. processFrames,
 * running on its own thread, takes that buffer, wraps it in a Frame for the detector, and then
 * returns the buffer to the camera. start and stop must alternate. stop joins the processing
 * thread before releasing the camera, so no frame is still being used when the camera closes.
 */
package jp.taltanor.android.job.EventAms.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import jp.taltanor.android.job.EventAms.utils.LogUtil;

/**
 * android.hardware.Camera のプレビュー画像を Detector に渡すカメラソース.
 * start / stop / release / autoFocus は UI スレッドから呼ぶ.
 * フレームは専用スレッドで処理し、処理中に届いた古いフレームは捨てて最新の1枚だけを残す.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    /** プレビューサイズが決まったときに、start を呼んだスレッドで呼ばれる. */
    public interface CameraSourceInterface {
        void onSelectPreviewSize(Size size);
    }

    /** オートフォーカス完了の通知. */
    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    /**
     * With this hand-off, at most one buffer waits in mPendingData and one is with the detector,
     * so three buffers always leave at least one for the camera to fill.
     */
    private static final int BUFFER_COUNT = 3;

    private final Context mContext;
    private final Detector<?> mDetector;

    /**
     * These are the defaults when the Builder setters are not called. The fps value is scaled by
     * 1000 in chooseFpsRange to match the camera's ranges.
     */
    private float mRequestedFps = 30.0f;
    private int mRequestedWidth = 1024;
    private int mRequestedHeight = 768;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String mFocusMode;
    private String mFlashMode;
    private CameraSourceInterface mListener;

    private Camera mCamera;
    private Size mPreviewSize;
    private String mActiveFocusMode;
    private int mRotation;
    private long mStartTimeMillis;

    // 最新フレームの受け渡し（mFrameLock で保護）
    private final Object mFrameLock = new Object();
    /**
     * True from start until stop. While it is false, setNextFrame ignores frames and processFrames
     * exits.
     */
    private boolean mActive;
    private byte[] mPendingData;
    /**
     * Incremented for each frame passed to the detector. start does not reset it, so ids keep
     * rising across restarts.
     */
    private int mFrameId;
    private Thread mProcessingThread;

    /** CameraSource の設定を組み立てる. */
    public static class Builder {
        /**
         * build returns the same instance the setters wrote to, so setters called after build
         * still change it.
         */
        private final CameraSource mSource;

        public Builder(Context context, Detector<?> detector) {
            mSource = new CameraSource(context, detector);
        }

        public Builder setRequestedFps(float fps) {
            mSource.mRequestedFps = fps;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mSource.mRequestedWidth = width;
            mSource.mRequestedHeight = height;
            return this;
        }

        /** Camera.CameraInfo.CAMERA_FACING_BACK / CAMERA_FACING_FRONT */
        public Builder setFacing(int facing) {
            mSource.mFacing = facing;
            return this;
        }

        /** Camera.Parameters の FOCUS_MODE_*。null ならカメラの既定値. */
        public Builder setFocusMode(String mode) {
            mSource.mFocusMode = mode;
            return this;
        }

        /** Camera.Parameters の FLASH_MODE_*。null なら変更しない. */
        public Builder setFlashMode(String mode) {
            mSource.mFlashMode = mode;
            return this;
        }

        public Builder setListener(CameraSourceInterface listener) {
            mSource.mListener = listener;
            return this;
        }

        public CameraSource build() {
            return mSource;
        }
    }

    private CameraSource(Context context, Detector<?> detector) {
        mContext = context;
        mDetector = detector;
    }

    /** カメラを開いてプレビューを始め、フレーム処理スレッドを起動する. */
    public void start(SurfaceHolder holder) throws IOException {
        // Calling start while the camera is open does nothing. stop clears mCamera so start can
        // run again.
        if (mCamera != null) {
            return;
        }
        int cameraId = findCameraId(mFacing);
        if (cameraId < 0) {
            throw new IOException("No camera with facing " + mFacing);
        }
        Camera camera;
        try {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable. It is
            // wrapped here so callers only handle IOException.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Unable to open camera " + cameraId, e);
        }
        try {
            Camera.Parameters params = camera.getParameters();
            // If the supported list is empty, the chosen size is null, and start then fails with
            // an IOException through the catch below.
            Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
            params.setPreviewSize(size.width, size.height);
            params.setPreviewFormat(ImageFormat.NV21);
            int[] fpsRange = chooseFpsRange(params.getSupportedPreviewFpsRange());
            if (fpsRange != null) {
                params.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
            }
            if (isSupported(params.getSupportedFocusModes(), mFocusMode)) {
                params.setFocusMode(mFocusMode);
            }
            if (isSupported(params.getSupportedFlashModes(), mFlashMode)) {
                params.setFlashMode(mFlashMode);
            }
            camera.setParameters(params);
            // Read back from params, so when the requested mode was null or unsupported this is
            // the camera's default mode.
            mActiveFocusMode = params.getFocusMode();
            mPreviewSize = new Size(size.width, size.height);
            mRotation = setRotation(camera, cameraId);

            // NV21 uses 12 bits per pixel, so a 1024x768 preview needs 1024*768*12/8 = 1179648
            // bytes, plus one.
            int bufferSize = size.width * size.height
                    * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
            for (int i = 0; i < BUFFER_COUNT; i++) {
                camera.addCallbackBuffer(new byte[bufferSize]);
            }
            // With a buffered callback, the camera fills only buffers added through
            // addCallbackBuffer and drops frames when none are free, so buffers must be returned
            // after use.
            camera.setPreviewCallbackWithBuffer(this::setNextFrame);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // The camera is released before rethrowing, so a failed start leaves mCamera null and
            // start can be tried again.
            camera.release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        mCamera = camera;

        // Any stale frame is cleared under the lock before the new thread can wait on it.
        synchronized (mFrameLock) {
            mActive = true;
            mPendingData = null;
        }
        // Frame timestamps count milliseconds from this point.
        mStartTimeMillis = SystemClock.elapsedRealtime();
        mProcessingThread = new Thread(this::processFrames, "CameraSourceFrames");
        mProcessingThread.start();

        // Called only after the preview is running, on the thread that called start.
        if (mListener != null) {
            mListener.onSelectPreviewSize(mPreviewSize);
        }
    }

    /** フレーム処理を止めてカメラを閉じる. 再度 start できる. */
    public void stop() {
        // The flag is cleared and the thread woken first, so processFrames leaves its wait. The
        // join then ensures the detector is done with the last frame before the camera is
        // released.
        synchronized (mFrameLock) {
            mActive = false;
            mPendingData = null;
            mFrameLock.notifyAll();
        }
        if (mProcessingThread != null) {
            try {
                mProcessingThread.join();
            } catch (InterruptedException e) {
                // Even if interrupted, the thread reference is dropped and the camera below is
                // still released.
                LogUtil.d("Interrupted while waiting for the frame thread");
            }
            mProcessingThread = null;
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /** カメラと Detector を解放する. */
    public void release() {
        // stop runs first, so the frame thread has ended before the detector is released.
        stop();
        try {
            mDetector.release();
        } catch (RuntimeException e) {
            LogUtil.e("Detector release failed", e);
        }
    }

    /** 実際に設定されたフォーカスモード. 開始前は要求したモード、どちらも無ければ空文字. */
    public String getFocusMode() {
        // stop does not clear mActiveFocusMode, so after a stop this still reports the last mode
        // in use.
        if (mActiveFocusMode != null) {
            return mActiveFocusMode;
        }
        return mFocusMode != null ? mFocusMode : "";
    }

    public void autoFocus(final AutoFocusCallback callback) {
        // Before start or after stop this does nothing, and the callback is never called.
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.autoFocus((success, camera) -> {
                if (callback != null) {
                    callback.onAutoFocus(success);
                }
            });
        } catch (RuntimeException e) {
            LogUtil.e("autoFocus failed", e);
        }
    }

    /** 選んだプレビューサイズ（カメラの向き）. 開始前は null. */
    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public int getCameraFacing() {
        return mFacing;
    }

    /**
     * Returns the first camera id whose facing matches, or -1 when none does.
     */
    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSupported(List<String> modes, String mode) {
        // A null mode, or a camera that reports no list, leaves the camera's own setting in place.
        return mode != null && modes != null && modes.contains(mode);
    }

    /** 要求サイズに最も近いサイズを選ぶ. カメラのサイズは横長なので、要求も長辺・短辺で比べる. */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // The requested 1024x768 gives long 1024 and short 768. A size of 1280x720 scores
        // 256+48=304, while 960x720 scores 64+48=112 and wins. On a tie, the earlier size is kept.
        int reqLong = Math.max(mRequestedWidth, mRequestedHeight);
        int reqShort = Math.min(mRequestedWidth, mRequestedHeight);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size s : sizes) {
            int diff = Math.abs(Math.max(s.width, s.height) - reqLong)
                    + Math.abs(Math.min(s.width, s.height) - reqShort);
            if (diff < bestDiff) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int[] chooseFpsRange(List<int[]> ranges) {
        if (ranges == null) {
            return null;
        }
        // Camera ranges are in thousandths of a frame per second. For 30 fps the target is 30000:
        // [15000,30000] scores 15000 and [30000,30000] scores 0, so the latter is chosen. If
        // ranges is null, no range is set.
        int target = (int) (mRequestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] r : ranges) {
            int diff = Math.abs(target - r[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(target - r[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = r;
                bestDiff = diff;
            }
        }
        return best;
    }

    /** 画面の回転に合わせて表示の向きを設定し、Frame 用の回転（Frame.ROTATION_*）を返す. */
    private int setRotation(Camera camera, int cameraId) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Surface.ROTATION_0..270 は 0..3
        int degrees = wm.getDefaultDisplay().getRotation() * 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int angle;
        int displayAngle;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera with orientation 270 and display rotation 0, angle is 270 and the
            // display angle is 90; 3 is returned.
            angle = (info.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // 鏡像分を戻す
        } else {
            // For a back camera with orientation 90 and display rotation 90, angle is
            // (90-90+360)%360 = 0 and 0 is returned.
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        camera.setDisplayOrientation(displayAngle);
        // angle is a multiple of 90, so this gives 0..3, which matches
        // Frame.ROTATION_0..ROTATION_270.
        return angle / 90;
    }

    /** プレビューコールバック（UI スレッド）. 未処理のフレームがあればそのバッファはカメラに返す. */
    private void setNextFrame(byte[] data, Camera camera) {
        synchronized (mFrameLock) {
            // Frames that arrive after stop are not queued or returned, because the camera is
            // being released.
            if (!mActive) {
                return;
            }
            if (mPendingData != null) {
                // The older unprocessed frame is replaced. Its buffer goes back to the camera to
                // be refilled, so only the newest frame reaches the detector.
                camera.addCallbackBuffer(mPendingData);
            }
            mPendingData = data;
            mFrameLock.notifyAll();
        }
    }

    /** フレーム処理スレッド. 最新フレームを取り出して Detector に渡す. */
    private void processFrames() {
        // start sets both fields before starting this thread, so the local copies are set and stay
        // fixed for this run.
        Camera camera = mCamera;
        Size size = mPreviewSize;
        while (true) {
            byte[] data;
            Frame frame;
            synchronized (mFrameLock) {
                // The loop re-checks its condition after each wake-up, so a notifyAll with no
                // frame simply waits again.
                while (mActive && mPendingData == null) {
                    try {
                        mFrameLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread.
                        return;
                    }
                }
                // Once stop has cleared the flag, the thread exits without touching the camera.
                if (!mActive) {
                    return;
                }
                data = mPendingData;
                mPendingData = null;
                // ByteBuffer.wrap shares the array, so the buffer is not given back to the camera
                // until receiveFrame has returned.
                frame = new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), size.getWidth(), size.getHeight(),
                                ImageFormat.NV21)
                        .setId(mFrameId++)
                        .setTimestampMillis(SystemClock.elapsedRealtime() - mStartTimeMillis)
                        .setRotation(mRotation)
                        .build();
            }
            try {
                // The detector runs outside the lock, so setNextFrame can keep swapping in newer
                // frames meanwhile.
                mDetector.receiveFrame(frame);
            } catch (RuntimeException e) {
                // A failing frame is logged, and the loop continues with the next frame.
                LogUtil.e("Detector failed on a frame", e);
            }
            synchronized (mFrameLock) {
                // Checked under the lock so that no buffer is added to a camera that stop is
                // releasing.
                if (mActive) {
                    camera.addCallbackBuffer(data); // バッファをカメラに返す
                }
            }
        }
    }
}
