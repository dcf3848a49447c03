/*
 * Tracks the device position from up to four sources: Google Play services' fused location and the
 * network, GPS and passive LocationManager providers. It picks the best fix among them. The
 * constructor starts the GoogleApiClient connection and registers one listener per provider; each
 * listener only records when its provider last reported. podajLokalizacje reads each source's last
 * known location and folds them pairwise through betterLocation. betterLocation stores the
 * winner's time in _czasLocBet, and the freshness and accuracy checks use that time and _locBet.
 * disconnect removes the listeners and disconnects the client. Dystans is a standalone distance
 * helper for coordinates in microdegrees.
 */
package pl.com.evvevel.xtaxi.droidcustomer.geocoder.impl;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.maps.GeoPoint;

public class LokalizacjaGPS {

	LocationManager locationManager;
	GoogleApiClient _googleApiClient = null;
	/**
	 * Set by the client's callbacks: true on connect, false on suspend or failure; read before
	 * asking the fused API for a location.
	 */
	Boolean _googleApiClientConnected = false;
	/**
	 * Per-source times in epoch milliseconds; the three provider times come from listener
	 * callbacks, while the fused time comes from the fix itself.
	 */
	long _czasLocGPS;
	long _czasLocNet;
	long _czasLocPas;
	long _czasLocGog;
	/**
	 * Time of the location last chosen by betterLocation, used by isAktualnaBiezacaLokalizacja.
	 */
	long _czasLocBet;
	LocationListener _locGps = null;
	LocationListener _locNet = null;
	LocationListener _locPas = null;
	Location _locBet;
	
	public LokalizacjaGPS(final Activity widok) {
		buildGoogleApiClient(widok);
		locationManager = (LocationManager) widok.getSystemService(Context.LOCATION_SERVICE);
		// Starts 1,000,000 ms (about 16.7 minutes) in the past, beyond the 500,000 ms window of
		// isAktualnaLokalizacja, so no source counts as fresh until it actually reports.
		_czasLocBet = System.currentTimeMillis() - 1000000;
		_czasLocGog = System.currentTimeMillis() - 1000000;
		_czasLocGPS = System.currentTimeMillis() - 1000000;
		_czasLocNet = System.currentTimeMillis() - 1000000;
		_czasLocPas = System.currentTimeMillis() - 1000000;
		_locGps = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Only the arrival time is recorded; the position itself is read later through
				// getLastKnownLocation.
				_czasLocGPS = System.currentTimeMillis();
			}

