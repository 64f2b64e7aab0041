/*
 * Tests the coupon photo flow on the shop screen. The camera button asks for camera, storage and
 * location permissions, and a location fix leads to CameraActivity_. The picture then goes through
 * the crop screen back to ShopCouponFragment, and uploading sends it with the fix to the
 * ApiServer. The JpegCamera shadow makes the camera produce real JPEG bytes of the chosen picture
 * size, so sizes can be measured and uploaded bytes compared. Each activity result is passed to
 * the shop screen by hand with receiveResult. openCoupon must run first, because the coupon
 * helpers and the controller field depend on the screen it builds.
 */
package jp.cydetro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.soundcloud.android.crop.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import jp.cydetro.AppTest;
import jp.cydetro.R;
import jp.cydetro.fragment.ShopCouponFragment;
import jp.cydetro.stub.ApiServer;
import jp.cydetro.utility.PrefUtil;
import jp.melrovio.commons.utility.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import static jp.melrovio.commons.utility.PrefUtil.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the JpegCamera shadow for every Camera in this class's tests.
 */
@Config(shadows = ShopCouponPhotoTest.JpegCamera.class)
public class ShopCouponPhotoTest extends AppTest {

    /**
     * Set by openCoupon and kept so a test can pause and resume the shop screen.
     */
    private ActivityController<ShopActivity_> controller;

