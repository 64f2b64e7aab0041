package jp.cydetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.soundcloud.android.crop.CropImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import jp.cydetro.AppTest;
import jp.cydetro.R;
import jp.cydetro.stub.ApiServer;
import jp.cydetro.utility.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import static jp.melrovio.commons.utility.PrefUtil.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShopCouponPhotoTest.JpegCamera.class)
public class ShopCouponPhotoTest extends AppTest {

    @Test
    public void photoIsTakenCroppedAndUploaded() throws Exception {
        ShopActivity_ shop = openCoupon();
        Fragment coupon = coupon(shop);
        view(coupon, R.id.mBtnCamera).performClick();
        grantRequestedPermissions(shop);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        waitFor(() -> fix(35.68, 139.76));
        Intent cameraIntent = nextStarted();
        assertEquals(CameraActivity_.class.getName(), cameraIntent.getComponent().getClassName());

        CameraActivity_ camera = Robolectric.buildActivity(CameraActivity_.class, cameraIntent).setup().get();
        waitFor(() -> camera.findViewById(R.id.mBtnTake).isShown());
        camera.findViewById(R.id.mBtnTake).performClick();
        waitFor(() -> camera.findViewById(R.id.mBtnOk).isShown());
        File picture = new File(cameraIntent.getStringExtra("mArgFileDir"), cameraIntent.getStringExtra("mArgFileName"));
        assertTrue(picture.length() > 0);
        camera.findViewById(R.id.mBtnOk).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(shop).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        Intent cropIntent = nextStarted();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        waitFor(() -> ReflectionHelpersGet(crop) != null);
        crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        waitFor(crop::isFinishing);
        shadowOf(shop).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(() -> view(coupon, R.id.mBtnUpload).isShown());
        assertFalse(picture.exists());

        view(coupon, R.id.mCheckOpen).performClick();
        view(coupon, R.id.mBtnUpload).performClick();
        waitFor(() -> !server.uploads().isEmpty());
        ApiServer.Upload upload = server.uploads().get(0);
        assertEquals(1, upload.couponId);
        assertEquals(1, upload.openFlag);
        assertEquals(35.68, upload.lat, 1e-6);
        WebView page = shop.findViewById(R.id.mWebView);
        waitFor(() -> shop.findViewById(R.id.mWebView) != null && (server.url() + "web/shop/coupon_picture/1/").equals(shadowOf((WebView) shop.findViewById(R.id.mWebView)).getLastLoadedUrl()));
    }

    private static Object ReflectionHelpersGet(CropImageActivity crop) {
        return org.robolectric.util.ReflectionHelpers.getField(crop, "cropView");
    }

    /** Starts the app, certifies its member on the server, opens the shop screen and taps the coupon link there. */
    private ShopActivity_ openCoupon() throws Exception {
        startAtTop();
        server.member(get(PrefUtil.KeyStr.session_id, null)).certified = true;
        ShopActivity_ shop = Robolectric.buildActivity(ShopActivity_.class,
                ShopActivity_.intent(RuntimeEnvironment.getApplication()).mArgUrl(server.url() + "web/shop/view/1/").get()).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        WebView web = shop.findViewById(R.id.mWebView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cydetro://app/coupon/open/coupon_id/1/");
        waitFor(() -> coupon(shop) != null && view(coupon(shop), R.id.mLayout).isShown());
        return shop;
    }

    private static Fragment coupon(ShopActivity_ shop) {
        return shop.getSupportFragmentManager().findFragmentByTag("ShopCouponFragment");
    }

    private static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** The device's location provider reports a fix. */
    private static boolean fix(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent() != null;
    }

    private static DialogFragment dialog(ShopActivity_ shop) {
        shop.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static String message(DialogFragment dialog) {
        return shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
    }

    /** A device camera: its picture callback gets a real JPEG (Robolectric's camera hands an empty one). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        Camera real;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3366CC);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }
}
