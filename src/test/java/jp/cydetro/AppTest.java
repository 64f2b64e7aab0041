package jp.cydetro;

import android.os.Looper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import jp.cydetro.activity.ShopActivity_;
import jp.cydetro.activity.SplashActivity_;
import jp.cydetro.activity.TopActivity_;
import jp.cydetro.stub.ApiServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API setting points at one port of this machine for the whole run;
 * a test starts the server stand-in there, or leaves the port closed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // As on a device, Retrofit then hands its answers to the main looper.
        System.setProperty("java.vm.name", "Dalvik");
        if (System.getProperty("cydetro.api.base") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("cydetro.api.base", "http://127.0.0.1:" + socket.getLocalPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected ApiServer server;

    protected ApiServer startServer() throws IOException {
        server = new ApiServer().start(Integer.parseInt(MyConst.URL_API_BASE.replaceAll(".*:", "")));
        return server;
    }

    @After
    public void stopServer() {
        // Null when the test left the port closed.
        if (server != null) server.stop();
    }

    /** The user grants what the permission dialog asks for. */
    protected static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array holds only zeros, and 0 is PERMISSION_GRANTED, so every permission asked
        // reads as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** The user taps a link of the web view. */
    protected static boolean tap(WebView web, String url) {
        // True when the app's client handled the link itself instead of letting the web view load
        // it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** The dialog the screen shows now (the app's dialogs share the tag "dialog"), or null. */
    protected static DialogFragment dialog(FragmentActivity activity) {
        // A dialog shown by a commit is only findable once pending transactions have run.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** The message of the alert dialog; empty while none is shown. */
    protected static String message(DialogFragment dialog) {
        return dialog == null || dialog.getDialog() == null ? "" : shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
    }

    /** Waits for the next activity that the app starts. */
    protected static Intent nextStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component, such as the permission dialog's, are skipped. The loop
            // keeps waiting for a real screen.
            if (intent != null && intent.getComponent() != null) started[0] = intent;
            return started[0] != null;
        });
        return started[0];
    }

    /** Starts the app from the splash, as the user does, and opens the top screen it goes to. */
    protected TopActivity_ startAtTop() throws IOException {
        if (server == null) startServer();
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        grantRequestedPermissions(splash);
        Intent top = nextStarted();
        assertEquals(TopActivity_.class.getName(), top.getComponent().getClassName());
        return Robolectric.buildActivity(TopActivity_.class, top).setup().get();
    }

    /** Starts the app and taps the top page's shop search link: the shop screen it opens. */
    protected ShopActivity_ startShop() throws IOException {
        tap(startAtTop().findViewById(R.id.mWebView), "cydetro://wv/shop/search/");
        return Robolectric.buildActivity(ShopActivity_.class, nextStarted()).setup().get();
    }

    /** Runs the main looper until the condition holds, while background work and HTTP answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of 20 s, because background threads and HTTP answers run in real
        // time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs what the final step queued. This makes waitFor(() -> true) a single
        // idle of the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
