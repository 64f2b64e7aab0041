/*
 * Drives the exchange screen end to end against the test server. open() starts at the top page,
 * sets or leaves empty the member's saved profile, follows the exchange link and waits for the
 * gift list. pick() then chooses gift, price and count from the list dialog each field opens. The
 * tests check the points shown, how the exchange button is enabled against the points held, the
 * validation dialog for each profile field in order, and what the server records once an exchange
 * goes through. member is set by open() and is the server's own record, so its points show the
 * server-side result.
 */
package jp.cydetro.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import jp.cydetro.AppTest;
import jp.cydetro.R;
import jp.cydetro.activity.ExchangeActivity_;
import jp.cydetro.stub.ApiServer;
import jp.cydetro.utility.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static jp.melrovio.commons.utility.PrefUtil.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExchangeFragmentTest extends AppTest {

    private ApiServer.Member member;

    @Test
    public void exchangeTakesThePointsAndOpensTheReturnedPage() throws Exception {
        // With a saved profile, the page shows the member's 300 points and fills the form from the
        // server's profile.
        ExchangeFragment f = open(true);
        FragmentManager fm = f.getFragmentManager();
        assertEquals("保有ポイント：300 ポイント", f.mTextCurrentPoint.getText().toString());
        assertEquals("千代田区1-1-1", f.mProfileView.getProfile().address);
        // Item indexes count from 0. Gift item 1 is recorded as gift_id 2, price item 0 of that
        // gift is 1000 yen for 100 points, and count item 2 means 3. The exchange therefore costs
        // 3 x 100 = 300, all the member's points.
        pick(f, f.mTextGift, 1);
        pick(f, f.mTextPrice, 0);
        pick(f, f.mTextNumber, 2);
        assertEquals("1000 円（100 ポイント）", f.mTextPrice.getText().toString());

        // The history link pushes a WebViewFragment. executePendingTransactions makes it findable
        // at once, and back pops it so the exchange form is on top again.
        f.getView().findViewById(R.id.mBtnHistory).performClick();
        fm.executePendingTransactions();
        assertEquals(server.url() + "web/mypage/point_history/", page(fm).mUrl);
        f.getActivity().onBackPressed();

        f.mBtnExchange.performClick();
        // The exchange request completes asynchronously, so the test waits until the completion
        // page fragment appears.
        waitFor(() -> fm.findFragmentByTag("WebViewFragment") != null);
        assertEquals(server.url() + "web/exchange/complete/1/", page(fm).mUrl);
        // 300 held minus 300 spent leaves 0 on the server.
        assertEquals(0, member.points);
        Map<String, Object> entry = server.exchanges().get(0);
        // Concatenating with an empty string turns the list into its toString form, so all four
        // values are compared at once.
        assertEquals("[2, 1000, 3, 300]", "" + java.util.Arrays.asList(entry.get("gift_id"), entry.get("price"), entry.get("number"), entry.get("point")));
        // The saved profile is sent along with the exchange.
        assertEquals("taro@example.com", ((ApiServer.Profile) entry.get("profile")).mailaddress);
    }

    @Test
    public void exchangeIsEnabledWithinThePointsAndTheServerRefusesMore() throws Exception {
        ExchangeFragment f = open(true);
        pick(f, f.mTextGift, 1);
        pick(f, f.mTextNumber, 0);
        assertFalse(f.mBtnExchange.isEnabled()); // no price yet
        pick(f, f.mTextPrice, 1);
        assertTrue(f.mBtnExchange.isEnabled()); // 300 x 1 of 300
        pick(f, f.mTextNumber, 1);
        assertFalse(f.mBtnExchange.isEnabled()); // 300 x 2
        pick(f, f.mTextGift, 0);
        assertFalse(f.mBtnExchange.isEnabled()); // another gift clears the price
        pick(f, f.mTextPrice, 0);
        assertTrue(f.mBtnExchange.isEnabled()); // 50 x 2

        // The page still shows 300 points, so the button stays enabled and only the server's own
        // check can refuse. The change is made while holding the server's monitor.
        synchronized (server) {
            member.points = 60; // spent elsewhere since the page loaded
        }
        f.mBtnExchange.performClick();
        waitFor(() -> dialog(f.getActivity()) != null);
        assertEquals("ポイントが不足しています。（必要 100 ポイント、保有 60 ポイント）", message(dialog(f.getActivity())));
        // The refusal leaves the member's 60 points untouched.
        assertEquals(60, member.points);
    }

    @Test
    public void eachRequiredFieldAndCheckShowsItsDialog() throws Exception {
        // Without a saved profile every field starts empty. Gift, price and count are picked
        // first, so only the profile checks can block the exchange.
        ExchangeFragment f = open(false);
        pick(f, f.mTextGift, 0);
        pick(f, f.mTextPrice, 0);
        pick(f, f.mTextNumber, 0);
        // Each row fills one field (none in the first row) and names the dialog the next tap must
        // show. Each row's value clears the previous row's complaint, so the dialogs show the
        // checks running in this order, one field at a time.
        Object[][] steps = {
                {0, null, "お名前を入力してください。"},
                {R.id.mEditName, "山田 太郎", "ふりがなを入力してください。"},
                {R.id.mEditKana, "ヤマダタロウ", "ふりがなは、ひらがなで入力してください。"},
                {R.id.mEditKana, "やまだたろう", "郵便番号を入力してください。"},
                {R.id.mEditZipcode, "1234", "郵便番号の形式が正しくありません。"},
                {R.id.mEditZipcode, "123-4567", "都道府県を入力してください。"},
                {R.id.mEditPrefecture, "東京都", "住所を入力してください。"},
                {R.id.mEditAddress, "千代田区1-1-1", "電話番号を入力してください。"},
                {R.id.mEditPhone, "03-1234-567a", "電話番号の形式が正しくありません。"},
                {R.id.mEditPhone, "03-1234-5678", "メールアドレスを入力してください。"},
                {R.id.mEditMailAddress, "taro.example.com", "メールアドレスの形式が正しくありません。"},
        };
        for (Object[] step : steps) {
            if (step[1] != null) ((EditText) f.mProfileView.findViewById((Integer) step[0])).setText((String) step[1]);
            f.mBtnExchange.performClick();
            assertEquals(step[2], message(dialog(f.getActivity())));
            // Dismissing keeps the next dialog() call from finding the old dialog.
            dialog(f.getActivity()).dismiss();
        }
        // The table ends on an invalid mail address, so no exchange ever reaches the server.
        assertTrue(server.exchanges().isEmpty());
    }

    /** Opens the exchange page from the top page's link, with or without a saved profile; waits for the gifts. */
    private ExchangeFragment open(boolean savedProfile) throws Exception {
        WebView web = startAtTop().findViewById(R.id.mWebView);
        // The member is looked up by the session id the top page saved in preferences. The profile
        // is edited before the link is tapped, so the exchange page loads these values.
        member = server.member(get(PrefUtil.KeyStr.session_id, null));
        if (savedProfile) {
            ApiServer.Profile p = member.profile;
            p.name = "山田 太郎";
            p.kana = "やまだたろう";
            p.zipcode = "123-4567";
            p.prefecture = "東京都";
            p.address = "千代田区1-1-1";
            p.phone = "03-1234-5678";
            p.mailaddress = "taro@example.com";
        }
        tap(web, "cydetro://app/exchange/open/");
        // Robolectric records the started intent instead of launching it. The test checks the
        // intent's target and builds that activity itself; setup() runs it through create, start
        // and resume.
        Intent intent = nextStarted();
        assertEquals(ExchangeActivity_.class.getName(), intent.getComponent().getClassName());
        ExchangeActivity_ activity = Robolectric.buildActivity(ExchangeActivity_.class, intent).setup().get();
        ExchangeFragment f = (ExchangeFragment) activity.getSupportFragmentManager().findFragmentByTag("ExchangeFragment");
        // mGifts is read by reflection. It becomes non-null once the gift list has loaded, which
        // pick() needs.
        waitFor(() -> ReflectionHelpers.getField(f, "mGifts") != null);
        return f;
    }

    /** Taps the field and picks that item of the list dialog it opens. */
    private static void pick(ExchangeFragment f, TextView field, int item) {
        field.performClick();
        // dialog() returns the shown dialog fragment, and clicking an item closes it. Waiting for
        // it to go keeps the next pick from finding this dialog.
        shadowOf((AlertDialog) dialog(f.getActivity()).getDialog()).clickOnItem(item);
        waitFor(() -> dialog(f.getActivity()) == null);
    }

    private static WebViewFragment page(FragmentManager fm) {
        return (WebViewFragment) fm.findFragmentByTag("WebViewFragment");
    }
}