    @Test
    public void photoIsTakenCroppedAndUploaded() throws Exception {
        ShopActivity_ shop = openCoupon(1);
        Fragment coupon = coupon(shop);
        tapCamera(shop, true);
        // All four permissions are asked for in a single request, in this order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(shadowOf(shop).getLastRequestedPermission().requestedPermissions));
        // fix() sends a new fix on each poll and returns true once an activity with a component
        // has been started, so a fix arrives whenever the app starts listening.
        waitFor(() -> fix(35.68, 139.76));
        Intent cameraIntent = nextStarted();
        assertEquals(CameraActivity_.class.getName(), cameraIntent.getComponent().getClassName());

        CameraActivity_ camera = Robolectric.buildActivity(CameraActivity_.class, cameraIntent).setup().get();
        // The camera screen saves to the folder and file name passed as extras, so the test can
        // find the picture there.
        File picture = new File(cameraIntent.getStringExtra("mArgFileDir"), cameraIntent.getStringExtra("mArgFileName"));
        take(camera, picture);
        camera.findViewById(R.id.mBtnOk).performClick();
        // Passes the camera's result code and intent to the shop screen, which made the request,
        // as the system would.
        shadowOf(shop).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        Intent cropIntent = nextStarted();
        // The crop screen receives the picture's file URI as its data.
        assertEquals(Uri.fromFile(picture), cropIntent.getData());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // Reads the crop view field by reflection and waits until it is set before pressing done.
        waitFor(() -> ReflectionHelpers.getField(crop, "cropView") != null);
        crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        waitFor(crop::isFinishing);
        shadowOf(shop).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The upload button and the open checkbox both show once the cropped result has been
        // handled.
        waitFor(() -> view(coupon, R.id.mBtnUpload).isShown() && view(coupon, R.id.mCheckOpen).isShown());
        File cropped = new File(((Uri) cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Read before upload so the bytes can be compared with what the server receives.
        byte[] croppedBytes = Files.readAllBytes(cropped.toPath());
        // the app removes its files from its files folder (FILE_DIR is that of the test that first loaded the class)
        assertFalse(new File(FileUtil.getPath(), "camera.jpg").exists());

        // Checking the open box makes the upload carry openFlag 1.
        view(coupon, R.id.mCheckOpen).performClick();
        view(coupon, R.id.mBtnUpload).performClick();
        // A successful upload ends on the coupon picture page for coupon 1 on the same server.
        String page = server.url() + "web/shop/coupon_picture/1/";
        waitFor(() -> shop.findViewById(R.id.mWebView) != null
                && page.equals(shadowOf((WebView) shop.findViewById(R.id.mWebView)).getLastLoadedUrl()));
        ApiServer.Upload upload = server.uploads().get(0);
        assertEquals(1, upload.couponId);
        assertEquals(1, upload.openFlag);
        // The coordinates of the fix sent earlier must arrive unchanged, within 1e-9.
        assertArrayEquals(new double[]{35.68, 139.76}, new double[]{upload.lat, upload.lng}, 1e-9);
        assertArrayEquals(croppedBytes, upload.bytes);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(upload.bytes));
        assertEquals(image.getWidth(), image.getHeight()); // square
        assertFalse(new File(FileUtil.getPath(), "coupon.jpg").exists());
        // A MIN_VALUE default shows that no coupon id is stored after success. In
        // refusedUploadKeepsThePicture it stays 2.
        assertEquals(Integer.MIN_VALUE, get(PrefUtil.KeyInt.coupon_id, Integer.MIN_VALUE));
    }

    @Test
    public void cameraButtonsSwitchAndPictureSizes() throws Exception {
        offerPictureSizes(0, "4000x3000,1920x1080,1280x720");   // the largest within 2160x3840
        offerPictureSizes(1, "4000x3000,2304x2304");            // none within: the smallest
        // The camera screen writes into this temporary folder under the name given in the intent's
        // extras.
        File dir = Files.createTempDirectory("camera").toFile();
        Intent intent = CameraActivity_.intent(RuntimeEnvironment.getApplication()).mArgFileDir(dir.getPath()).mArgFileName("shot.jpg").get();
        CameraActivity_ camera = Robolectric.buildActivity(CameraActivity_.class, intent).setup().get();
        waitFor(() -> camera.findViewById(R.id.mBtnTake).isShown());
        assertShown(camera, R.id.mBtnTake, R.id.mBtnChange);
        // The screen opens camera 0 first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Worked example: 4000x3000 is larger than 3840 on its long side, so 1920x1080 is the
        // largest that fits. The saved JPEG is 1080 wide and 1920 high.
        assertArrayEquals(new int[]{1080, 1920}, take(camera, new File(dir, "shot.jpg"))); // upright
        assertShown(camera, R.id.mBtnRetake, R.id.mBtnOk, R.id.mLayoutPicture);

        camera.findViewById(R.id.mBtnRetake).performClick();
        assertShown(camera, R.id.mBtnTake, R.id.mBtnChange);
        // After a retake, both buttons are enabled again, so the take can be repeated.
        assertTrue(camera.findViewById(R.id.mBtnTake).isEnabled() && camera.findViewById(R.id.mBtnChange).isEnabled());

        camera.findViewById(R.id.mBtnChange).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // 2304 is larger than 2160 on the short side, so camera 1 has no size that fits. The
        // square result is the same upright or not.
        assertArrayEquals(new int[]{2304, 2304}, take(camera, new File(dir, "shot.jpg")));
        camera.findViewById(R.id.mBtnRetake).performClick();
        camera.findViewById(R.id.mBtnChange).performClick();
        // Switching again goes back to camera 0 rather than to a third id.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        camera.findViewById(R.id.mBtnCancel).performClick();
        assertTrue(camera.isFinishing());
        // Cancel finishes the screen with RESULT_CANCELED and returns no picture.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    public void cameraButtonDialogs() throws Exception {
        ShopActivity_ shop = openCoupon(1);
        // Coarse location is refused in the app-wide grant state as well as in the request's
        // answer, so the fragment sees it as refused whichever it checks.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tapCamera(shop, false);
        // A refused request shows the coupon permission dialog.
        assertEquals(shop.getString(R.string.dialog_err_msg_shop_coupon_permission), message(dialog(shop)));
        controller.pause().resume(); // as after the system's permission dialog

        LocationManager manager = (LocationManager) shop.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        tapCamera(shop, true);
        // Only the reason at the end of the message is checked here.
        waitFor(() -> message(dialog(shop)).endsWith(shop.getString(R.string.location_err_disabled)));

        shadowOf(manager).setLocationEnabled(true);
        tapCamera(shop, true);
        // The timeout reason is formatted into the coupon picture failure text.
        String timeout = shop.getString(R.string.dialog_err_msg_shop_coupon_picture, shop.getString(R.string.location_err_timeout));
        waitFor(() -> message(dialog(shop)).equals(timeout)); // after 10 s without a fix
    }

    @Test
    public void refusedUploadKeepsThePicture() throws Exception {
        ShopActivity_ shop = openCoupon(2);
        Fragment coupon = coupon(shop);
        // FILE_DIR is read by reflection, so the test file is written to the folder the fragment
        // uses.
        File cropped = new File((String) ReflectionHelpers.getStaticField(ShopCouponFragment.class, "FILE_DIR"), "coupon.jpg");
        Files.write(cropped.toPath(), jpeg(240, 240));
        // Gives the fragment an OK result for request code 6709 with the file as EXTRA_OUTPUT, so
        // the camera and crop screens are not used.
        coupon.onActivityResult(6709, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)));
        waitFor(() -> view(coupon, R.id.mBtnUpload).isShown());

        // After useUp(2), the uploads in this test are refused with the dialog below, and none are
        // recorded.
        server.useUp(2);
        for (int i = 0; i < 2; i++) { // the dialog's dismissal opens the button again
            view(coupon, R.id.mBtnUpload).performClick();
            waitFor(() -> "このクーポンは上限に達しました。".equals(message(dialog(shop))));
            ((AlertDialog) dialog(shop).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits until both the dialog and the fragment tagged "progress" are gone before the
            // next click.
            waitFor(() -> dialog(shop) == null && shop.getSupportFragmentManager().findFragmentByTag("progress") == null);
        }
        assertTrue(server.uploads().isEmpty());
        assertTrue(cropped.exists());
        // A refused upload keeps the picture file and the stored coupon id, unlike the successful
        // path.
        assertEquals(2, get(PrefUtil.KeyInt.coupon_id, Integer.MIN_VALUE));
    }

