/*
 * Stand-in for Google Play services (the device's services and Google's servers), not the real
 * library: only the classes and members this app calls.
 */
package com.google.android.gms.location;

/**
 * Settings for location updates. The interval is handed to the platform's LocationManager as its
 * minimum time; fixes closer together than the fastest interval are not passed on.
 */
public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long mInterval = 60 * 60 * 1000;
    /**
     * Starts at 0 here; Play services starts it at a sixth of the interval.
     */
    private long mFastestInterval = 0;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public long getFastestInterval() {
        return mFastestInterval;
    }

    /**
     * Every priority listens on the GPS and the network provider.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
