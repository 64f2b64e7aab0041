/*
 * Stands in for the jp.ogwork.camerafragment library, which is not served: only the members
 * CameraActivity calls, built on android.hardware.Camera.
 */
package jp.ogwork.camerafragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview. openCamera() opens the camera facing the given way and sets the preview and
 * picture sizes the listeners choose (the largest supported size without them); the preview runs
 * while the surface exists. Pictures are decoded to a Bitmap turned upright for the display.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraSurfaceView.class.getSimpleName();

    private int mCameraFacing;
    private Camera mCamera;
    private boolean mSurfaceReady;
    private int mPictureRotation;
    private OnPreviewSizeChangeListener mPreviewSizeListener;
    private OnPictureSizeChangeListener mPictureSizeListener;

    public CameraSurfaceView(Context context, int cameraFacing) {
        super(context);
        mCameraFacing = cameraFacing;
        getHolder().addCallback(this);
    }

    public void setOnPreviewSizeChangeListener(OnPreviewSizeChangeListener listener) {
        mPreviewSizeListener = listener;
    }

    public void setOnPictureSizeChangeListener(OnPictureSizeChangeListener listener) {
        mPictureSizeListener = listener;
    }

    /**
     * Closes the open camera when the facing changes; the next openCamera() opens the other one.
     */
    public void setCameraFacing(int facing) {
        if (facing != mCameraFacing) {
            releaseCamera();
            mCameraFacing = facing;
        }
    }

    public void openCamera() {
        if (mCamera != null) {
            return;
        }
        int cameraId = findCameraId(mCameraFacing);
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.w(TAG, "Camera " + cameraId + " cannot be opened", e);
            return;
        }

        Camera.Parameters params = mCamera.getParameters();
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        Camera.Size previewSize = mPreviewSizeListener != null
                ? mPreviewSizeListener.onPreviewSizeChange(previewSizes) : chooseSize(previewSizes, 0, 0, 0, 0);
        if (previewSize != null) {
            params.setPreviewSize(previewSize.width, previewSize.height);
        }
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
        Camera.Size pictureSize = mPictureSizeListener != null
                ? mPictureSizeListener.onPictureSizeChange(pictureSizes) : chooseSize(pictureSizes, 0, 0, 0, 0);
        if (pictureSize != null) {
            params.setPictureSize(pictureSize.width, pictureSize.height);
        }
        mCamera.setParameters(params);
        setOrientation(cameraId);

        if (previewSize != null && mPreviewSizeListener != null) {
            mPreviewSizeListener.onPreviewSizeChanged(previewSize);
        }
        startPreview();
    }

    public void releaseCamera() {
        if (mCamera == null) {
            return;
        }
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * Starts (or, after a picture, restarts) the preview once the camera is open and the surface
     * exists; otherwise the surface callbacks start it later.
     */
    public void startPreview() {
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.w(TAG, "Preview cannot be shown", e);
        }
    }

    /**
     * Takes a JPEG picture and hands it on decoded; the bitmap is null when the camera's data
     * cannot be decoded. The stand-in takes the picture at once, without focusing first.
     */
    public void takePicture(boolean autoFocus, final OnTakePictureListener listener) {
        if (mCamera == null) {
            return;
        }
        final int rotation = mPictureRotation;
        try {
            mCamera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    listener.onShutter();
                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, final Camera camera) {
                    final Bitmap bitmap = decode(data, rotation);
                    // Handed on after the views have been laid out again, as a real camera's JPEG
                    // comes well after the shutter.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPictureTaken(bitmap, camera);
                        }
                    });
                }
            });
        } catch (RuntimeException e) {
            Log.w(TAG, "Picture cannot be taken", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceReady = true;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * The largest size (by area) whose sides lie within the bounds; sides are compared long to
     * long and short to short, since camera sizes are landscape and the bounds may be portrait.
     * A bound of 0 or less means no bound. When no size fits, the smallest one.
     */
    static Camera.Size chooseSize(List<Camera.Size> sizes, int minWidth, int minHeight, int maxWidth, int maxHeight) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int minLong = Math.max(minWidth, minHeight);
        int minShort = Math.min(minWidth, minHeight);
        int maxLong = Math.max(maxWidth, maxHeight);
        int maxShort = Math.min(maxWidth, maxHeight);
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size size : sizes) {
            int longSide = Math.max(size.width, size.height);
            int shortSide = Math.min(size.width, size.height);
            boolean fits = longSide >= minLong && shortSide >= minShort
                    && (maxLong <= 0 || longSide <= maxLong) && (maxShort <= 0 || shortSide <= maxShort);
            if (fits && (best == null || area(size) > area(best))) {
                best = size;
            }
            if (smallest == null || area(size) < area(smallest)) {
                smallest = size;
            }
        }
        return best != null ? best : smallest;
    }

    private static long area(Camera.Size size) {
        return (long) size.width * size.height;
    }

    /**
     * The id of the first camera facing that way; when the device describes no cameras, the
     * facing value itself (0 back, 1 front).
     */
    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return facing;
    }

    /**
     * Turns the preview to the display and remembers how far pictures must turn to stand upright.
     */
    private void setOrientation(int cameraId) {
        boolean front = mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Cameras are usually mounted this way; used when the device describes none.
        int sensor = front ? 270 : 90;
        if (cameraId < Camera.getNumberOfCameras()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            sensor = info.orientation;
        }
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        if (front) {
            mCamera.setDisplayOrientation((360 - (sensor + degrees) % 360) % 360);
            mPictureRotation = (sensor + degrees) % 360;
        } else {
            mCamera.setDisplayOrientation((sensor - degrees + 360) % 360);
            mPictureRotation = (sensor - degrees + 360) % 360;
        }
    }

    private static Bitmap decode(byte[] data, int rotation) {
        if (data == null || data.length == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public interface OnPreviewSizeChangeListener {
        /**
         * Picks the preview size from the camera's supported ones.
         */
        Camera.Size onPreviewSizeChange(List<Camera.Size> supportedSizes);

        /**
         * The picked size has been set on the camera.
         */
        void onPreviewSizeChanged(Camera.Size previewSize);
    }

    public interface OnPictureSizeChangeListener {
        /**
         * Picks the picture size from the camera's supported ones.
         */
        Camera.Size onPictureSizeChange(List<Camera.Size> supportedSizes);
    }

    public interface OnTakePictureListener {
        void onShutter();

        void onPictureTaken(Bitmap bitmap, Camera camera);
    }
}