    /** Starts the app, certifies its member on the server, opens the shop screen and taps the coupon's link there. */
    private ShopActivity_ openCoupon(int couponId) throws Exception {
        startAtTop();
        // Marks the member of the session id that the app stored at start as certified on the
        // server, before the shop screen opens.
        server.member(get(PrefUtil.KeyStr.session_id, null)).certified = true;
        // Built through a controller opened at shop view 1, not through startShop, so a test can
        // pause and resume it.
        controller = Robolectric.buildActivity(ShopActivity_.class,
                ShopActivity_.intent(RuntimeEnvironment.getApplication()).mArgUrl(server.url() + "web/shop/view/1/").get()).setup();
        ShopActivity_ shop = controller.get();
        // Clears the starts recorded so far, so nextStarted and fix see only activities started
        // after the coupon link.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(shop.findViewById(R.id.mWebView), "cydetro://app/coupon/open/coupon_id/" + couponId + "/");
        // Waits until the fragment with that tag exists and its layout is shown.
        waitFor(() -> coupon(shop) != null && view(coupon(shop), R.id.mLayout).isShown());
        return shop;
    }

    /** Taps the camera button and answers the permission request. */
    private static void tapCamera(ShopActivity_ shop, boolean grant) {
        view(coupon(shop), R.id.mBtnCamera).performClick();
        if (grant) {
            grantRequestedPermissions(shop);
        } else {
            // Every permission asked for gets PERMISSION_DENIED, however many there are, under the
            // request code the screen used.
            String[] asked = shadowOf(shop).getLastRequestedPermission().requestedPermissions;
            int[] denied = new int[asked.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            shop.onRequestPermissionsResult(shadowOf(shop).getLastRequestedPermission().requestCode, asked, denied);
        }
        // Advances the main looper by 200 ms, so work posted after the permission answer runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Takes a picture: the size of the JPEG saved to that file, once the OK button shows. */
    private static int[] take(CameraActivity_ camera, File file) throws IOException {
        // Deleted first, so the image read afterwards comes from this shot and not from an earlier
        // one.
        file.delete();
        camera.findViewById(R.id.mBtnTake).performClick();
        waitFor(() -> camera.findViewById(R.id.mBtnOk).isShown());
        BufferedImage image = ImageIO.read(file);
        return new int[]{image.getWidth(), image.getHeight()};
    }

    private static void assertShown(Activity activity, int... ids) {
        // Checks all five controls: each listed id must be VISIBLE and each other one must not be.
        // The resource name labels a failing assertion.
        for (int id : new int[]{R.id.mBtnTake, R.id.mBtnChange, R.id.mBtnRetake, R.id.mBtnOk, R.id.mLayoutPicture}) {
            boolean shown = false;
            for (int i : ids) shown |= i == id;
            assertEquals(activity.getResources().getResourceEntryName(id), shown, activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private static void offerPictureSizes(int cameraId, String sizes) {
        // The test relies on this size list being what the camera screen sees when it opens the
        // same id.
        Camera camera = Camera.open(cameraId);
        camera.getParameters().set("picture-size-values", sizes);
        camera.release();
    }

    private static Fragment coupon(ShopActivity_ shop) {
        return shop.getSupportFragmentManager().findFragmentByTag("ShopCouponFragment");
    }

    private static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** The device's GPS reports a fix; true once the app has started an activity. */
    private static boolean fix(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        // Peek leaves the intent queued, so nextStarted can still take it later.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // An intent without a component, such as a permission request, does not count as a started
        // screen.
        return next != null && next.getComponent() != null;
    }

    private static byte[] jpeg(int width, int height) {
        // A single-colour bitmap of the given size, compressed to JPEG at quality 90, that ImageIO
        // can read back.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A device camera: its picture callback gets a JPEG of the picture size set (Robolectric's camera hands an empty one). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Robolectric injects the shadowed Camera. Its parameters hold the picture size that the
         * screen set.
         */
        @RealObject
        Camera real;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The size is read when the picture is taken, so the JPEG matches the size the screen
            // chose, as take() measures.
            Camera.Size size = real.getParameters().getPictureSize();
            if (shutter != null) shutter.onShutter();
            // The callbacks run at once on the calling thread, shutter first and then the JPEG
            // callback. The raw callback is not called.
            if (jpeg != null) jpeg.onPictureTaken(jpeg(size.width, size.height), real);
        }
    }
}
