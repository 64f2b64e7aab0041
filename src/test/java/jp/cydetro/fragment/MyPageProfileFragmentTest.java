/*
 * Drives the profile screen reached from the my page. open() follows the my page link from the top
 * page once, then follows the profile link, and send() taps save and returns the message of the
 * dialog that follows. One test saves a profile and reopens the screen to see the server's copy
 * loaded back. The other checks each format rule on its own, and that empty fields pass.
 */
package jp.cydetro.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.EditText;

import jp.cydetro.AppTest;
import jp.cydetro.R;
import jp.cydetro.activity.WebViewActivity_;
import jp.cydetro.stub.ApiServer;
import jp.cydetro.utility.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static jp.melrovio.commons.utility.PrefUtil.get;
import static org.junit.Assert.assertEquals;

public class MyPageProfileFragmentTest extends AppTest {

    /**
     * Kept between open() calls, so a second open reuses the same my page and only follows the
     * profile link again.
     */
    private WebViewActivity_ myPage;

    @Test
    public void savedProfileIsWhatTheNextLoadReturns() throws Exception {
        MyPageProfileFragment f = open();
        set(f, R.id.mEditName, "山田 太郎");
        set(f, R.id.mEditKana, "やまだたろう");
        EditText zipcode = f.mProfileView.findViewById(R.id.mEditZipcode);
        // The assertions show the field inserting a hyphen after the third digit. Typing 1234
        // gives 123-4, two backspaces remove the 4 and the hyphen, and typing 4567 afterwards
        // gives 123-4567, the value the server stores.
        for (char c : "1234".toCharArray()) zipcode.getText().append(c); // typed key by key
        for (int i = 0; i < 2; i++) zipcode.getText().delete(zipcode.length() - 1, zipcode.length()); // backspace
        assertEquals("123", zipcode.getText().toString());
        for (char c : "4567".toCharArray()) zipcode.getText().append(c);
        set(f, R.id.mEditMailAddress, "taro@example.com");
        assertEquals("プロフィールを保存しました。", send(f));
        // The saved zipcode is read from the server's record of the session's member.
        ApiServer.Member member = server.member(get(PrefUtil.KeyStr.session_id, null));
        assertEquals("123-4567", member.profile.zipcode);

        dialog(f.getActivity()).dismiss();
        // Back pops the profile screen, so open() can follow the profile link again from the same
        // my page.
        myPage.onBackPressed();
        MyPageProfileFragment again = open();
        assertEquals("123-4567", again.mProfileView.getProfile().zipcode);
        assertEquals("やまだたろう", again.mProfileView.getProfile().kana);
    }

    @Test
    public void eachCheckShowsItsDialogAndEmptyFieldsPass() throws Exception {
        MyPageProfileFragment f = open();
        // Ids are held as strings to fit the String table. Each invalid value is cleared by the
        // next row before anything is sent again, so at most one field is invalid at a time. Once
        // all are cleared, saving with every field empty succeeds, as the last row shows.
        String[][] steps = {
                {"" + R.id.mEditKana, "やまだ たろう", "ふりがなは、ひらがなで入力してください。"},
                {"" + R.id.mEditKana, "", null},
                {"" + R.id.mEditZipcode, "12", "郵便番号の形式が正しくありません。"},
                {"" + R.id.mEditZipcode, "", null},
                {"" + R.id.mEditPhone, "090-1234-abcd", "電話番号の形式が正しくありません。"},
                {"" + R.id.mEditPhone, "", null},
                {"" + R.id.mEditMailAddress, "taro@example", "メールアドレスの形式が正しくありません。"},
                {"" + R.id.mEditMailAddress, "", "プロフィールを保存しました。"},
        };
        for (String[] step : steps) {
            set(f, Integer.parseInt(step[0]), step[1]);
            // Clearing rows are not sent; the row after them sends with that field empty.
            if (step[2] == null) continue;
            assertEquals(step[2], send(f));
            dialog(f.getActivity()).dismiss();
        }
    }

    /** Opens a my page from the top page, then its profile link; waits for the profile to load. */
    private MyPageProfileFragment open() throws Exception {
        // The top page and its my page link are followed only on the first call.
        if (myPage == null) {
            WebView top = startAtTop().findViewById(R.id.mWebView);
            tap(top, "cydetro://wv/mypage/main/");
            Intent intent = nextStarted();
            assertEquals(WebViewActivity_.class.getName(), intent.getComponent().getClassName());
            myPage = Robolectric.buildActivity(WebViewActivity_.class, intent).setup().get();
        }
        FragmentManager fm = myPage.getSupportFragmentManager();
        WebView web = myPage.findViewById(R.id.mWebView);
        tap(web, "cydetro://app/profile/open/");
        // Waiting also for the progress fragment to go makes sure the profile has loaded before
        // the form is read.
        waitFor(() -> fm.findFragmentByTag("MyPageProfileFragment") != null && fm.findFragmentByTag("progress") == null);
        return (MyPageProfileFragment) fm.findFragmentByTag("MyPageProfileFragment");
    }

    private static void set(MyPageProfileFragment f, int id, String text) {
        ((EditText) f.mProfileView.findViewById(id)).setText(text);
    }

    /** Taps save; the message of the dialog that then shows. */
    private static String send(MyPageProfileFragment f) {
        f.getView().findViewById(R.id.mBtnSend).performClick();
        // The save reaches the server asynchronously, so the dialog is awaited before its message
        // is read.
        waitFor(() -> dialog(f.getActivity()) != null);
        return message(dialog(f.getActivity()));
    }
}
