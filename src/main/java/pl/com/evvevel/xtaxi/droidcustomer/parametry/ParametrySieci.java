/*
 * Holds network and company settings as one JSON text in db_ini. It is loaded from siec.par at
 * construction and replaced and saved by zapiszParametry. Every getter parses that text again on
 * each call and reads only the first entry of firmy, choosing a phone, name or order mode by
 * matching a GPS position against that company's areas. A separate path, ZapisDoPliku and
 * OdczytZPLiku, writes and reads ver, ip and the firmy list of nested holder objects in its own
 * JSON layout.
 */
package pl.com.evvevel.xtaxi.droidcustomer.parametry;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.evvevel.xtaxi.droidcustomer.AbstractZapisDoPliku;
import pl.com.evvevel.xtaxi.droidcustomer.Utils;

public class ParametrySieci extends AbstractZapisDoPliku {
	
	public ParametrySieci(Context _context) {
		super(_context, "siec.par");
		// Loading here lets the getters be used as soon as the object exists.
		odczytajParametry();
	}

    /**
     * ver, ip and firmy are filled only by OdczytZPLiku and written only by ZapisDoPliku; the
     * getters below never look at them and read db_ini instead.
     */
    int ver = -1;
    String ip;
    private String db_ini;

    public Boolean isEmpty(){
    	return Utils.isEmpty(db_ini);
    }
    
	private void odczytajParametry() {
		db_ini = super.OdczytajZPLiku();
	}
	
	/**
	 * Sets the text in memory before writing it, so the getters see the new settings at once.
	 */
	public void zapiszParametry(String DB_INI) {
		db_ini = DB_INI;
		super.ZapiszDoPliku(db_ini);
	}
	
	/**
	 * Parses id_firma of the first company, so a missing key, an empty firmy or a non-numeric id
	 * throws to the caller.
	 */
	public int getCorporationId() throws Exception {
		return Integer.parseInt(new JSONObject(db_ini).getJSONArray("firmy").getJSONObject(0).getString("id_firma"));
	}
	
	/**
	 * Unlike getCorporationId, a JSON error here yields null instead of throwing.
	 */
	public String getCechy() {
		String cechy = null;
		try {
			cechy = new JSONObject(db_ini).getJSONArray("firmy").getJSONObject(0).getString("cechy"); 
		} catch (JSONException e) {
		}
		return cechy;
	}
	
	public int getFromWhom() throws Exception {
		return Integer.parseInt(new JSONObject(db_ini).getString("od_kogo"));
	}
	
	
	public String getIP() {
		String adres;
		try {
			adres = new JSONObject(db_ini).getString("ip");
			String[] split = adres.split(":");
			if (split.length > 0) adres = split[0];
		} catch (Exception e) {
			adres = "";
		}
		return adres;
	}
	
	public int getIPPort() {
		int wynik;
		try {
			String port = new JSONObject(db_ini).getString("port");
			wynik = Integer.parseInt(port);
		} catch (Exception e1) {
	    	try {
				String ip = new JSONObject(db_ini).getString("ip");
				String[] split = ip.split(":");
				if (split.length > 1) ip = split[1];
	    		wynik = Integer.parseInt(ip);
	    	} catch (Exception e) {
	    		wynik = 0;
	    	}
		}
    	return wynik;
	}
	
	public String getPhoneForLatAndLang(double latitude, double longitude) throws Exception {
		JSONObject area = getAreaJSONObjectForLatAndLang(latitude, longitude);
		return area!=null ? area.getString("telefon") : null; 
	}

	/**
	 * Unlike getPhoneForLatAndLang, this finds an area whenever the first company has one, even if
	 * the point lies outside every radius.
	 */
	public String getNearestPhoneForLatAndLang(double latitude, double longitude) throws Exception {
		JSONObject area = getNearestAreaJSONObjectForLatAndLang(latitude, longitude);
		return area!=null ? area.getString("telefon") : null; 
	}

	public String getNearestNazwaFirmyForLatAndLang(double latitude, double longitude) throws Exception {
		JSONObject area = getNearestAreaJSONObjectForLatAndLang(latitude, longitude);
		return area!=null ? area.getString("nazwa") : null; 
	}

