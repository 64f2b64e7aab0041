/*
 * Stand-in for Google Play services (the device's services and Google's servers), not the real
 * library: only the classes and members this app calls.
 */
package com.google.android.gms.common.api;

/**
 * Names a service a GoogleApiClient is built for (e.g. LocationServices.API).
 */
public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
