/*
 * A typed view of a CheckOrderRequest message: each accessor reads or writes one keyed field of
 * the underlying DroidMessage, so the key numbers must match the server. Keys 0x10, 0x20 to 0x23,
 * 0x30 and 0x41 carry the same fields as in OrderTaxiRequest. In OrderTaxiRequest, however, 0x40
 * is a single int, while here it is a byte struct holding a list. Replies come back as
 * CheckOrderResponse through RecvAckMessage.
 */
package pl.com.evvevel.xtaxi.droidcustomer.protocol.message;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import pl.com.evvevel.droid.utils.OPUtils;
import pl.com.evvevel.xtaxi.droidcustomer.Utils;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessage;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessageType;

public class CheckOrderRequest extends DroidMessage {
	public CheckOrderRequest() {
		super(DroidMessageType.CHECK_ORDER_REQUEST.getType());
	}

	public int getDbVersion() {
		return getInt(0x10);
	}

	public void setDbVersion(int dbVersion) {
		setInt(0x10, dbVersion);
	}

	// string sAd_Miasto; // Nazwa miasta gdzie jest adres
	public String getCity() {
		return getString(0x20);
	}

	public void setCity(String city) {
		setString(0x20, city);
	}

	// string sAdresAd; // Nazwa adresu
	public String getAdress() {
		return getString(0x21);
	}

	public void setAdress(String adress) {
		setString(0x21, adress);
	}

	// int iGPSE; // Współrzędna E
	public int getIGPSE() {
		return getInt(0x22);
	}

	public void setIGPSE(int iGPSE) {
		setInt(0x22, iGPSE);
	}

	// int iGPSN; // Wpółrzędna N
	public int getIGPSN() {
		return getInt(0x23);
	}

	public void setIGPSN(int iGPSN) {
		setInt(0x23, iGPSN);
	}

	/**
	 * A stored 0 is read as "no date" and gives null. Any other value is turned into a calendar by
	 * OPUtils, then into a Date with the same millisecond instant.
	 */
	public Date getDateTime() {

		return getFloat(0x30) == 0 ? null
				: new Date(OPUtils.OleDateTimeToDate(getFloat(0x30)).getTimeInMillis());

	}

	/**
	 * Null is written as 0, so a null date comes back as null from getDateTime.
	 */
	public void setDateTime(Date datetime) {
		if (datetime == null) {
			setFloat(0x30, 0);
		} else {
			// The calendar is built in the GMT zone, so OPUtils gets the instant with GMT rather
			// than the device's time zone.
			GregorianCalendar greg = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			greg.setTime(datetime);
			setFloat(0x30, OPUtils.DateToOleDateTime(greg));
		}
	}

	// Ustawia korporacje uczestniczące w zamówieniu:
	// TBufferByteList; // jeśli rozmiar bufora =0 to brak korporacji
	public List<Integer> getCorporationIds() {
		// The struct bytes are unpacked into integers by Utils, which is the reverse of
		// setCorporationIds.
		return Utils.byteArrayToIntegerList(getStruct(0x40));
	}

	// TBufferByteList; // jeśli rozmiar bufora =0 to brak korporacji
	public void setCorporationIds(List<Integer> corporationIds) {
		// The ids are packed with Utils.integerListToByteArray before being stored as a raw struct
		// at 0x40.
		setStruct(0x40, Utils.integerListToByteArray(corporationIds));
	}

	public String getCechy() {
		return getString(0x41);
	}

	public void setCechy(String cechy) {
		setString(0x41, cechy);
	}

	@Override
	public String toString() {
		return "CheckOrderRequest [getDbVersion()=" + getDbVersion() + ", getCity()=" + getCity() + ", getAdress()="
				+ getAdress() + ", getIGPSE()=" + getIGPSE() + ", getIGPSN()=" + getIGPSN() + ", getDateTime()="
				+ getDateTime() + ", getCorporationIds()=" + getCorporationIds() + "]";
	}

}
