// A stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, not the
// real thing: only the result codes the SDK reads, with the real library's values.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;
}
