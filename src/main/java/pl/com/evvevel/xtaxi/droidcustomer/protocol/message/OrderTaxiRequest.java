package pl.com.evvevel.xtaxi.droidcustomer.protocol.message;

import java.util.GregorianCalendar;

import pl.com.evvevel.droid.utils.OPUtils;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessage;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessageType;

/**
 * Order placing request. It shares type code 0x42 with CheckOrderResponse, and doCreateMessage
 * builds a CheckOrderResponse for that code.
 */
public class OrderTaxiRequest extends DroidMessage {

	/**
	 * Value meaning "now", matching the 0 that setDateTime writes for a null date.
	 */
	public static final int TIME_IMMEDIATELY = 0;

	public OrderTaxiRequest() {
		super(DroidMessageType.ORDER_TAXI_REQUEST.getType());
	}

	// int iDbVersion; // Wersja bazy danych gdy wybierany adres==0
	public int getDbVersion() {
		return getInt(0x10);
	}

	public void setDbVersion(int dbVersion) {
		setInt(0x10, dbVersion);
	}

	// int iIdxOdAdres; // Id adresu gdzie ma podstawiony samochód
	public int getFromAdressId() {
		return getInt(0x11);
	}

	public void setFromAdressId(int fromAdressId) {
		setInt(0x11, fromAdressId);
	}

	// int iIdxDoAdres; // Id adresu dokąd ma pojaechać
	public int getToAdressId() {
		return getInt(0x12);
	}

	public void setToAdressId(int toAdressId) {
		setInt(0x12, toAdressId);
	}

	// int iIdxZamowienie; //
	public int getOrderId() {
		return getInt(0x13);
	}

	public void setOrderId(int orderId) {
		setInt(0x13, orderId);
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

	// int iGPSE;
	public int getIGPSE() {
		return getInt(0x22);
	}

	public void setIGPSE(int iGPSE) {
		setInt(0x22, iGPSE);
	}

	// int iGPSN;
	public int getIGPSN() {
		return getInt(0x23);
	}

	public void setIGPSN(int iGPSN) {
		setInt(0x23, iGPSN);
	}

	// czy iGPSE i iGPSN nadesłane
	public void setGpsTyp(int iGpsTyp) {
		setInt(0x28, iGpsTyp);
	}

	public int getGpsTyp() {
		return getInt(0x28);
	}

	public void setDo_GpsTyp(int iGpsTyp) {
		setInt(0x29, iGpsTyp);
	}

	public int getDo_GpsTyp() {
		return getInt(0x29);
	}

	public GregorianCalendar getDateTime() {

		// Returns the calendar from the conversion with no GMT handling, unlike CheckOrderRequest.
		return getFloat(0x30) == 0 ? null : OPUtils.OleDateTimeToDate(getFloat(0x30));

	}

	// Data realizacji: gdy niewypełnione, 0 to natychmiast
	public void setDateTime(GregorianCalendar datetime) {
		if (datetime == null) {
			setFloat(0x30, 0);
		} else {
			setFloat(0x30, OPUtils.DateToOleDateTime(datetime));
		}
	}

	// ----- Client Data to Message
	// string sPhoneNumber; // Numer telefonu klienta (klienta szukamy po
	// tym numerze)
	public String getPhoneNumber() {
		return getString(0x31);
	}

	public void setPhoneNumber(String phoneNumber) {
		setString(0x31, phoneNumber);
	}

	// string sUserName; // Imię i nazwisko klienta
	public String getUserName() {
		return getString(0x33);
	}

	public void setUserName(String userName) {
		setString(0x33, userName);
	}

	// string sComment; // Uwagi ogólne
	public String getComment() {
		return getString(0x34);
	}

	public void setComment(String comment) {
		setString(0x34, comment);
	}

	// string sComment1; // Uwagi do adresu
	public String getComment1() {
		return getString(0x35);
	}

	public void setComment1(String comment1) {
		setString(0x35, comment1);
	}

	// int iCorporationIds; // Ustawia korporacje uczestniczące w zamówieniu:
	public int getCorporationId() {
		return getInt(0x40);
	}

	public void setCorporationId(int corporationId) {
		setInt(0x40, corporationId);
	}

	public String getCechy() {
		return getString(0x41);
	}

	public void setCechy(String cechy) {
		setString(0x41, cechy);
	}

	@Override
	public String toString() {
		// Phone number and name go into this text, and RecvAckMessage logs the original request.
		return "OrderTaxiRequest [getDbVersion()=" + getDbVersion() + ", getFromAdressId()=" + getFromAdressId()
				+ ", getToAdressId()=" + getToAdressId() + ", getOrderId()=" + getOrderId() + ", getCity()=" + getCity()
				+ ", getAdress()=" + getAdress() + ", getIGPSE()=" + getIGPSE() + ", getIGPSN()=" + getIGPSN()
				+ ", getDateTime()=" + getDateTime() + ", getPhoneNumber()=" + getPhoneNumber() + ", getUserName()="
				+ getUserName() + ", getComment()=" + getComment() + ", getComment1()=" + getComment1()
				+ ", getCorporation()=" + getCorporationId() + "]";
	}

}
