// Stand-in for Play services' ConnectionResult: the availability code that means services are usable.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
