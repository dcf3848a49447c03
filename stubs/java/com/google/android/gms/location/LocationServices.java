/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves. With no
 * Play services there is no fused fix.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
	public static final Api API = new Api();

	public interface FusedLocationProviderApi {
		Location getLastLocation(GoogleApiClient client);
	}

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
		public Location getLastLocation(GoogleApiClient client) {
			// Always null, unlike the real last fix.
			return null;
		}
	};
}
