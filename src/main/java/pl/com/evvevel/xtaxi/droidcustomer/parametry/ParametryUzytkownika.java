/*
 * Keeps the user's phone number and name. They are loaded from uzytkownik.par at construction and
 * rewritten to that file as a JSON object whenever a setter changes a value.
 */
package pl.com.evvevel.xtaxi.droidcustomer.parametry;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.evvevel.xtaxi.droidcustomer.AbstractZapisDoPliku;

public class ParametryUzytkownika extends AbstractZapisDoPliku {

	public ParametryUzytkownika(Context _context) {
		super(_context, "uzytkownik.par");
		OdczytZPLiku();
	}

	String nr_telefonu;
	String nazwa;
	
	public String getNazwa() { return nazwa;}
	
	/**
	 * Writes the file only when no name is stored yet or the new one differs.
	 */
	public void setNazwa(String nazwa) {
		if ((this.nazwa == null) || (!this.nazwa.contentEquals(nazwa))) {
			this.nazwa = nazwa;
			ZapisDoPliku();
		}
	}
	
	public String get_nr_telefonu() {
		return nr_telefonu;
	}

	public void set_nr_telefonu(String iNrTelefonu) {
		if ((nr_telefonu == null) || (!nr_telefonu.contentEquals(iNrTelefonu))) {
			nr_telefonu = iNrTelefonu;
			ZapisDoPliku();
		}
	}

	/**
	 * Sets both values and saves once if either differs or either was unset; the result tells
	 * whether a write happened.
	 */
	public boolean set_nr_telefonu_nazwa(String iNrTelefonu, String nazwa) {
		boolean zmieniono = false;
		if ((nr_telefonu == null) || (this.nazwa == null) || (!nr_telefonu.contentEquals(iNrTelefonu)) || (!this.nazwa.contentEquals(nazwa))) {
			this.nazwa= nazwa;
			nr_telefonu = iNrTelefonu;
			ZapisDoPliku();
			zmieniono = true;
		}
		return zmieniono;
	}

	@Override
	protected void ZapisDoPliku() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("nr_telefonu", nr_telefonu);
			jo.put("nazwa", nazwa);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.ZapiszDoPliku(jo.toString());
	}

	@Override
	protected void OdczytZPLiku() {
		try {
			String json = super.OdczytajZPLiku();
			JSONObject jsonObject = new JSONObject(json);
			// A missing nr_telefonu becomes null. A missing nazwa throws and is swallowed after
			// the phone number has already been set.
			nr_telefonu = jsonObject.optString("nr_telefonu", null);
			nazwa = jsonObject.getString("nazwa");
		} catch (JSONException e) {
		}
	}

}
