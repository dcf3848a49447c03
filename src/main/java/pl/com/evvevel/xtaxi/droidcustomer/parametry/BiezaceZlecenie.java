/*
 * Holds the customer's current taxi order (address, notes, feature symbols, due time, coordinates,
 * status and assigned car) and saves it as one JSON string through the base class, which receives
 * the name zlecenie.par. The constructor loads the saved data. The main set_zlecenie compares each
 * incoming field with the stored one, updates those that differ and saves only if something
 * changed. The other two set_zlecenie overloads adapt server result objects to it. isZmiana
 * reports whether any change arrived since its last call, and skasujZlecenie blanks the order and
 * saves it.
 */
package pl.com.evvevel.xtaxi.droidcustomer.parametry;

import android.content.Context;

import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.evvevel.droid.utils.OPUtils;
import pl.com.evvevel.xtaxi.droidcustomer.AbstractZapisDoPliku;
import pl.com.evvevel.xtaxi.droidcustomer.Utils;
import pl.com.evvevel.xtaxi.droidcustomer.dto.DroidAdressVO;
import pl.com.evvevel.xtaxi.droidcustomer.dto.OrderDetailsVO;
import pl.com.evvevel.xtaxi.droidcustomer.dto.OrderResultVO;
import pl.com.evvevel.xtaxi.droidcustomer.enums.OrderStatus;

public class BiezaceZlecenie extends AbstractZapisDoPliku {
	/**
	 * Text fields stay null until loaded or set; id starts empty, so the first set_zlecenie may
	 * adopt any id.
	 */
	String miasto, ulica, numerUlicy, uwagi, cechy, id="", kolorWozu,markaWozu;
	GregorianCalendar terminRealizacji;
	/**
	 * gpse and gpsn hold longitude and latitude as degrees times a million, as the result-object
	 * overload fills them.
	 */
	int gpse, gpsn,idZlecenie=0;
	OrderStatus status;
	/**
	 * woz_gpse and woz_gpsn are not saved to the file and are set only by the status-update
	 * overload.
	 */
	int woz_gpse,woz_gpsn,woz=0;
	
	/**
	 * Sticky flag: set_zlecenie ORs each change into it and isZmiana clears it.
	 */
	Boolean czyZmiana=false;

	public BiezaceZlecenie(Context _context) {
		super(_context, "zlecenie.par");
		OdczytZPLiku();
	}

	public Boolean isZmiana(){
		// Reads and clears in one step, so a second call with no update in between returns false.
		Boolean zm=czyZmiana;
		czyZmiana=false;
		return zm;
	}

	public int getIdZlecenie() {
		return idZlecenie;
	}

	public void setIdZlecenie(long l) {
		// The long is narrowed to int, so values outside the int range wrap.
		this.idZlecenie = (int)l;
	}
	
	public String getMiasto() {
		return miasto;
	}

	public String getAdres(){
		// A street number of "0", or one Utils.isEmpty rejects, is left out: "Polna" with "0"
		// gives "Polna", with "5" gives "Polna 5".
		return (Utils.isEmpty(numerUlicy)||numerUlicy.equals("0")?ulica:ulica+" "+numerUlicy);
	}
	
	public String getUlica() {
		return ulica;
	}

	public String getNumerUlicy() {
		return numerUlicy;
	}

	public String getUwagi() {
		return uwagi;
	}
	
	public String getCechy(){
		return cechy;
	}
	
	public String getId(){
		return id;
	}
	
	public int getGpse(){
		return gpse;
	}
	
	public int getGpsn(){
		return gpsn;
	}
	
	public int getWozGpse(){
		return woz_gpse;
	}
	
	public int getWozGpsn(){
		return woz_gpsn;
	}
	
	public OrderStatus getStatus(){
		return status;
	}

	public int getWoz(){
		return woz;
	}
	
	public String getKolorWozu(){
		return kolorWozu;
	}
	
	public String getMarkaWozu(){
		return markaWozu;
	}
	
