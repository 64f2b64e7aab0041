/*
 * Full-screen camera screen that takes one photo, saves it to a directory and file name passed as
 * extras, and reports RESULT_OK once the user accepts it. After layout, the camera fragment is
 * added at the measured size of fl_camera. Taking a picture disables the take and switch buttons.
 * The shutter callback shows the overlay with a spinner. The picture callback saves the bitmap,
 * loads that file into the overlay and swaps in the retake and OK buttons. Retake restarts the
 * preview and restores the first button set. The CameraActivity_ subclass, which its builder
 * launches, routes the @UiThread methods to the main thread.
 */
package jp.cydetro.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import jp.ogwork.camerafragment.CameraFragment;
import jp.ogwork.camerafragment.CameraSurfaceView;
import jp.melrovio.commons.utility.FileUtil;
import jp.cydetro.MyApplication;
import jp.cydetro.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@Fullscreen
@EActivity(R.layout.activity_camera)
public class CameraActivity extends AppCompatActivity {

    private static final String TAG = CameraActivity.class.getName();

    /**
     * Request code for callers to pass when starting this screen for a result.
     */
    public static final int CAMERA_REQUEST = 0x3;

    /**
     * 写真の最大サイズ
     */
    private static final int MAX_PICTURE_WIDTH = 2160;
    private static final int MAX_PICTURE_HEIGHT = 3840;

    private static final String TAG_CAMERA_FRAGMENT = "camera";

    @Extra
    String mArgFileDir = FileUtil.getPath();

    @Extra
    String mArgFileName = "default.jpg";

    @ViewById
    FrameLayout fl_camera;

    @ViewById
    FrameLayout mLayoutPicture;

    @ViewById
    ImageView mImagePicture;

    @ViewById
    ProgressBar mProgressBar;

    @ViewById
    Button mBtnTake;

    @ViewById
    Button mBtnRetake;

    @ViewById
    Button mBtnOk;

    @ViewById
    Button mBtnChange;

    private CameraFragment cameraFragment;

