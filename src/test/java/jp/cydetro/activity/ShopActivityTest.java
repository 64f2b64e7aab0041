/*
 * Tests the shop screen's location links and the map screen, using AppTest's helpers to start
 * ShopActivity_ against the ApiServer. Links are tapped on whichever WebViewFragment is visible.
 * Permission requests are answered by hand, and the location manager's shadow supplies fixes or
 * turns location off. Each test then checks the loaded URL, the dialog text or the map.
 * tapNearHere needs every tap of the link to raise a new permission request.
 */
package jp.cydetro.activity;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import jp.cydetro.AppTest;
import jp.cydetro.FusedLocationService;
import jp.cydetro.R;
import jp.cydetro.fragment.WebViewFragment;
import jp.cydetro.utility.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import static jp.melrovio.commons.utility.PrefUtil.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopActivityTest extends AppTest {

    /**
     * An app link whose path has get-location/on: the results wait for the current location.
     */
    private static final String NEAR_HERE = "cydetro://app/shop/results/get-location/on/";

    @Test
    public void resultsNearHereOpenAtTheFirstFix() throws Exception {
        ShopActivity_ shop = startShop();
        tapNearHere(shop, true);
        LocationManager manager = (LocationManager) shop.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.25);
        shadowOf(manager).simulateLocation(fix);
        // The fix is formatted with six decimals under the keys lat and lng: 35.5 becomes
        // 35.500000, and 139.25 becomes 139.250000.
        String results = get(PrefUtil.KeyStr.base_url, null) + "shop/results/get-location/on/lat/35.500000/lng/139.250000/";
        waitFor(() -> results.equals(page(shop)));
        // After the first fix is used, no listener is left registered with the location manager.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void mapShowsThePointWithItsTitle() throws Exception {
        ShopActivity_ shop = startShop();
        // lat, lon and title are read as key/value pairs after the function and method segments.
        tap(shop, "cydetro://app/map/open/lat/35.68/lon/139.76/title/東京駅/");
        MapActivity_ activity = Robolectric.buildActivity(MapActivity_.class, nextStarted()).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map[0].getMapType());
        assertEquals(35.68, map[0].getCameraPosition().target.latitude, 0);
        assertEquals(139.76, map[0].getCameraPosition().target.longitude, 0);
        assertEquals(16.5f, map[0].getCameraPosition().zoom, 0);
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(map[0].getCameraPosition().target, marker.getPosition());
        assertEquals("東京駅", marker.getTitle());
        // The marker's info window is already open, and the screen title repeats the link's title.
        assertTrue(marker.isInfoWindowShown());
        assertEquals("東京駅", ((TextView) activity.findViewById(R.id.mTextTitle)).getText().toString());
    }

    @Test
    public void withoutAFixADialogShowsAndTheLinkCanBeTappedAgain() throws Exception {
        ShopActivity_ shop = startShop();
        // without get-location/on: the results at once, nothing asked
        tap(shop, "cydetro://app/shop/results/");
        // Without get-location/on, the page loads base URL plus path at once, and no permission is
        // requested.
        assertEquals(get(PrefUtil.KeyStr.base_url, null) + "shop/results/", page(shop));
        assertNull(shadowOf(shop).getLastRequestedPermission());

        tapNearHere(shop, false);
        // Refusing the request ends in the location permission dialog and starts no search.
        assertEquals(shop.getString(R.string.dialog_err_msg_location_permission), dismissDialog(shop));

        LocationManager manager = (LocationManager) shop.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        tapNearHere(shop, true);
        // Permission is granted but location is off, so the search fails at once and the disabled
        // reason is formatted into the search failure message.
        assertEquals(failed(shop, R.string.location_err_disabled), dismissDialog(shop));

        shadowOf(manager).setLocationEnabled(true);
        tapNearHere(shop, true);
        // the timeout runs on a thread of its own (not the main looper), after 10 s of real time
        waitFor(() -> dialog(shop) != null);
        assertEquals(failed(shop, R.string.location_err_timeout), dismissDialog(shop));
        // The link must work again after a dismissed dialog. waitFor keeps tapping until a
        // different PermissionsRequest object appears.
        PermissionsRequest asked = shadowOf(shop).getLastRequestedPermission();
        waitFor(() -> {
            tap(shop, NEAR_HERE);
            return shadowOf(shop).getLastRequestedPermission() != asked;
        });
    }

    @Test
    public void theTimeoutsThreadEndsWithIt() throws Exception {
        // Granted beforehand, so getLocation goes straight to waiting for a fix. No location is
        // simulated in this test, so it ends in onTimeout.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Thread[] timer = new Thread[1];
        new FusedLocationService().getLocation(new FusedLocationService.FusedLocationListener() {
            @Override
            public void onLocation(double latitude, double longitude) {
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onTimeout(String message) {
                // Records the thread that calls onTimeout, so the test can check that this thread
                // ends.
                timer[0] = Thread.currentThread();
            }
        });
        waitFor(() -> timer[0] != null);
        // Waits at most 5 s for that thread to finish.
        timer[0].join(5000);
        assertFalse(timer[0].isAlive());
    }

    /** Taps the link on the page shown and answers the permission request it makes. */
    private static void tapNearHere(ShopActivity_ shop, boolean grant) {
        PermissionsRequest before = shadowOf(shop).getLastRequestedPermission();
        tap(shop, NEAR_HERE);
        PermissionsRequest asked = shadowOf(shop).getLastRequestedPermission();
        // assertNotSame compares identity: each request is a new object, so getting the same one
        // back means the tap asked for nothing.
        assertNotSame(before, asked);
        if (grant) {
            grantRequestedPermissions(shop);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked.requestedPermissions);
            // Two results, each -1 (PackageManager.PERMISSION_DENIED), so this assumes the link
            // asks for exactly two permissions.
            shop.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        }
        // the fragment looks at the answer 200 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void tap(FragmentActivity activity, String url) {
        // Uses the web view of the fragment visible now, because the screen can hold more than one
        // WebViewFragment.
        tap((WebView) visible(activity).getView().findViewById(R.id.mWebView), url);
    }

    private static WebViewFragment visible(FragmentActivity activity) {
        // Runs queued fragment transactions first, so a page that a tap has just opened is among
        // the fragments checked.
        activity.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebViewFragment && fragment.isVisible()) return (WebViewFragment) fragment;
        }
        return null;
    }

    /** The URL that the page shown has loaded. */
    private static String page(FragmentActivity activity) {
        // The last URL that the visible fragment's web view was asked to load.
        return shadowOf((WebView) visible(activity).getView().findViewById(R.id.mWebView)).getLastLoadedUrl();
    }

    private static String failed(Context context, int reason) {
        // The search failure text with the reason string formatted into it, as the dialog shows
        // it.
        return context.getString(R.string.dialog_err_msg_search_location, context.getString(reason));
    }

    /** The user reads the dialog's message and closes it. */
    private static String dismissDialog(FragmentActivity activity) {
        DialogFragment dialog = dialog(activity);
        String message = message(dialog);
        dialog.dismiss();
        // Dismissal is a fragment transaction. Running it now lets the next dialog(activity) call
        // return null.
        activity.getSupportFragmentManager().executePendingTransactions();
        return message;
    }
}
