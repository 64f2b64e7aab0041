/*
 * Stands in for the jp.ogwork.camerafragment library, which is not served: only the members
 * CameraActivity calls, built on android.hardware.Camera.
 */
package jp.ogwork.camerafragment;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Hosts a CameraSurfaceView, centred in a FrameLayout. The camera is open while the fragment is
 * resumed. Argument "cameraFacing": Camera.CameraInfo.CAMERA_FACING_BACK (default) or _FRONT.
 */
public class CameraFragment extends Fragment {

    private static final String TAG = CameraFragment.class.getSimpleName();
    private static final String ARG_CAMERA_FACING = "cameraFacing";
    private static final int JPEG_QUALITY = 90;

    private CameraSurfaceView mSurfaceView;
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private CameraSurfaceView.OnPreviewSizeChangeListener mPreviewSizeListener;
    private CameraSurfaceView.OnPictureSizeChangeListener mPictureSizeListener;
    private String mSavePictureDir;
    private String mSavePictureName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCameraFacing = getArguments().getInt(ARG_CAMERA_FACING, mCameraFacing);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mSurfaceView = new CameraSurfaceView(inflater.getContext(), mCameraFacing);
        mSurfaceView.setOnPreviewSizeChangeListener(mPreviewSizeListener);
        mSurfaceView.setOnPictureSizeChangeListener(mPictureSizeListener);
        root.addView(mSurfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mSurfaceView.openCamera();
    }

    @Override
    public void onPause() {
        mSurfaceView.releaseCamera();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mSurfaceView = null;
        super.onDestroyView();
    }

    public void setOnPreviewSizeChangeListener(CameraSurfaceView.OnPreviewSizeChangeListener listener) {
        mPreviewSizeListener = listener;
        if (mSurfaceView != null) {
            mSurfaceView.setOnPreviewSizeChangeListener(listener);
        }
    }

    public void setOnPictureSizeChangeListener(CameraSurfaceView.OnPictureSizeChangeListener listener) {
        mPictureSizeListener = listener;
        if (mSurfaceView != null) {
            mSurfaceView.setOnPictureSizeChangeListener(listener);
        }
    }

    /**
     * See CameraSurfaceView.chooseSize: the largest supported size within the bounds.
     */
    public Camera.Size choosePreviewSize(List<Camera.Size> supportedSizes, int minWidth, int minHeight, int maxWidth, int maxHeight) {
        return CameraSurfaceView.chooseSize(supportedSizes, minWidth, minHeight, maxWidth, maxHeight);
    }

    public Camera.Size choosePictureSize(List<Camera.Size> supportedSizes, int minWidth, int minHeight, int maxWidth, int maxHeight) {
        return CameraSurfaceView.chooseSize(supportedSizes, minWidth, minHeight, maxWidth, maxHeight);
    }

    /**
     * Sizes the preview in pixels, centred in the fragment's view.
     */
    public void setLayoutBounds(int width, int height) {
        if (mSurfaceView != null) {
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        }
    }

    public int getCameraDirection() {
        return mCameraFacing;
    }

    /**
     * Switches to the camera facing that way (0 back, 1 front).
     */
    public void setCameraDirection(int facing) {
        mCameraFacing = facing;
        if (mSurfaceView != null) {
            mSurfaceView.setCameraFacing(facing);
            if (isResumed()) {
                mSurfaceView.openCamera();
            }
        }
    }

    public void startPreview() {
        if (mSurfaceView != null) {
            mSurfaceView.startPreview();
        }
    }

    public void takePicture(boolean autoFocus, CameraSurfaceView.OnTakePictureListener listener) {
        if (mSurfaceView != null) {
            mSurfaceView.takePicture(autoFocus, listener);
        }
    }

    public void setSavePictureDir(String dir) {
        mSavePictureDir = dir;
    }

    public void setSavePictureName(String name) {
        mSavePictureName = name;
    }

    /**
     * Writes the bitmap as JPEG to the save folder (made when missing) under the save name.
     *
     * @return whether the file was written; false for a null bitmap
     */
    public boolean saveBitmap(Bitmap bitmap) {
        if (bitmap == null || mSavePictureDir == null || mSavePictureName == null) {
            return false;
        }
        File dir = new File(mSavePictureDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(new File(dir, mSavePictureName))) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Log.w(TAG, "Picture cannot be saved", e);
            return false;
        }
    }
}
