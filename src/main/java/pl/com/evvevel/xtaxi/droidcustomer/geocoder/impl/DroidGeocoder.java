/*
 * Queries the Google Geocoding JSON API for reverse lookups (coordinates to address) and forward
 * lookups (text to address), and converts the results into DroidAdressVO objects. Both public
 * methods build a request URL and pass it to getFromGoogle. getFromGoogle calls doRequest and
 * reads each result's address_components through elementAdresu. doRequest runs the HTTP call on
 * one shared single-thread executor while the caller blocks on the future, so requests from any
 * caller run one at a time. Only results that have both a street and a city reach the returned
 * list.
 */
package pl.com.evvevel.xtaxi.droidcustomer.geocoder.impl;

import android.util.Log;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.evvevel.xtaxi.droidcustomer.Utils;
import pl.com.evvevel.xtaxi.droidcustomer.dto.DroidAdressVO;
import pl.com.evvevel.xtaxi.droidcustomer.geocoder.Geocoder;

/**
 * Implementacja Geocodera opartego o API Google
 * Klasa działa jako singleton  
 */
@EBean(scope = Scope.Singleton)
public class DroidGeocoder implements Geocoder{
	/**
	 * URL do API Google 
	 */
	private final static String GOOGLE_GEOCODER_JSON_URL="https://maps.google.com/maps/api/geocode/json";
	
	private final static String LOGGER_TAG = DroidGeocoder.class.getCanonicalName();
	
	/**
	 * Captured once when the instance is created; its language code is sent as the language
	 * parameter of every request.
	 */
	private Locale locale = Locale.getDefault();
	
	/**
	 * A single worker thread, so requests queued from different callers run strictly one after
	 * another.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	
	/**
	 * Zwraca kolejne adresy oparte na zadanej lokalizacji.
	 * @param locLatitude szerokość geograficzna zadanej lokalizacji
	 * @param locLongitude długość geograficzna zadanej lokalizacji
	 * @param maxLocations maksymalna liczba przetwarzanych wyników
	 */
	@Override
	public List<DroidAdressVO> getFromLocation(double locLatitude,	double locLongitude, int maxLocations) throws IOException,JSONException {
		// Ensures the query uses a dot as decimal separator, e.g. 52.2297 and 21.0122 become
		// latlng=52.2297,21.0122.
		String lt = Double.toString(locLatitude).replace(',', '.');
		String ln = Double.toString(locLongitude).replace(',', '.');
		String latlng = String.format("%s,%s", lt, ln);
		String request=GOOGLE_GEOCODER_JSON_URL+"?latlng="+latlng+"&language="+locale.getLanguage()+"&sensor=false";
		Log.d(this.getClass().getCanonicalName(), request);
		return getFromGoogle(request,maxLocations);
	}
	
	/**
	 * Zwraca adres na podstawie nazwy miejscowości, ulicy i numeru domu (wyszukiwanie typu forward)
	 * @param maxLocations maksymalna liczba przetwarzanych wyników
	 */
	@Override
	public List<DroidAdressVO> getFromLocationName(String locationName,	int maxLocations) throws IOException,JSONException {
		// Encodes spaces and special characters for the query string, e.g. "Main St 5" becomes
		// "Main+St+5".
		String replaced = URLEncoder.encode(locationName, "UTF-8");
		String request=GOOGLE_GEOCODER_JSON_URL+"?address="+replaced+"&language="+locale.getLanguage()+"&sensor=false";
		Log.d(this.getClass().getCanonicalName(),request);
		return getFromGoogle(request, maxLocations);
	}
	
