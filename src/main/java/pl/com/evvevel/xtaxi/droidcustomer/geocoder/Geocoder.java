/*
 * Contract for turning coordinates into addresses and address text into coordinates, each capped
 * at maxResults entries and reporting network or JSON parsing failures as checked exceptions.
 */
package pl.com.evvevel.xtaxi.droidcustomer.geocoder;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import pl.com.evvevel.xtaxi.droidcustomer.dto.DroidAdressVO;

public interface Geocoder {

	public abstract List<DroidAdressVO> getFromLocation(double locLatitude, double locLongitude, int maxResults) throws IOException, JSONException;

	public abstract List<DroidAdressVO> getFromLocationName(String adres, int maxResults) throws IOException, JSONException;

}
