package jp.cydetro.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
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
import static org.robolectric.Shadows.shadowOf;

public class MyPageProfileFragmentTest extends AppTest {

    @Test
    public void savedProfileIsWhatTheNextLoadReturns() throws Exception {
        WebView topWeb = startAtTop().findViewById(R.id.mWebView);
        shadowOf(topWeb).getWebViewClient().shouldOverrideUrlLoading(topWeb, "cydetro://wv/mypage/main/");
        Intent intent = nextStarted();
        assertEquals(WebViewActivity_.class.getName(), intent.getComponent().getClassName());
        WebViewActivity_ activity = Robolectric.buildActivity(WebViewActivity_.class, intent).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        MyPageProfileFragment f = open(activity);
        f.mProfileView.findViewById(R.id.mEditName).getClass();
        ((EditText) f.mProfileView.findViewById(R.id.mEditName)).setText("山田 太郎");
        ((EditText) f.mProfileView.findViewById(R.id.mEditKana)).setText("やまだたろう");
        ((EditText) f.mProfileView.findViewById(R.id.mEditZipcode)).setText("1234567");
        ((EditText) f.mProfileView.findViewById(R.id.mEditMailAddress)).setText("taro@example.com");
        assertEquals("123-4567", f.mProfileView.getProfile().zipcode);
        f.getView().findViewById(R.id.mBtnSend).performClick();
        waitFor(() -> dialog(fm) != null && dialog(fm).getClass().getSimpleName().startsWith("Alert"));
        assertEquals("プロフィールを保存しました。", shadowOf((AlertDialog) dialog(fm).getDialog()).getMessage().toString());
        ApiServer.Member member = server.member(get(PrefUtil.KeyStr.session_id, null));
        assertEquals("123-4567", member.profile.zipcode);
        dialog(fm).dismiss();
        activity.onBackPressed();
        waitFor(() -> true);
        MyPageProfileFragment g = open(activity);
        assertEquals("やまだたろう", g.mProfileView.getProfile().kana);
    }

    private MyPageProfileFragment open(WebViewActivity_ activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        WebView web = activity.findViewById(R.id.mWebView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cydetro://app/profile/open/");
        waitFor(() -> fm.findFragmentByTag("MyPageProfileFragment") != null && fm.findFragmentByTag("progress") == null);
        return (MyPageProfileFragment) fm.findFragmentByTag("MyPageProfileFragment");
    }

    private static DialogFragment dialog(FragmentManager fm) {
        fm.executePendingTransactions();
        return (DialogFragment) fm.findFragmentByTag("dialog");
    }
}