	/**
	 * Wykonuje zapytanie do serwera google i przetwarza zwrócone jsony  
	 */
	private List<DroidAdressVO> getFromGoogle(String request, int maxLocations) throws IOException, JSONException{
		List<DroidAdressVO> adresses= new ArrayList<DroidAdressVO>();
		
		try {
			JSONObject jsonObject=doRequest(request);
			
			// streetName, numer and city are reset after each result; poiType is read only by the
			// early-exit test inside the component loop.
			String streetName=null;
			String numer=null;
			String city=null;
			String poiType = null;
			Double latitude=0.0;
			Double longitude=0.0;

			JSONArray jga = (JSONArray)jsonObject.get("results");
			
			// Caps processing at maxLocations, e.g. 3 with 5 results handles the first 3; 0 or a
			// negative value handles none and returns an empty list.
			for ( int i=0; i < Math.min(maxLocations, jga.length()); i++){
				
				JSONArray ac=jga.getJSONObject(i).getJSONArray("address_components");
				for (int j=0; j<ac.length(); j++) {
					JSONObject jo=ac.getJSONObject(j);					
					// Each part is taken from the first component whose types list contains the
					// wanted type; later matches are ignored.
					if(streetName==null) streetName=elementAdresu(jo,"route");
					if(numer==null) numer=elementAdresu(jo,"street_number");
					if(city==null) city=elementAdresu(jo,"locality");
					if(poiType==null) poiType=elementAdresu(jo,"establishment");
					// Stops scanning components once all four parts have been found.
					if(streetName!=null&&numer!=null&&city!=null&&poiType!=null) break;
				}
				
				latitude=jga.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
				longitude=jga.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
				
				//tylko wyniki z ulicą i miejscowością
				if(streetName!=null&&city!=null) {
					DroidAdressVO adress= new DroidAdressVO();
					adress.setLatitude(latitude);
					adress.setLongitude(longitude);
					adress.setStreetName(streetName);
					// numer may still be null here when the result had no street_number component.
					adress.setStreetNumber(Utils.getLiczbaWiodacaPrzedLitera(numer));
					adress.setStreetNumberLitera(Utils.getLiteraZaLiczbaWiodaca(numer));
					adress.setCity(city);
					adresses.add(adress);
				} 
				// Clears the parts so the next result is searched from scratch instead of reusing
				// this result's values.
				streetName=null;
				numer=null;
				city=null;
			}

		} catch (Exception ex) {
			// IOException and JSONException are rethrown as new instances carrying only the
			// message, without the original cause. Any other exception is only logged, and the
			// addresses collected so far are returned.
			Log.e(LOGGER_TAG, "Error in getFromLocation");
			Log.e(LOGGER_TAG, ex.getMessage(),ex);
			
			if(ex instanceof IOException){
				throw new IOException(ex.getMessage());
			} else if (ex instanceof JSONException){
				throw new JSONException(ex.getMessage());
			}
			
		} 
		return adresses;
	}
	
	/*
	 * pobieranie pojedynczych elementów adresu (ulica, numer, miejscowość)
	 */
	private String elementAdresu(JSONObject obiektElementu, String element){

		// Stays null when no type matches, so callers treat null as "part not present".
		String nazwaElementu=null;

		try {
			JSONArray tac=obiektElementu.getJSONArray("types");

			for(int k=0; k<tac.length(); k++){
				// Needs an exact match with the type string, e.g. "route".
				if (tac.getString(k).contentEquals(element)){

					nazwaElementu=obiektElementu.getString("long_name");
					break;
				} 
			}
		} catch (JSONException e) {
			// A missing "types" or "long_name" key is printed and treated the same as no match.
			e.printStackTrace();
		} 
		return nazwaElementu;
	}

	/**
	 * Wykonuje zapytanie http w jednowątkowym serwisie i blokuje wątek do momentu otrzymania odpowiedzi.
	 * Jednowątkowa kolejka szereguje kolejne zapytania do geocodera.
	 */
	private JSONObject doRequest(final String request) throws IOException, JSONException{
		
		// Runs on the executor thread: sends an HTTP POST, reads the body as UTF-8 and parses it
		// as a JSON object.
		FutureTask<JSONObject> f = new FutureTask<JSONObject>(new Callable<JSONObject>(){

				@Override
				public JSONObject call() throws Exception {
                    HttpPost httppost = new HttpPost(request);
					HttpClient client = new DefaultHttpClient();
				    String jsonText="";
				    
					try {
						HttpResponse response=client.execute(httppost);
						jsonText = EntityUtils.toString(response.getEntity(), "UTF-8");

					} catch (ClientProtocolException ex) {
						Log.e(LOGGER_TAG, "Error in doRequest");
						Log.e(LOGGER_TAG, ex.getMessage(),ex);
					}
					return new JSONObject(jsonText); 
				}
			}		
		);
		
		// Queues the task; f.get() below blocks the caller until this task and any earlier queued
		// ones have finished.
		executorService.execute(f);
		JSONObject object=null;
		try {
			object = f.get();
		} catch (Exception e) {
			Log.e(LOGGER_TAG, "Error in get");
			// Any failure of the task or of the wait ends here, and parsing an empty string throws
			// JSONException. doRequest therefore returns a parsed object or throws; network
			// IOExceptions surface from it as JSONException.
			object = new JSONObject("");
		} 
		return object;
	}
}
