/*
 * Keeps the address history as an in-memory list of FavoriteAdress entries, loaded from and saved
 * to the file adresy.tdb as JSON. The constructor loads the file straight away. Each add call
 * either raises the trip count of a matching address or appends a new one, then rewrites the whole
 * file. The file holds an array of eleven-element arrays, with coordinates stored as integer
 * millionths of a degree.
 */
package pl.com.evvevel.xtaxi.droidcustomer.archiwa;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pl.com.evvevel.xtaxi.droidcustomer.Utils;

public class ArchiwumAdresowLista extends AbstractListaArchiwum {

	private ArrayList<FavoriteAdress> _lista = new ArrayList<FavoriteAdress>();
	
	public ArchiwumAdresowLista(Context applicationContext) {
		super(applicationContext, "adresy.tdb");
		
		OdczytZPLiku();
	}
	
	public ArrayList<FavoriteAdress> get_Lista() { return _lista; }
	
	@Override
	protected void OdczytZPLiku() {
		try {
			// Any exception while reading or parsing is swallowed: the entries added before it
			// stay in the list and the trim is skipped.
			String json = super.OdczytajZPLiku();
			
			JSONArray jAdresy = new JSONArray(json);
			if(jAdresy != null) {
				for(int i = 0; i < jAdresy.length(); i++) {
					JSONArray jAdres = jAdresy.getJSONArray(i);
					// Index 10 holds the GPS accuracy; when it is missing or not an integer, the
					// value stays 1.
					int dokladnoscGPS = 1;
					try {
						dokladnoscGPS = Integer.parseInt(jAdres.getString(10));
					}
					catch(Exception ex) {}
					
					// Element 1 holds the number and letter joined, split again by the two Utils
					// helpers. Loading goes through add, so duplicate addresses in the file merge,
					// and each entry rewrites the file.
					add(jAdres.getString(0),Utils.getLiczbaWiodacaPrzedLitera(jAdres.getString(1)), Utils.getLiteraZaLiczbaWiodaca(jAdres.getString(1)), jAdres.getString(2), jAdres.getString(3), Integer.parseInt(jAdres.getString(4)), Integer.parseInt(jAdres.getString(5)), Integer.parseInt(jAdres.getString(6)), Integer.parseInt(jAdres.getString(7)), dokladnoscGPS, jAdres.getString(8), jAdres.getString(9));
				}
			}
			obetnijOgonListy(_lista);
		}
		catch (JSONException ex) {}
		catch (Exception ex) {}
	}

	@Override
	protected void ZapisDoPliku() {
		try {
			JSONArray jAdresy = new JSONArray();
			for(int i = 0; i < _lista.size(); i++) {
				JSONArray jAdres = new JSONArray();
				FavoriteAdress fa = _lista.get(i);
				jAdres.put(fa.getStreetName());
				// The number and letter are stored joined, e.g. "12" and "a" give "12a".
				jAdres.put(fa.getStreetNumber() + fa.getStreetNumberLitera());
				jAdres.put(fa.getCity());
				jAdres.put(fa.getName());
				jAdres.put(fa.getLiczbaKursow());
				jAdres.put(fa.getMark());
				// Converts degrees to integer millionths, truncating: 21.0122287 becomes 21012228.
				jAdres.put((int)(fa.getLongitude() * 1000000.0));
				jAdres.put((int)(fa.getLatitude() * 1000000.0));
				jAdres.put(fa.getUwagi());
				jAdres.put(fa.getCechy());
				jAdres.put(fa.getDokladnoscGPS());
				
				jAdresy.put(jAdres);
			}
						
			super.ZapiszDoPliku(jAdresy.toString());
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void add(FavoriteAdress iAdres) {
		for(int i = 0; i < _lista.size(); i++) {
			FavoriteAdress adres = _lista.get(i);
			if(adres.getStreet().equalsIgnoreCase(iAdres.getStreet()) && adres.getStreetNumberZLitera().equalsIgnoreCase(iAdres.getStreetNumberZLitera()) && adres.getCity().equalsIgnoreCase(iAdres.getCity())) {
				adres.setLiczbaKursow(adres.getLiczbaKursow() + 1);
				// When the raised count is higher than that of the entry above, the new object
				// takes the slot above, carrying the count, and the former upper entry moves down
				// one.
				if(i > 0 && adres.getLiczbaKursow() > _lista.get(i-1).getLiczbaKursow()) {
					iAdres.setLiczbaKursow(adres.getLiczbaKursow());
					_lista.remove(i);
					_lista.add(i - 1, iAdres);
				}
				ZapisDoPliku();
				return;
			}
		}
		
		// With more than 20 entries, the last one is dropped before the new one is appended.
		if(_lista.size() > 20) _lista.remove(_lista.size()-1);
		_lista.add(iAdres);
		
		ZapisDoPliku();
	}
	
	public void add(String streetName, String streetNumber, String streetNumberLitera, String city, String name, int mark, double longitude, double latitude, int dokladnoscGPS, String uwagi, String cechy) {
		add(new FavoriteAdress(streetName, streetNumber, streetNumberLitera, city, name, mark, (int)(longitude*1000000.0), (int)(latitude*1000000.0), dokladnoscGPS, uwagi, cechy));
	}

	public void add(String streetName, String streetNumber, String streetNumberLitera, String city, String name, int liczbaKursow, int mark, int longitude, int latitude, int dokladnoscGPS, String uwagi, String cechy) {
		add(new FavoriteAdress(streetName, streetNumber, streetNumberLitera, city, name, liczbaKursow, mark, longitude, latitude, dokladnoscGPS, uwagi, cechy));
	}
}
