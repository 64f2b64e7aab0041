/*
 * Robolectric tests of the splash screen's start: getting an app id, logging in for a session,
 * sending the push token to the test server and moving on to the top screen. They also cover the
 * error dialog and reconnect button shown when the server is unreachable or refuses. Tests steer
 * the start by setting preferences such as app_id before building the activity. Two helpers look
 * past the UI: register drives the push registrar directly, and waiters counts threads parked in
 * the splash screen's latchAwait by scanning every thread's stack.
 */
package jp.cydetro.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;

import java.util.Arrays;

import jp.cydetro.AppTest;
import jp.cydetro.GcmRegistrar;
import jp.cydetro.R;
import jp.cydetro.utility.PrefUtil;
import jp.melrovio.commons.utility.InfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static jp.melrovio.commons.utility.PrefUtil.get;
import static jp.melrovio.commons.utility.PrefUtil.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    @Test
    public void startReachesTopWithAppIdSessionAndToken() throws Exception {
        startAtTop();
        String sessionId = get(PrefUtil.KeyStr.session_id, null);
        // The app id stored on the device must match the one the server recorded for the member
        // behind the session.
        assertEquals(server.member(sessionId).appId, get(PrefUtil.KeyStr.app_id, null));
        // The token reaches the server after the top screen starts, so the test polls until the
        // server's token equals the stored registration id.
        waitFor(() -> server.tokenOf(sessionId).equals(get(PrefUtil.KeyStr.property_reg_id, null)));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification channel with this id must exist once the start is done.
        assertNotNull(manager.getNotificationChannel("cydetro.channel.1"));
    }

    @Test
    public void appIdIsRetriedUntilTheServerAnswers() throws Exception {
        // The server refuses the first two app id requests; reaching the top screen anyway shows
        // the request was repeated.
        startServer().refuseAppIds(2);
        startAtTop();
    }

    @Test
    public void closedPortEndsInErrorDialogThenReconnectButton() {
        // No server is started, so the connection fails and the error dialog appears.
        SplashActivity_ activity = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        DialogFragment dialog = waitForDialog(activity);
        View reconnect = activity.findViewById(R.id.mBtnReconnect);
        // The reconnect button stays hidden while the dialog is open and appears after it is
        // dismissed.
        assertEquals(View.GONE, reconnect.getVisibility());

        dialog.dismiss();
        waitFor(() -> reconnect.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRetryBeforeTheSplashEndsWaitsForASplashOfItsOwn() throws Exception {
        startServer();
        // An app id the server does not know makes the first login fail, which brings up the
        // dialog and the reconnect button.
        put(PrefUtil.KeyStr.app_id, "unknown");
        // The count of threads already waiting on a splash is taken before this start, so the end
        // can show its wait has finished.
        long waiting = waiters();
        SplashActivity_ activity = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        grantRequestedPermissions(activity);
        waitForDialog(activity).dismiss();
        View reconnect = activity.findViewById(R.id.mBtnReconnect);
        waitFor(() -> reconnect.getVisibility() == View.VISIBLE);

        // the permissions are granted now, so the retry's request is answered at once
        PrefUtil.remove(PrefUtil.KeyStr.app_id);
        // Removing the app id first makes the retry ask for a new one; the time is taken before
        // the click so the check below measures a full splash_time, in milliseconds, spent by the
        // retry itself.
        long retried = System.currentTimeMillis();
        reconnect.performClick();
        assertEquals(TopActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(System.currentTimeMillis() - retried >= activity.getResources().getInteger(R.integer.splash_time));
        // the first start's wait has ended too
        waitFor(() -> waiters() == waiting);
    }

    @Test
    public void refusedLoginShowsTheServersMessage() throws Exception {
        startServer();
        put(PrefUtil.KeyStr.app_id, "unknown");
        SplashActivity_ activity = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        AlertDialog dialog = (AlertDialog) waitForDialog(activity).getDialog();
        // The refusal text comes from the server and is shown unchanged in the dialog.
        assertEquals("アプリIDが不正です。", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void pushTokenIsSentOnceAndAgainAfterAnUpdate() throws Exception {
        startAtTop();
        String sessionId = get(PrefUtil.KeyStr.session_id, null);
        String token = server.tokenOf(sessionId);

        // A second registration with the same app version leaves the server's token unchanged, so
        // nothing new was sent.
        register();
        assertEquals(token, server.tokenOf(sessionId));

        // A stored version of 0 differs from the installed version code, which makes the next
        // registration send a fresh token.
        put(PrefUtil.KeyInt.property_app_version, 0);
        register();
        assertNotEquals(token, server.tokenOf(sessionId));
        // the id and version are stored after the send has started
        int version = InfoUtil.getAppVersionCode(RuntimeEnvironment.getApplication());
        waitFor(() -> get(PrefUtil.KeyInt.property_app_version, -1) == version);
        assertEquals(get(PrefUtil.KeyStr.property_reg_id, null), server.tokenOf(sessionId));
    }

    /**
     * Registers through the shared registrar and waits for onSuccess; onError does nothing, so a
     * failed registration leaves the wait unsatisfied.
     */
    private static void register() {
        boolean[] done = new boolean[1];
        GcmRegistrar.getInstance(RuntimeEnvironment.getApplication()).register(new GcmRegistrar.OnGcmRegistrarListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        waitFor(() -> done[0]);
    }

    /** Threads that wait for a splash screen's start to finish. */
    private static long waiters() {
        // A thread counts when any frame on its stack is SplashActivity's latchAwait, matched by
        // class and method name.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals(SplashActivity.class.getName()) && frame.getMethodName().equals("latchAwait"))).count();
    }

    private static DialogFragment waitForDialog(SplashActivity_ activity) {
        // Splash dialogs are added under the tag dialog; the helper polls until one is there.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }
}
