/*
 * Drives the app from SplashActivity_ through each screen it opens, against an ApiServer on the
 * port AppTest fixed, and prints each screen's class and title. Each round completes the web
 * view's page load, drains the main looper, then polls for up to 10 s for the next started
 * activity, granting permission requests on the way. The run ends when no activity is started
 * within that time.
 */
package jp.cydetro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import jp.cydetro.activity.SplashActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app from SplashActivity_ against the API server stand-in and prints each
 * screen that it reaches (see the README for the command).
 */
public class StartRun extends AppTest {

    @Test
    public void start() throws Exception {
        startServer();
        System.out.println("API server stand-in: " + server.url());
        Activity activity = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        while (activity != null) {
            WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
            // Calls the web view client's load-finished callbacks, so code in the screen that
            // waits for a loaded page runs.
            if (webView != null) shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
            // The condition is already true, so waitFor skips its loop and only idles the main
            // looper once.
            waitFor(() -> true);
            TextView title = activity.findViewById(R.id.mTextTitle);
            System.out.println("Screen: " + activity.getClass().getSimpleName()
                    + (title != null ? " (" + title.getText() + ")" : ""));
            Intent next = null;
            for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
                waitFor(() -> true);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // An intent without a component names no screen. Here it is the permission dialog,
                // so the request is granted and polling goes on.
                if (next != null && next.getComponent() == null) {
                    // the person running the app grants what the permission dialog asks for
                    next = null;
                    grantRequestedPermissions(activity);
                }
                Thread.sleep(50);
            }
            // The next screen is built from the started intent itself, so its extras reach it. A
            // null intent ends the loop.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /**
     * Searches the view tree depth first, the root included, and returns the first view of the
     * type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