	// zapis
	public void set_zlecenie(String miasto, String ulica,
			String numerUlicy,GregorianCalendar terminRealizacji, String id,int gpse, int gpsn, 
			String uwagi, String cechy, OrderStatus status,int woz,String kolorWozu,String markaWozu){
		// Updates without an id are ignored. Once an id is stored, only updates for that same id
		// are accepted.
		if(id==null || id.length()==0)
			return;
		if((this.id!=null && this.id.length()!=0) && !this.id.equals(id))
			return;
		Boolean zmiana=false;
		String s;
		// Each text is compared after trimming, with null taken as empty. A stored null is
		// replaced only by a non-empty value.
		s=(miasto==null?"":miasto.trim());
		if((this.miasto==null && (miasto!=null && miasto.length()!=0))
			|| (this.miasto!=null && !this.miasto.equals(s) ))
		{ zmiana=true; this.miasto = s; }
		s=(ulica==null?"":ulica.trim());
		if((this.ulica==null && (ulica!=null && ulica.length()!=0))
			|| (this.ulica!=null && !this.ulica.equals(s)))
		{ zmiana=true; this.ulica = s; }
		s=(numerUlicy==null?"":numerUlicy.trim());
		if((this.numerUlicy==null && (numerUlicy!=null && numerUlicy.length()!=0))
			|| (this.numerUlicy!=null && !this.numerUlicy.equals(s)))
		{ zmiana=true; this.numerUlicy = s; }
		s=(uwagi==null?"":uwagi.trim());
		if((this.uwagi==null && (uwagi!=null && uwagi.length()!=0))
			|| (this.uwagi!=null && !this.uwagi.equals(s)))
		{ zmiana=true; this.uwagi = s; }
		s=(cechy==null?"":cechy.trim());
		if((this.cechy==null && (cechy!=null && cechy.length()!=0))
			|| (this.cechy!=null && !this.cechy.equals(s)))
		{ zmiana=true; this.cechy = s; }
		// A null due time never clears the stored one.
		if(this.terminRealizacji==null && terminRealizacji!=null
			|| terminRealizacji!=null && !this.terminRealizacji.equals(terminRealizacji))
		{ zmiana=true; this.terminRealizacji= terminRealizacji; }
		if(this.id==null || (this.id!=null && !this.id.equals(id)))
		{ zmiana=true; this.id = id; }
		if(this.gpse!=gpse)
		{ zmiana=true; this.gpse = gpse; }
		if(this.gpsn!=gpsn)
		{ zmiana=true; this.gpsn = gpsn; }
		// Statuses are compared by getValue, and a null status leaves the stored one in place.
		if((this.status==null && status!=null)
			|| ((this.status!=null && status!=null) && this.status.getValue()!=status.getValue()))
		{ zmiana=true; this.status = status; }
		if(this.woz!=woz)
		{ zmiana=true; this.woz = woz; }
		s=(kolorWozu==null?"":kolorWozu.trim());
		if((this.kolorWozu==null && (kolorWozu!=null && kolorWozu.length()!=0))
				|| ((kolorWozu!=null && this.kolorWozu!=null) && !this.kolorWozu.equals(s)))
			{ zmiana=true; this.kolorWozu = s; }
		// The car make is compared and stored without trimming.
		s=(markaWozu==null?"":markaWozu);
		if((this.markaWozu==null && (markaWozu!=null && markaWozu.length()!=0))
				|| ((markaWozu!=null && this.markaWozu!=null) && !this.markaWozu.equals(s)))
			{ zmiana=true; this.markaWozu = s; }
		
		// The flag accumulates, so several updates before one isZmiana still report true; the file
		// is written once per call that changed anything.
		czyZmiana=czyZmiana | zmiana;
		if(zmiana) ZapisDoPliku();
	}