	/**
	 * Measures the distance to the centre of every obszar of every area and keeps the index of the
	 * area that owns the closest one. Because the test is <=, a tie goes to the later area. With
	 * no areas, the final get(0) throws JSONException.
	 */
	private JSONObject getNearestAreaJSONObjectForLatAndLang(double latitude, double longitude) throws Exception {

		JSONObject jsonObject = new JSONObject(db_ini);
		JSONArray firmy = jsonObject.getJSONArray("firmy");
		double najbliszy = Double.MAX_VALUE;
		int najblizszyIdx = 0;
		JSONArray areas = firmy.getJSONObject(0).getJSONArray("firma_obszar");
		for (int i=0; i<areas.length(); i++) {
			JSONArray subareas = ((JSONObject) areas.get(i)).getJSONArray("obszar");
			for (int j=0; j<subareas.length(); j++) {
				JSONObject subarea = (JSONObject) subareas.get(j);
				// gpsn is passed as the latitude and gpse as the longitude, matching the order of
				// the caller's own arguments in distanceBetween.
				double GPSE = subarea.getDouble("gpse");
				double GPSN = subarea.getDouble("gpsn");
				double d = Utils.distanceBetween(GPSN, GPSE, latitude, longitude);
				if (d<=najbliszy) {
					najbliszy = d;
					najblizszyIdx = i;
				}
			}
		}
		
		return (JSONObject) areas.get(najblizszyIdx);
	}
	
	/**
	 * Returns the first area, in array order, that has any obszar whose circle contains the point,
	 * so overlapping areas resolve to the earlier one. Returns null when none matches.
	 */
	private JSONObject getAreaJSONObjectForLatAndLang(double latitude, double longitude) throws Exception {

		JSONObject jsonObject = new JSONObject(db_ini);
		JSONArray firmy = jsonObject.getJSONArray("firmy");
		JSONArray areas = firmy.getJSONObject(0).getJSONArray("firma_obszar");
		for (int i=0; i<areas.length(); i++) {
			JSONObject area = (JSONObject) areas.get(i);
			JSONArray subareas = area.getJSONArray("obszar");
			for (int j=0; j<subareas.length(); j++) {
				JSONObject subarea = (JSONObject) subareas.get(j);
				double GPSE = subarea.getDouble("gpse");
				double GPSN = subarea.getDouble("gpsn");
				// promien is scaled by 1000 before it is compared with distanceBetween's result,
				// e.g. a promien of 2.5 becomes 2500.
				double radius = subarea.getDouble("promien") * 1000.0;
				double dystans = Utils.distanceBetween(GPSN, GPSE, latitude, longitude);
				if (dystans<=radius) {
					return area;
				}
			}
		}
		
		return null;
	}

	public boolean isOnlineOrderModeAvaliableForLatAndLang(double latitude, double longitude) throws Exception {
		JSONObject area = getAreaJSONObjectForLatAndLang(latitude, longitude);
		// Online ordering is available only when the matched area's flaga contains the letter I;
		// no matching area means false.
		return area!=null ? area.getString("flaga").contains("I") : false; 
	}
	

	

	/**
	 * Filled by OdczytZPLiku and serialized by ZapisDoPliku; the getters do not read it.
	 */
	ArrayList<ParametryFirmy> firmy = new ArrayList<ParametryFirmy>();
	
	static public class ParametryFirmy {
		int id_firma;
		String nazwa;
		ArrayList<ObszarFirmy> obszaryFirmy = new ArrayList<ObszarFirmy>(); 
	}
	
	static public class ObszarFirmy {
		String telefon;
		String flaga;
		ObszarGPS obszar = new ObszarGPS();
		CenywObszarzeFirmy cena = new CenywObszarzeFirmy();
	}
	
	static public class ObszarGPS {
		int gpsn; 
		int gpse;
		int promien;
	}
	
	static public class CenywObszarzeFirmy {
		int wejscie;
		int km_dzien;
		int km_dzien_2strefa;
		int km_noc;
		int km_noc_2strefa;
		int postoj_1h;
	}
	
	
	
	
	
