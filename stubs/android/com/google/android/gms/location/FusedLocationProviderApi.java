/*
 * Stand-in for Google Play services (the device's services and Google's servers), not the real
 * library: only the classes and members this app calls.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Location updates handed on to the platform's LocationManager: each request listens on the GPS
 * and the network provider (those the device has) and passes their fixes to the listener on the
 * main looper. Both calls need a connected client, as the real service does.
 */
public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, Forwarder> mForwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        checkConnected(client);
        // A second request for the same listener replaces the first.
        removeLocationUpdates(client, listener);

        LocationManager manager = getLocationManager(client);
        Forwarder forwarder = new Forwarder(listener, request.getFastestInterval());
        synchronized (mForwarders) {
            mForwarders.put(listener, forwarder);
        }
        List<String> providers = manager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (providers.contains(provider)) {
                // Fixes come on the main looper whatever thread asked, unlike Play services, which
                // calls back on the calling thread's looper.
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        Forwarder forwarder;
        synchronized (mForwarders) {
            forwarder = mForwarders.remove(listener);
        }
        if (forwarder != null) {
            getLocationManager(client).removeUpdates(forwarder);
        }
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static class Forwarder implements android.location.LocationListener {

        private final LocationListener mListener;
        private final long mFastestInterval;
        private long mLastTime = -1;

        Forwarder(LocationListener listener, long fastestInterval) {
            mListener = listener;
            mFastestInterval = fastestInterval;
        }

        @Override
        public void onLocationChanged(Location location) {
            long now = SystemClock.elapsedRealtime();
            if (mLastTime >= 0 && now - mLastTime < mFastestInterval) {
                return;
            }
            mLastTime = now;
            mListener.onLocationChanged(location);
        }
    }
}