	@Override
	protected void ZapisDoPliku() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("miasto", miasto);
			jo.put("ulica", ulica);
			jo.put("numerUlicy", numerUlicy);
			jo.put("uwagi", uwagi);
			jo.put("cechy", cechy);
			// A missing due time is saved as 0; a present one goes through
			// OPUtils.DateToOleDateTime and is read back with OleDateTimeToDate.
			if(terminRealizacji!=null)
				jo.put("terminRealizacji", OPUtils.DateToOleDateTime(terminRealizacji));
			else
				jo.put("terminRealizacji",0);
			jo.put("id", id);
			jo.put("gpse", gpse);
			jo.put("gpsn", gpsn);
			jo.put("status", status.getValue());
			jo.put("woz", woz);
			jo.put("kolorWozu",kolorWozu);
			jo.put("markaWozu",markaWozu);
		} catch (JSONException e) {
			// On a JSON error only a trace is printed; whatever was put so far is still saved
			// below.
			e.printStackTrace();
		}
		super.ZapiszDoPliku(jo.toString());
	}

	// odczyt
	@Override
	protected void OdczytZPLiku() {
		try {
			String json = super.OdczytajZPLiku();

			// Any JSONException, including a missing key, stops the load silently. Fields read
			// before the failing key keep the loaded values, and the rest keep their defaults.
			JSONObject jsonObject = new JSONObject(json);

			miasto = jsonObject.getString("miasto");
			ulica = jsonObject.getString("ulica");
			this.numerUlicy = jsonObject.getString("numerUlicy");
			uwagi = jsonObject.getString("uwagi");
			cechy = jsonObject.getString("cechy");
			terminRealizacji = OPUtils.OleDateTimeToDate(jsonObject.getDouble("terminRealizacji"));
			id = jsonObject.getString("id");
			gpse = jsonObject.getInt("gpse");
			gpsn = jsonObject.getInt("gpsn");
			// Status is saved as its int value and mapped back with OrderStatus.valueOf.
			status=OrderStatus.valueOf(jsonObject.getInt("status"));
			woz=jsonObject.getInt("woz");
			kolorWozu=jsonObject.getString("kolorWozu");
			markaWozu=jsonObject.getString("markaWozu");
		}
		catch (JSONException e) {
		}
	}

	public GregorianCalendar getTerminRealizacji(){
		return terminRealizacji;
	}
	
	/**
	 * Address coordinates are scaled by a million and truncated, with longitude going to gpse and
	 * latitude to gpsn (21.0122 gives 21012200). Car fields are passed as 0 and empty.
	 * orderDetails must be non-null whenever orderResult is.
	 */
	public void set_zlecenie(OrderResultVO orderResult, OrderDetailsVO orderDetails) {
		if (orderResult != null) {
			DroidAdressVO da = orderResult.getSelectedAdress();
			GregorianCalendar tr=TerminRealizacji(orderResult.getOriginalDate(), orderResult.getUpdatedDate());
			set_zlecenie(da.getCity(), da.getStreetName(),
					da.getStreetNumber(), tr,
					orderResult.getId(), (int) (da.getLongitude() * 1000000),
					(int) (da.getLatitude() * 1000000), orderDetails.getComment(),
					orderDetails.get_Cechy(),orderResult.getOrderStatus(),0,"","");
		}
	}

	private GregorianCalendar TerminRealizacji(
			GregorianCalendar originalDate, GregorianCalendar updateDate) {
		// The updated date wins only when it is present and differs by Utils.orderDatesEqual;
		// otherwise the original is kept.
		return (updateDate!=null && !Utils.orderDatesEqual(updateDate,originalDate))?updateDate:originalDate;
	}
	
	/**
	 * The street comes from getStreet with number "0", so getAdres shows only the street. Stored
	 * coordinates are passed back unchanged, and the due time stays unless the update brings a
	 * different date. The taxi position is copied even when set_zlecenie rejects the id.
	 */
	public void set_zlecenie(String id, OrderResultVO stanZamowienia, OrderDetailsVO orderDetails) {
		if(stanZamowienia!=null){
			GregorianCalendar tr=TerminRealizacji(this.terminRealizacji, stanZamowienia.getUpdatedDate());
			set_zlecenie(stanZamowienia.getSelectedAdress().getCity(), stanZamowienia.getSelectedAdress().getStreet(),
				"0", tr,
				id,this.gpse,this.gpsn,orderDetails.getComment(),orderDetails.get_Cechy(),
				stanZamowienia.getOrderStatus(),stanZamowienia.getNrWozu(),stanZamowienia.getKolorWozu(),
				stanZamowienia.getMarkaWozu());
			this.woz_gpse=stanZamowienia.getWozGpsE();
			this.woz_gpsn=stanZamowienia.getWozGpsN();
		}
	}

	public void skasujZlecenie() {
		miasto="";
		ulica="";
		numerUlicy ="";
		uwagi = "";
		cechy= "";
		// The calendar is cleared in place rather than set to null, so ZapisDoPliku takes its
		// non-null branch; gpse, gpsn and the taxi coordinates are not reset.
		if(terminRealizacji!=null) terminRealizacji.clear();
		// An empty id lets the next set_zlecenie accept any new order.
		id= "";
		status=OrderStatus.UNKNOWN;
		woz=0;
		kolorWozu="";
		markaWozu="";
		czyZmiana=false;
	
		ZapisDoPliku();
	}
}