    @AfterViews
    void calledAfterViews() {
        fl_camera = (FrameLayout) findViewById(R.id.fl_camera);

        // The fragment needs the container's real size, which is zero until the first layout pass.
        // The listener removes itself on that pass, so the fragment is added only once.
        fl_camera.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                fl_camera.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int viewWidth = fl_camera.getWidth();
                int viewHeight = fl_camera.getHeight();

                addCameraFragment(viewWidth, viewHeight, R.id.fl_camera);

            }
        });

        mLayoutPicture.setVisibility(View.GONE);
    }

    /**
     * 「キャンセル」ボタン押下時の処理
     */
    @Click
    void mBtnCancel() {
        finish();
    }

    /**
     * 「撮影」ボタン押下時の処理
     */
    @Click
    void mBtnTake() {

        // Both stay disabled until retake re-enables them, so a second press cannot start a
        // capture while one is in progress.
        mBtnTake.setEnabled(false);
        mBtnChange.setEnabled(false);
        takePicture();

    }

    /**
     * 「OK」ボタン押下時の処理
     */
    @Click
    void mBtnOk() {
        // No data intent is set: the caller reads the photo from the directory and name it passed
        // in.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 「切替」ボタン押下時の処理
     */
    @Click
    void mBtnChange() {

        // Direction toggles between back and front; any other value is treated like front and
        // switched back.
        if (cameraFragment.getCameraDirection() == Camera.CameraInfo.CAMERA_FACING_BACK) {

            cameraFragment.setCameraDirection(Camera.CameraInfo.CAMERA_FACING_FRONT);

        } else {

            cameraFragment.setCameraDirection(Camera.CameraInfo.CAMERA_FACING_BACK);

        }
    }

    /**
     * 「再撮影」ボタン押下時の処理
     */
    @Click
    void mBtnRetake() {

        cameraFragment.startPreview();

        mBtnTake.setVisibility(View.VISIBLE);
        mBtnTake.setEnabled(true);

        mBtnChange.setVisibility(View.VISIBLE);
        mBtnChange.setEnabled(true);

        mBtnRetake.setVisibility(View.GONE);
        mBtnOk.setVisibility(View.GONE);

        mLayoutPicture.setVisibility(View.GONE);

        // Clears the previous photo so it is not shown over the live preview on the next capture.
        mImagePicture.setImageBitmap(null);
        Picasso.with(getApplicationContext());
    }

    @UiThread
    void setTakePictureDisabled() {

        mBtnTake.setVisibility(View.GONE);
        mBtnChange.setVisibility(View.GONE);

        mBtnRetake.setVisibility(View.VISIBLE);
        mBtnOk.setVisibility(View.VISIBLE);

    }
    @UiThread
    void showPictureView() {
        mLayoutPicture.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @UiThread
    void setPicture() {
        // The memory cache is skipped because a retake saves to the same path, so a cached decode
        // would show the older photo. The image is scaled to fit inside the ImageView's current
        // size.
        Picasso.with(MyApplication.getInstance().getApplicationContext())
                .load(new File(mArgFileDir, mArgFileName))
                .skipMemoryCache()
                .noFade()
                .centerInside()
                .resize(mImagePicture.getWidth(), mImagePicture.getHeight())
                .into(mImagePicture);

        mProgressBar.setVisibility(View.GONE);
    }



    public void addCameraFragment(final int viewWidth, final int viewHeight, @IdRes int container) {

        cameraFragment = new CameraFragment();
        Bundle bundle = new Bundle();
        // The back camera, which the switch button treats as the starting direction.
        bundle.putInt("cameraFacing", Camera.CameraInfo.CAMERA_FACING_BACK);
        cameraFragment.setArguments(bundle);

        cameraFragment.setOnPreviewSizeChangeListener(new CameraSurfaceView.OnPreviewSizeChangeListener() {
            @Override
            public Camera.Size onPreviewSizeChange(List<Camera.Size> supportedSizes) {
                return cameraFragment.choosePreviewSize(supportedSizes, 0, 0, viewWidth, viewHeight);
            }

            @Override
            public void onPreviewSizeChanged(Camera.Size previewSize) {
                int width = viewWidth;
                int height = viewHeight;

                // Fit to the view height first, then to the width if it overflows
                float widthPerHeight = (float) viewHeight / previewSize.width;
                // Preview sizes are used with width and height swapped against the view, so
                // previewSize.width is matched to the view height. Example with a 1000x2000 view
                // and a 1280x720 preview: 2000/1280 = 1.5625 gives width 1125, which is over 1000.
                // The width branch then gives 1000/720 × 1280 = 1777, so the bounds are 1000x1777.
                width = (int) (widthPerHeight * previewSize.height);
                if (width > viewWidth) {
                    float heightPerWidth = (float) viewWidth / previewSize.height;
                    width = viewWidth;
                    height = (int) (heightPerWidth * previewSize.width);
                }
                cameraFragment.setLayoutBounds(width, height);
            }
        });

        cameraFragment.setOnPictureSizeChangeListener(new CameraSurfaceView.OnPictureSizeChangeListener() {
            @Override
            public Camera.Size onPictureSizeChange(List<Camera.Size> supportedSizes) {
                // The choice is left to the fragment, with MAX_PICTURE_WIDTH and
                // MAX_PICTURE_HEIGHT as its size arguments.
                return cameraFragment.choosePictureSize(supportedSizes, 0, 0, MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT);
            }
        });

        getSupportFragmentManager()
                .beginTransaction()
                .add(container, cameraFragment, TAG_CAMERA_FRAGMENT)
                .commit();
    }

    private void takePicture() {
        cameraFragment.takePicture(true, new CameraSurfaceView.OnTakePictureListener() {

            @Override
            public void onShutter() {
                showPictureView();
            }

            @Override
            public void onPictureTaken(Bitmap bitmap, Camera camera) {
                // The target is set just before saving, so the saved file is the one setPicture
                // loads next.
                cameraFragment.setSavePictureDir(mArgFileDir);
                cameraFragment.setSavePictureName(mArgFileName);
                cameraFragment.saveBitmap(bitmap);

                setPicture();
                setTakePictureDisabled();
            }
        });
    }


}
