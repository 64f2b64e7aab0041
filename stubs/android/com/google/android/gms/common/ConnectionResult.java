/*
 * Stand-in for Google Play services (the device's services and Google's servers), not the real
 * library: only the classes and members this app calls.
 */
package com.google.android.gms.common;

/**
 * Outcome of a connection or availability check. The stand-in is always available and never
 * fails to connect, so only SUCCESS is defined and no failure result is ever made.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    /**
     * Private here; the real class has public constructors.
     */
    private ConnectionResult() {
    }
}
