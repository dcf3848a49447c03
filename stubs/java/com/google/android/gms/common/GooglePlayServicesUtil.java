/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves. The
 * device here has no Play services, so it says so, and the app locates through LocationManager.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always missing here; the real check inspects the device.
		return ConnectionResult.SERVICE_MISSING;
	}
}
