package jp.cydetro.activity.qr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.melrovio.commons.utility.LogUtil;

/**
 * QRコード読み取り画面
 * <p>
 * Shows the back camera's preview and decodes every preview frame with ZXing. The first QR code
 * read ends the screen with RESULT_OK and its text in the extra "url"; Back ends it with
 * RESULT_CANCELED. The camera is opened in onResume and released in onPause.
 */
@SuppressWarnings("deprecation")
public class MyActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** 読み取り結果を返すExtraのキー */
    public static final String EXTRA_URL = "url";

    /**
     * Created in onCreate and kept for the activity's life; startPreview hands its holder to the
     * camera.
     */
    private SurfaceView mSurfaceView;
    /**
     * Null while the activity is paused, after a decode, or when no camera could be opened; every
     * camera step checks for null first.
     */
    private Camera mCamera;
    /** プレビュー表示先が利用可能か */
    private boolean mIsSurfaceReady = false;
    /** 読み取り済みか（結果を1度だけ返す） */
    private boolean mIsDecoded = false;

    /**
     * One reader for all frames. The hints are set once in onCreate, and reset() after each frame
     * clears what decodeWithState kept.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so the preview can simply be turned by 90 degrees.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Only QR_CODE is tried, so other barcode formats in view are never reported.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        mReader.setHints(hints);

        // レイアウトはコードで生成
        FrameLayout root = new FrameLayout(this);
        mSurfaceView = new SurfaceView(this);
        root.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // surfaceCreated may come before or after onResume's openCamera; the preview starts on
        // whichever of the two comes second.
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on every resume and released on every pause, so another app can use
        // it while this screen is in the background.
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    // ***************************************************
    // Camera
    // ***************************************************
    /**
     * 背面カメラを開き、フレームの受信を始める
     */
    private void openCamera() {
        // A second call while the camera is open does nothing.
        if (mCamera != null) {
            return;
        }
        try {
            // open() picks the first back-facing camera.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            LogUtil.save(LogUtil.Level.ERR, "camera open failed", e);
        }
        if (mCamera == null) {
            // No usable back camera (missing, or held by another app): nothing to scan with.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            // Focus is a nicety; scanning still works with the default mode.
            LogUtil.save(LogUtil.Level.WRN, "camera focus mode not set", e);
        }
        // Turns only the on-screen preview. The bytes given to onPreviewFrame stay in the sensor's
        // orientation, and decoding reads them as they are.
        mCamera.setDisplayOrientation(90);
        // Registered here rather than when the surface appears, so each frame delivered from now
        // on is decoded.
        mCamera.setPreviewCallback(this);
        startPreview();
    }

    /**
     * プレビュー表示先があればプレビューを開始する
     */
    private void startPreview() {
        // Needs both an open camera and a ready surface; until then the call does nothing.
        if (mCamera == null || !mIsSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtil.save(LogUtil.Level.ERR, "camera preview failed", e);
        }
    }

    /**
     * カメラを解放する
     */
    private void releaseCamera() {
        if (mCamera == null) {
            return;
        }
        // The callback is cleared first so no more frames come to this activity after the camera
        // is released.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        // Cleared so that the next onResume opens the camera again. It also makes the onPause
        // after onDecoded a no-op.
        mCamera = null;
    }

    // ***************************************************
    // Override Camera.PreviewCallback
    // ***************************************************
    /**
     * プレビューの1フレームを読み取る（NV21）
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // After the first result, later frames are ignored so the result is returned only once.
        if (mIsDecoded || data == null || camera == null) {
            return;
        }
        try {
            // The size is read per frame. For a 640x480 preview an NV21 frame is 460,800 bytes,
            // and the first 307,200 of them are decoded.
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The first width * height bytes of an NV21 frame are the luminance plane.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false);
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            onDecoded(result.getText());
        } catch (ReaderException e) {
            // No code in this frame (or not readable yet): wait for the next one.
        } catch (RuntimeException e) {
            // A frame that does not match the preview size, or a camera already released.
            LogUtil.save(LogUtil.Level.DBG, "preview frame skipped", e);
        } finally {
            // Runs after every frame, whether read, not read or failed, so no decoder state
            // carries into the next frame.
            mReader.reset();
        }
    }

    /**
     * 読み取り結果を返して終了する
     *
     * @param text QRコードの文字列
     */
    private void onDecoded(String text) {
        // Set before the camera is released and the screen finishes, so no frame still on its way
        // is decoded again.
        mIsDecoded = true;
        // Released at once rather than in onPause; the later releaseCamera call then finds null
        // and returns.
        releaseCamera();
        Intent data = new Intent();
        data.putExtra(EXTRA_URL, text);
        setResult(RESULT_OK, data);
        finish();
    }

    // ***************************************************
    // Override SurfaceHolder.Callback
    // ***************************************************
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // startPreview also hands over this holder. A surface recreated while the camera is open
        // gets the preview again.
        mIsSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; only the preview stops until a new surface is created.
        mIsSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