    @Override
	protected void ZapisDoPliku() throws JSONException {
		JSONObject siec = new JSONObject();
		siec.put("ver", ver);
		siec.put("ip", ip);
		JSONArray jfirmy = new JSONArray();
		for (int i=0; i<firmy.size(); i++) {
			JSONObject firma = new JSONObject();
			firma.put("id_firma", firmy.get(i).id_firma);
			firma.put("nazwa",firmy.get(i).nazwa);
			JSONArray obszaryFirmy = new JSONArray();
			int j = 0;
			while (j<firmy.get(i).obszaryFirmy.size()) {
				JSONObject obszar = new JSONObject();
				// Prices are written as a positional array in the order wejscie, km_dzien,
				// km_dzien_2strefa, km_noc, km_noc_2strefa, postoj_1h. OdczytZPLiku reads indexes
				// 0 to 5 in that same order, so both methods must change together.
				JSONArray ceny = new JSONArray();
				CenywObszarzeFirmy c = firmy.get(i).obszaryFirmy.get(j).cena;
				ceny.put(c.wejscie);
				ceny.put(c.km_dzien);
				ceny.put(c.km_dzien_2strefa);
				ceny.put(c.km_noc);
				ceny.put(c.km_noc_2strefa);
				ceny.put(c.postoj_1h);
				obszar.put("ceny", ceny);
				obszar.put("telefon", firmy.get(i).obszaryFirmy.get(j).telefon);
				obszar.put("flaga", firmy.get(i).obszaryFirmy.get(j).flaga);
				// gps holds gpse first, then gpsn, then promien; OdczytZPLiku depends on that
				// order.
				JSONArray obszarGPS = new JSONArray();
				ObszarGPS g = firmy.get(i).obszaryFirmy.get(j).obszar;
				obszarGPS.put(g.gpse);
				obszarGPS.put(g.gpsn);
				obszarGPS.put(g.promien);
				obszar.put("gps", obszarGPS); 
				obszaryFirmy.put(obszar);
				j++;
			}
			firma.put("obszary", obszaryFirmy);
			jfirmy.put(firma);
		}
		siec.put("firmy", jfirmy);
		String json = siec.toString();
		super.ZapiszDoPliku(json );
		
	}

	@Override
	protected void OdczytZPLiku() throws JSONException {
		String json = super.OdczytajZPLiku();
		// A missing key or wrong type throws JSONException to the caller, and any fields read
		// before it stay set.
		JSONObject siec = new JSONObject(json);
		ver = siec.getInt("ver");
		ip = siec.getString("ip");
		JSONArray jfirmy = siec.getJSONArray("firmy");
		for (int i=0; i<jfirmy.length(); i++) {
			JSONObject firma = jfirmy.getJSONObject(i);
			// Each company is appended and then addressed as firmy.get(i), which lines up with
			// jfirmy index i only if firmy was empty before the read.
			firmy.add(new ParametryFirmy()); 
			firmy.get(i).id_firma = firma.getInt("id_firma");
			firmy.get(i).nazwa = firma.getString("nazwa");
			JSONArray obszaryFirmy = firma.getJSONArray("obszary");
			int j = 0;
			while (j<obszaryFirmy.length()) {
				JSONObject obszar = obszaryFirmy.getJSONObject(j);
				firmy.get(i).obszaryFirmy.add(new ObszarFirmy());
				JSONArray ceny = obszar.getJSONArray("ceny");
				CenywObszarzeFirmy c = firmy.get(i).obszaryFirmy.get(j).cena;
				c.wejscie = ceny.getInt(0);
				c.km_dzien = ceny.getInt(1);
				c.km_dzien_2strefa = ceny.getInt(2);
				c.km_noc = ceny.getInt(3);
				c.km_noc_2strefa = ceny.getInt(4);
				c.postoj_1h = ceny.getInt(5);
				firmy.get(i).obszaryFirmy.get(j).telefon = obszar.getString("telefon");
				firmy.get(i).obszaryFirmy.get(j).flaga = obszar.getString("flaga");
				JSONArray obszarGPS = obszar.getJSONArray("gps");
				ObszarGPS g = firmy.get(i).obszaryFirmy.get(j).obszar; 
				g.gpse = obszarGPS.getInt(0);
				g.gpsn = obszarGPS.getInt(1);
				g.promien = obszarGPS.getInt(2); 
				j++;
			}
			
		}
		
	}
	
}
