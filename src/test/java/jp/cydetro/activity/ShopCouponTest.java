/*
 * Robolectric tests of the shop screen's coupon flow, driven against a local test server that can
 * drop sessions and report the PIN it last issued. A link tapped in the shop page's WebView opens
 * the coupon fragment, and that fragment's SMS button leads through the phone and PIN screens to
 * certification. Each UI test starts from startShop and moves the screens forward through the
 * private helpers. Those helpers poll with waitFor because the server's answers reach the main
 * looper asynchronously. They look fragments up by their simple class name as tag, after flushing
 * pending transactions, so each check sees what the last tap committed. The last test calls the
 * API classes directly to watch how a refused session is retried.
 */
package jp.cydetro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import jp.cydetro.AppTest;
import jp.cydetro.R;
import jp.cydetro.api.ApiBase;
import jp.cydetro.api.AuthGetAppIdApi;
import jp.cydetro.api.MemberInfoApi;
import jp.cydetro.fragment.MemberCertifyFragment;
import jp.cydetro.fragment.MemberSmsFragment;
import jp.cydetro.fragment.ShopCouponFragment;
import jp.cydetro.fragment.WebViewFragment;
import jp.cydetro.fragment.dialog.MessageDialogFragment;
import jp.cydetro.utility.PrefUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static jp.melrovio.commons.utility.PrefUtil.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopCouponTest extends AppTest {

    @Test
    public void couponLinkShowsTheCoupon() throws Exception {
        ShopActivity_ shop = startShop();
        View coupon = tapCoupon(shop, 1);
        // The coupon id from the link's path, 1 here, is stored in preferences; the default 0
        // differs from it, so a missing key fails the check.
        assertEquals(1, get(PrefUtil.KeyInt.coupon_id, 0));
        // The action bar's custom view shows the shop's name, while the coupon's own title is read
        // from the coupon view's mTextTitle.
        assertEquals("カフェ・シデトロ", text(shop.getSupportActionBar().getCustomView(), R.id.mTextTitle));
        assertEquals("ドリンク1杯無料", text(coupon, R.id.mTextTitle));
        assertEquals("写真を投稿するとドリンクが1杯無料になります。", text(coupon, R.id.mTextComment));
        assertEquals("お店で料理の写真を撮って投稿しよう", text(coupon, R.id.mTextMission));
        assertEquals("2030/12/31", text(coupon, R.id.mTextExpire));
        // Before certification the photo section is hidden and the SMS prompt and button show; the
        // certification test checks the reverse.
        assertEquals(View.GONE, coupon.findViewById(R.id.mLayoutPicture).getVisibility());
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.mTextSms).getVisibility());
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.mBtnSms).getVisibility());
        // The picture loads asynchronously, so each poll advances the paused main looper and the
        // test passes once the ImageView holds a drawable.
        waitFor(() -> {
            // Picasso hands its result on after a short batch delay of the (paused) clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((ImageView) coupon.findViewById(R.id.mImagePicture)).getDrawable() != null;
        });
    }

    @Test
    public void smsCertificationShowsThePhotoSection() throws Exception {
        ShopActivity_ shop = startShop();
        // The SMS button opens the phone screen; each send then fills one screen and waits for the
        // next screen or a dialog.
        tapCoupon(shop, 2).findViewById(R.id.mBtnSms).performClick();
        send(shop, MemberSmsFragment.class, R.id.mEditPhone, "090-1234-5678");
        // The PIN is read back from the test server as the last one it issued, so the
        // certification succeeds.
        send(shop, MemberCertifyFragment.class, R.id.mEditPin, server.lastPin());
        DialogFragment done = dialog(shop);
        // The dialog's runtime class extends MessageDialogFragment, so its superclass is compared
        // rather than its class.
        assertEquals(MessageDialogFragment.class, done.getClass().getSuperclass());
        assertEquals(shop.getString(R.string.dialog_msg_member_certify), message(done));
        // Certification is checked on the server's side, looked up by the session id now stored in
        // preferences.
        assertTrue(server.member(get(PrefUtil.KeyStr.session_id, null)).certified);

        ((AlertDialog) done.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog returns to coupon 2, which must now show its photo section and
        // hide the SMS button.
        View coupon = couponShown(shop);
        assertEquals("トッピング1品無料", text(coupon, R.id.mTextTitle));
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.mLayoutPicture).getVisibility());
        assertEquals(View.GONE, coupon.findViewById(R.id.mBtnSms).getVisibility());
    }

    @Test
    public void lostSessionIsLoggedInAgainOnce() throws Exception {
        ShopActivity_ shop = startShop();
        // The start's session id is kept so the test can show that a new one replaced it.
        String expired = get(PrefUtil.KeyStr.session_id, null);
        // With its sessions dropped, the server refuses the coupon request; the coupon still
        // showing means the app logged in again and repeated the request.
        server.dropSessions();
        assertEquals("ドリンク1杯無料", text(tapCoupon(shop, 1), R.id.mTextTitle));
        assertNotEquals(expired, get(PrefUtil.KeyStr.session_id, null));
        assertNotNull(server.member(get(PrefUtil.KeyStr.session_id, null)));
    }

    @Test
    public void unknownCouponEndsInTheServersMessage() throws Exception {
        ShopActivity_ shop = startShop();
        // Coupon 99 is unknown to the test server; the dialog carries the server's text, and
        // reading back the default -1 shows no coupon id was kept.
        tap(shop, "cydetro://app/coupon/open/coupon_id/99/");
        waitFor(() -> dialog(shop) != null);
        assertEquals("クーポンが見つかりません。", message(dialog(shop)));
        assertEquals(-1, get(PrefUtil.KeyInt.coupon_id, -1));
    }

    @Test
    public void emptyFieldsAndWrongPinShowTheirDialogs() throws Exception {
        ShopActivity_ shop = startShop();
        tapCoupon(shop, 1).findViewById(R.id.mBtnSms).performClick();
        // An empty phone number stops at a local dialog, which must be dismissed before the next
        // send, as explained at that helper's last wait.
        send(shop, MemberSmsFragment.class, R.id.mEditPhone, "");
        assertEquals("電話番号を入力してください。", message(dialog(shop)));
        dismiss(shop);
        // The phone screen is filled again with a valid number, so the PIN screen opens.
        send(shop, MemberSmsFragment.class, R.id.mEditPhone, "090-1234-5678");
        send(shop, MemberCertifyFragment.class, R.id.mEditPin, "");
        assertEquals("PINコードを入力してください。", message(dialog(shop)));
        dismiss(shop);
        // Whichever of 0000 and 1111 differs from the issued PIN is used, so the wrong PIN can
        // never match by chance.
        String wrong = server.lastPin().equals("0000") ? "1111" : "0000";
        send(shop, MemberCertifyFragment.class, R.id.mEditPin, wrong);
        assertEquals("PINコードに誤りがあります。確認して、もう一度入力してください。", message(dialog(shop)));
        // The failed attempt must leave the member uncertified on the server.
        assertFalse(server.member(get(PrefUtil.KeyStr.session_id, null)).certified);
    }

    @Test
    public void aSecondRefusedSessionEndsInTheError() throws Exception {
        // No activity is built here; the API classes are called directly and report through the
        // one listener below.
        startServer();
        // result[0] records which callback ran and result[1] the error message; an array lets the
        // anonymous listener write to them.
        String[] result = new String[2];
        ApiBase.OnFinished listener = new ApiBase.OnFinished() {
            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onError(String msg) {
                result[0] = "error";
                result[1] = msg;
            }
        };
        new AuthGetAppIdApi(listener).exec();
        waitFor(() -> result[0] != null);
        // The app id call's outcome is cleared, so the later wait sees only MemberInfoApi's
        // outcome.
        result[0] = null;
        // no session yet: the call answers 403, then the login's session expires before the call is repeated
        new MemberInfoApi(listener).exec();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The first wait holds until the 403 reaches the main looper, runOneTask handles it and
        // starts the login, and the second wait holds for the login's answer; dropping the
        // sessions before that answer runs is what makes the repeated call meet an expired
        // session.
        waitForAnswer(looper);
        looper.runOneTask();
        waitForAnswer(looper);
        server.dropSessions();
        waitFor(() -> result[0] != null);
        // The second refusal is not retried: onError gets a null message, while the login's
        // session id stays stored.
        assertEquals("error", result[0]);
        assertNull(result[1]);
        assertNotNull(get(PrefUtil.KeyStr.session_id, null));
    }

    /** Taps the shop page's coupon link; the coupon screen's view once it shows. */
    private static View tapCoupon(ShopActivity_ shop, int couponId) {
        tap(shop, "cydetro://app/coupon/open/coupon_id/" + couponId + "/");
        return couponShown(shop);
    }

    private static void tap(ShopActivity_ shop, String url) {
        // The link goes to the WebView inside the shop's WebViewFragment, found by tag.
        tap((WebView) fragment(shop, WebViewFragment.class).getView().findViewById(R.id.mWebView), url);
    }

    /**
     * Waits until the coupon fragment is visible with mLayout shown and no progress fragment left,
     * so the texts read afterwards come from the loaded coupon.
     */
    private static View couponShown(ShopActivity_ shop) {
        waitFor(() -> {
            ShopCouponFragment coupon = fragment(shop, ShopCouponFragment.class);
            return coupon != null && coupon.isVisible() && coupon.getView().findViewById(R.id.mLayout).getVisibility() == View.VISIBLE
                    && shop.getSupportFragmentManager().findFragmentByTag("progress") == null;
        });
        return fragment(shop, ShopCouponFragment.class).getView();
    }

    /** Types the text into the screen's field and taps its send button; waits for the next screen or a dialog. */
    private static void send(ShopActivity_ shop, Class<? extends Fragment> screen, int field, String text) {
        // The screen must be resumed before typing, since the previous send may return as soon as
        // the earlier screen is removed, before this one appears.
        waitFor(() -> fragment(shop, screen) != null && fragment(shop, screen).isResumed());
        View view = fragment(shop, screen).getView();
        ((EditText) view.findViewById(field)).setText(text);
        view.findViewById(R.id.mBtnSend).performClick();
        // The wait ends on any dialog or on the screen's removal, so a dialog still open from
        // before ends it at once.
        waitFor(() -> dialog(shop) != null || fragment(shop, screen) == null);
    }

    /** Waits, without running it, for the next HTTP answer that reaches the main looper. */
    private static void waitForAnswer(ShadowLooper looper) throws InterruptedException {
        // Polls for up to 20 seconds; isIdle turns false once a task is queued on the paused main
        // looper, and this loop never runs that task.
        long end = System.currentTimeMillis() + 20000;
        while (looper.isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static <T extends Fragment> T fragment(ShopActivity_ shop, Class<T> type) {
        // Pending transactions are flushed so a fragment just committed can be found; type.cast
        // passes null through when no fragment has the tag.
        shop.getSupportFragmentManager().executePendingTransactions();
        return type.cast(shop.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    private static void dismiss(ShopActivity_ shop) {
        ((AlertDialog) dialog(shop).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog(shop) == null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
