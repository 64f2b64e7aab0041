package jp.cydetro.activity;

import android.support.v4.app.DialogFragment;
import android.view.View;

import jp.cydetro.AppTest;
import jp.cydetro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SplashActivityTest extends AppTest {

    @Test
    public void closedPortEndsInErrorDialogThenReconnectButton() {
        SplashActivity_ activity = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View reconnect = activity.findViewById(R.id.mBtnReconnect);
        assertEquals(View.GONE, reconnect.getVisibility());

        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        waitFor(() -> reconnect.getVisibility() == View.VISIBLE);
    }
}