			public void onStatusChanged(String provider, int status, Bundle extras) { }
			public void onProviderEnabled(String provider) { }
			public void onProviderDisabled(String provider) { }
		};
		_locNet = new LocationListener() {
			public void onLocationChanged(Location location) {
				_czasLocNet = System.currentTimeMillis();
			}
			public void onStatusChanged(String provider, int status, Bundle extras) { }
			public void onProviderEnabled(String provider) { }
			public void onProviderDisabled(String provider) { }
		};
		_locPas = new LocationListener() {
			public void onLocationChanged(Location location) {
				_czasLocPas = System.currentTimeMillis();
			}
			public void onStatusChanged(String provider, int status, Bundle extras) { }
			public void onProviderEnabled(String provider) { }
			public void onProviderDisabled(String provider) { }
		};
    	// A minimum time and distance of 0 ask for every update each provider produces.
    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, _locNet);
    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, _locGps);
    	locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, _locPas);
	}
	
	public void disconnect() {
		// The client is null when Play services were unavailable at construction.
		if(_googleApiClient!=null) _googleApiClient.disconnect();
		_googleApiClientConnected = false;
		locationManager.removeUpdates(_locNet);
		locationManager.removeUpdates(_locGps);
		locationManager.removeUpdates(_locPas);
	}
	
	protected synchronized void buildGoogleApiClient(Activity widok) {
		// The client is built only when Play services report SUCCESS; otherwise _googleApiClient
		// stays null and the fused source is skipped.
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(widok) == ConnectionResult.SUCCESS) {
			_googleApiClient = new GoogleApiClient.Builder(widok)
			       .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			                               @Override
			                               public void onConnectionSuspended(int cause) {
			                                     _googleApiClientConnected = false;
			                               }
			                            
			                               @Override
			                               public void onConnected(Bundle connectionHint) {
			                                     _googleApiClientConnected = true;
			                               }}
			       )
			       .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			                                      @Override
			                                      public void onConnectionFailed(ConnectionResult result) {
			                                                     _googleApiClientConnected = false;    
			                                      }}
			       )
			       .addApi(LocationServices.API)
			       .build();
			// connect() is asynchronous; the connected flag turns true only in onConnected, so the
			// fused source yields nothing right after construction.
			_googleApiClient.connect();
		}
	}
	
	public Location podajLokalizacje() {
		// Returns null without changing _locBet when neither the fused client nor any provider is
		// usable.
		if(!isLokalizacja()) return null;
		// Java evaluates arguments left to right. The fused location is read first, which updates
		// _czasLocGog before it is passed. Next, passive is compared with GPS, and that winner
		// with network. Each inner call sets _czasLocBet, which is then read as the winner's time
		// for the outer comparison.
		_locBet = betterLocation(
		                         podajLokalizacjeGoogleService(),
		                             _czasLocGog,
		                                betterLocation(
		                                                betterLocation(podajLokalizacjePasywna(),
		                                                              _czasLocPas,
		                                                                podajLokalizacjeGps(),
		                                                                   _czasLocGPS),
		                                                       _czasLocBet,
		                                                          podajLokalizacjeNet(),
		                                                                _czasLocNet),
		                                                              _czasLocBet);
		
		return _locBet;
	}

	public GeoPoint podajLokalizacjeGeoPoint() {
		Location l = podajLokalizacje();
		// GeoPoint takes microdegrees, truncated by the cast, e.g. latitude 52.2297 becomes
		// 52229700.
		return l == null ? null : 
		                     new GeoPoint((int)(l.getLatitude() * 1e6), (int)(l.getLongitude() * 1e6));
	}
	
	public boolean isAktualnaBiezacaLokalizacja() {
		return isAktualnaLokalizacja(_czasLocBet);
	}
	
	public boolean isDokladnaBiezacaLokalizacja() {
		// Dereferences _locBet, so it needs an earlier podajLokalizacje call that returned a
		// non-null location.
		return isDokladnaLokalizacja(_locBet);
	}
	
	public String  podajZbiorczeInfo() {
		return podajLokalizacjeGoogleServiceString() + ", " + podajLokalizacjeGpsString() + ", " + podajLokalizacjeNetString() + ", " + podajLokalizacjePasywnaString();
	}
	
	public Location podajLokalizacjeGoogleService() {
		try {
			// If getLastLocation gives null, the exception at l.getTime() is caught and null is
			// returned, leaving _czasLocGog unchanged.
			if(!_googleApiClientConnected || _googleApiClient == null) return null;
			Location l = LocationServices.FusedLocationApi.getLastLocation(_googleApiClient);
			_czasLocGog = l.getTime();
			return l;
		} catch(Exception e) {
			return null;
		}
	}
	
	public String  podajLokalizacjeGoogleServiceString() {
		return "lgoo: " + podajLokalizacjeString(podajLokalizacjeGoogleService());
	}
	
	public Location podajLokalizacjeNet() {
		return podajLokalizacje(LocationManager.NETWORK_PROVIDER, _locNet);
	}
	
	public String podajLokalizacjeNetString() {
		return "lnet: " + podajLokalizacjeString(podajLokalizacjeNet());
	}
	
	public Location podajLokalizacjeGps() {
		return podajLokalizacje(LocationManager.GPS_PROVIDER, _locGps);
	}
	
	public String podajLokalizacjeGpsString() {
		return "lgps: " + podajLokalizacjeString(podajLokalizacjeGps());
	}
	
	public Location podajLokalizacjePasywna() {
		return podajLokalizacje(LocationManager.PASSIVE_PROVIDER, _locPas);
	}
	
	public String podajLokalizacjePasywnaString() {
		return "lpas: " + podajLokalizacjeString(podajLokalizacjePasywna());
	}
	
	public String  podajLokalizacjeString(Location loc) {
		return loc != null ? "(" + loc.getLatitude() + ", " + loc.getLongitude() + ")" : "";
	}
	
	private Location podajLokalizacje(String provider, LocationListener locationListener) {
		// Re-registers this provider's listener before reading its cached last fix.
		locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
		return locationManager.getLastKnownLocation(provider);
	}
	
	public boolean isAktualnaLokalizacja(long locationTime) {
		// Fresh means less than 500,000 ms (8 minutes 20 seconds) old.
		return (System.currentTimeMillis() - locationTime) < 500000L;
	}
	
	public boolean isDokladnaLokalizacja(Location l) {
		// Precise means an accuracy radius under 40 m; Location.getAccuracy returns 0 for a fix
		// without accuracy, so such a fix counts as precise.
		return l.getAccuracy() < 40;
	}
	
	public Boolean isLokalizacja() {
        return isLokalizacjaGoogleService() ||
               locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
               locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
               locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
	}
	
	public Boolean isLokalizacjaGoogleService() {
        return _googleApiClient != null && _googleApiClientConnected;
	}
	
	public Boolean isLokalizacjaGPS() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public Boolean isGoogleLocationServiceEnabled() {
		// Checks the network provider.
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	/*
	 * Wybiera lepszą z dwóch lokalizacji (nowsza i dokładniejsza) i zapamiętuje jej czas w _czasLocBet.
	 */
	protected Location betterLocation(Location locationA, long locationATime, Location locationB, long locationBTime) {
		// A null argument loses to a non-null one; two nulls give null. Each branch that returns a
		// location also stores its time in _czasLocBet.
		if(locationA==null && locationB==null) {
			return null;
		} else if(locationA==null && locationB!=null) {
			_czasLocBet = locationBTime;
			return locationB;
		} else if(locationA!=null && locationB==null) {
			_czasLocBet = locationATime;
			return locationA;
		} else if(locationATime > locationBTime && locationA.getAccuracy() < locationB.getAccuracy()) {
			_czasLocBet = locationATime;
			return locationA;
		} else if(locationBTime > locationATime && locationB.getAccuracy() < locationA.getAccuracy()) {
			_czasLocBet = locationBTime;
			return locationB;
		} else {
			// Otherwise the distance in metres, truncated, is compared against the time gap in
			// milliseconds through a 6/5 factor. For example, points 1000 m apart give 1200, and
			// fixes less than 1200 ms apart are decided by accuracy alone.
			long positionBetDelta = (long)locationA.distanceTo(locationB);
			long positionBetTime = 6L * positionBetDelta / 5L;

			if (Math.abs(locationATime - locationBTime) < positionBetTime) {
				// Equal accuracy picks B.
				if (locationB.getAccuracy() > locationA.getAccuracy()) {
					_czasLocBet = locationATime;
					return locationA;
				} else {
					_czasLocBet = locationBTime;
					return locationB;
				}
			} else {
				// The accuracy circles overlap, so the more accurate fix is kept. For example,
				// with A at accuracy 20 m, B at 50 m, 30 m apart and B 10 s newer, the gap of
				// 10000 ms is not below 36, and 30 is below 70, so A wins.
				if(positionBetDelta < (locationA.getAccuracy() + locationB.getAccuracy())) {
					if (locationB.getAccuracy() > locationA.getAccuracy()) {
						_czasLocBet = locationATime;
						return locationA;
					} else {
						_czasLocBet = locationBTime;
						return locationB;
					}
				} else {
					// The circles do not overlap, so the newer fix wins; equal times pick A.
					if(locationBTime > locationATime) {
						_czasLocBet = locationBTime;
						return locationB;
					} else {
						_czasLocBet = locationATime;
						return locationA;
					}
				}
			}
		}
	}
	
	/*
	 * Odległość w metrach (wzór haversine) między punktami podanymi w mikrostopniach; -1 gdy któraś współrzędna jest zerowa.
	 */
	public static final int Dystans (int GPSN1, int GPSE1, int GPSN2, int GPSE2) {
	    // Returns -1 when any coordinate is exactly 0, so points on the equator or the prime
	    // meridian also give -1.
	    int DystansZwr = -1;
	    // Degrees-to-radians factor, about pi/180.
	    final double D2R = 0.017453;
	    double dGPSN1InRad;
	    double dGPSE1InRad;
	    double dGPSN2InRad;
	    double dGPSE2InRad;
	    double wynikSinNS;
	    double wynikConNS;
	    double wynikSinEW;
	    double a;
	    double c;
	    double detGPSN;
	    double detGPSE;
	    double sqrtA;
	    double sqrtOneMinusA;
	    
	    if (GPSN1 != 0 && GPSE1 != 0 && GPSN2 != 0 && GPSE2 != 0) {

	        // Converts microdegrees to radians, e.g. 52000000 becomes 52 degrees, about 0.9076
	        // rad.
	        dGPSN1InRad = D2R * GPSN1 / 1000000;
	        dGPSE1InRad = D2R * GPSE1 / 1000000;
	        dGPSN2InRad = D2R * GPSN2 / 1000000;
	        dGPSE2InRad = D2R * GPSE2 / 1000000;
	        
	        detGPSE = (dGPSE2InRad-dGPSE1InRad);
	        detGPSN = (dGPSN2InRad-dGPSN1InRad);
	        wynikSinNS = Math.pow( Math.sin(     ( detGPSN ) / 2.0 ) , 2.0);
	        wynikConNS = Math.cos(dGPSN1InRad) * Math.cos(dGPSN2InRad);
	        wynikSinEW = Math.pow( Math.sin(     ( detGPSE ) / 2.0 ) , 2.0);
	        // Haversine term: the squared sine of half the latitude difference, plus the cosines
	        // of both latitudes times the squared sine of half the longitude difference.
	        a = wynikSinNS + wynikConNS * wynikSinEW;
	        sqrtA = Math.sqrt(a);
	        sqrtOneMinusA = Math.sqrt(1.0-a);
	        c = 2.0 * Math.atan2( sqrtA , sqrtOneMinusA );
	        
	        // Central angle times a 6,376,500 m radius, truncated; for points one degree of
	        // latitude apart, c is about 0.017453, giving 111289 m.
	        DystansZwr = (int) (6376500.0 * c);
	    }

	    return DystansZwr;
	}

}
