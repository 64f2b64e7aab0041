/*
 * Robolectric tests of QR scanning from the top screen. The QR link asks for the camera permission
 * and starts the scanner, which decodes synthetic camera frames. Its text returns to the top
 * screen as an activity result that either opens a shop page or registers an invite with the test
 * server. convertQrToInviteCode is checked on its own against the text formats it accepts and
 * rejects. Scan results are fed in through onActivityResult with request code 2, and dialogs are
 * told apart by their superclass.
 */
package jp.cydetro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;

import jp.cydetro.AppTest;
import jp.cydetro.R;
import jp.cydetro.activity.qr.MyActivity;
import jp.cydetro.fragment.dialog.AlertDialogFragment;
import jp.cydetro.fragment.dialog.MessageDialogFragment;
import jp.cydetro.utility.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static jp.melrovio.commons.utility.PrefUtil.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopActivityQrTest extends AppTest {

    @Test
    public void scannedShopQrOpensTheShopPage() throws Exception {
        TopActivity_ top = startAtTop();
        // Granting the permission lets the QR link start the scanner activity.
        Intent scan = tapQrLink(top, true);
        assertEquals(MyActivity.class.getName(), scan.getComponent().getClassName());

        Activity scanner = Robolectric.buildActivity(MyActivity.class, scan).setup().get();
        // The scanner's camera is read from its private mCamera field, so frames can be pushed
        // through the shadow camera's preview callback.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        // A grey frame holds no code, so the scanner keeps running; the frame with the shop code
        // ends it with RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertFalse(scanner.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(camera, "https://app-host.example/invite/#s_2"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // The scanner's result intent is handed back to the top screen, which turns the shop code
        // s_2 into the test server's page for shop 2.
        shadowOf(top).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent shop = nextStarted();
        assertEquals(ShopActivity_.class.getName(), shop.getComponent().getClassName());
        assertEquals(server.url() + "web/shop/view/2/", shop.getStringExtra(ShopActivity_.M_ARG_URL_EXTRA));
    }

    @Test
    public void answersShowInTheInviteDialogs() throws Exception {
        TopActivity_ top = startAtTop();
        // Member code m_1 is registered on the first scan and answered in a message dialog; the
        // same code again is refused in an alert dialog.
        assertEquals("サポメン花子さんの紹介を登録しました。", scanned(top, "x#m_1", MessageDialogFragment.class));
        // The server records member 1 as the inviter of the current member.
        assertEquals(Integer.valueOf(1), server.member(get(PrefUtil.KeyStr.session_id, null)).invitedBy);
        assertEquals("紹介はすでに登録済みです。", scanned(top, "x#m_1", AlertDialogFragment.class));
        // An unknown shop code, s_99, is refused in an alert dialog.
        assertEquals("読み取り対象外のQRコードです。サポメン紹介もしくは店舗のQRコードを読み取ってください。",
                scanned(top, "x#s_99", AlertDialogFragment.class));
        // no invite: the "incorrect QR" dialog at once, with no answer awaited
        top.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("url", "https://app-host.example/"));
        assertEquals(top.getString(R.string.dialog_err_msg_qr_incorrect), message(dialog(top)));

        // With the camera permission denied, the QR link starts no screen and shows the permission
        // dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertNull(tapQrLink(top, false));
        assertEquals(top.getString(R.string.dialog_err_msg_qr_permission), message(dialog(top)));
    }

    @Test
    public void qrTextsTurnIntoInviteCodes() {
        TopActivity top = new TopActivity();
        // The prefix picks the type and the number after it the id, so #m_12 yields member and 12.
        assertArrayEquals(new String[]{"member", "12"}, top.convertQrToInviteCode("https://app-host.example/invite/#m_12"));
        assertArrayEquals(new String[]{"shop", "7"}, top.convertQrToInviteCode("#s_7"));
        String pre = "https://pre.app-host.example/shop/basic/";
        assertArrayEquals(new String[]{"pre_shop", "1"}, top.convertQrToInviteCode(pre + "1"));
        assertArrayEquals(new String[]{"pre_shop", "348"}, top.convertQrToInviteCode(pre + "348"));
        // Pre-shop numbers 1 and 348 keep their value, while 376, 382 and 383 become 387, 390 and
        // 391.
        assertArrayEquals(new String[]{"pre_shop", "387"}, top.convertQrToInviteCode(pre + "376"));
        assertArrayEquals(new String[]{"pre_shop", "390"}, top.convertQrToInviteCode(pre + "382"));
        assertArrayEquals(new String[]{"pre_shop", "391"}, top.convertQrToInviteCode(pre + "383"));
        // Each of these yields null: pre-shop numbers 0 and 349, a non-numeric or extra path part,
        // another host, no fragment, an unknown prefix, and an m_ code with no id or with two
        // parts.
        for (String qr : Arrays.asList(pre + "0", pre + "349", pre + "abc", pre + "1/2",
                "https://other.example/shop/basic/1", "https://app-host.example/", "#x_1", "#m_", "#m_1_2")) {
            assertNull(qr, top.convertQrToInviteCode(qr));
        }
    }

    /** Taps the top page's QR link and answers the camera permission request; the next screen or null. */
    private static Intent tapQrLink(TopActivity_ top, boolean grant) {
        // Activities started earlier are cleared, so the check below sees only what this tap
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(top.findViewById(R.id.mWebView), "cydetro://app/scanqr/open/");
        if (grant) {
            grantRequestedPermissions(top);
        } else {
            String[] asked = shadowOf(top).getLastRequestedPermission().requestedPermissions;
            // Denial is answered for request code 1 with a single -1, the PERMISSION_DENIED
            // result.
            top.onRequestPermissionsResult(1, asked, new int[]{-1});
        }
        // The main looper's clock is moved on 200 ms so work posted after the permission answer
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // No intent, or one without a component, counts as no screen started.
        return next == null || next.getComponent() == null ? null : next;
    }

    /** The scanner's answer with that text reaches the top screen: the message of the dialog it opens. */
    private String scanned(TopActivity_ top, String qr, Class<? extends DialogFragment> type) {
        // The dialog shown before is kept, so the wait ends on a different dialog even when one is
        // already open.
        DialogFragment before = dialog(top);
        top.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("url", qr));
        waitFor(() -> dialog(top) != before);
        assertEquals(type, dialog(top).getClass().getSuperclass());
        return message(dialog(top));
    }

    /** An NV21 preview frame of the camera's preview size: grey, or holding a QR code of the text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full luminance plane followed by half as many interleaved chroma bytes, so
        // a 640×480 preview needs 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is mid grey in luminance and neutral in chroma, so an unfilled frame holds no code.
        Arrays.fill(nv21, (byte) 128);
        if (text == null) return nv21;
        // The code is drawn as a square the frame's height on a side, so it fits when the frame is
        // wider than tall.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luminance 0, while light modules and columns past the code's
                // width become 255; the chroma bytes keep 128.
                nv21[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }
}
