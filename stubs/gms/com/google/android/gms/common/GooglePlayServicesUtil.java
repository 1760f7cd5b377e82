// A stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil, not
// the real thing: it answers that Play services are available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
