package pl.com.evvevel.xtaxi.droidcustomer.protocol.message;

import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.evvevel.droid.utils.OPUtils;
import pl.com.evvevel.xtaxi.droidcustomer.enums.OrderStatus;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessage;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessageType;

/**
 * Order status pushed by the server, type 0x46.
 */
public class OrderInfoUpdate extends DroidMessage {

	public OrderInfoUpdate() {
		super(DroidMessageType.ORDER_INFO_UPDATE.getType());
	}

	// int iStatusZamowienia; // wartości patrz TZmStatus
	public OrderStatus getStatusZamowienia() {
		// The raw int goes through OrderStatus.valueOf; what happens with an unknown code depends
		// on that method.
		return OrderStatus.valueOf(getInt(0x10));
	}

	// string sUIDZamowienie; // Identyfikator zamówienia
	public String getUIDZamowienie() {
		return getString(0x11);
	}

	// string sZmMiasto; // Miasto gdzie będzie zamówienie:
	public String getZmMiasto() {
		return getString(0x12);
	}

	// string sZmAdres; // Adres gdzie będzie zamówienie:
	public String getZmAdres() {
		return getString(0x13);
	}

	// TDateTime dZmTerminRealizacji; //
	public Date getZmTerminRealizacji() {
		// A stored 0 means no time is set and returns null. No GMT calendar is used on this side,
		// unlike CheckOrderRequest.setDateTime.
		return getFloat(0x14) == 0 ? null
				: new Date(getZmTerminRealizacjiGregorian().getTimeInMillis());
	}

	public GregorianCalendar getZmTerminRealizacjiGregorian() {
		return getFloat(0x14) == 0 ? null : OPUtils.OleDateTimeToDate(getFloat(0x14));
	}

	// // ----- Dane przy <= ksZsStartZamow;
	// int iWoz_Nr; // Numer samochodu
	// string sWoz_Marka; // marka auta
	// string sWoz_Kolor; // kolor
	// int iWoz_iGPSE; // wspólrzędne
	// int iWoz_iGPSN; //
	public int getWoz_Nr() {
		return getInt(0x50);
	}

	/**
	 * Colour sits under key 0x51 and make under 0x52; the order differs from the list in the
	 * comment above.
	 */
	public String getWoz_Kolor() {
		return getString(0x51);
	}

	public String getWoz_Marka() {
		return getString(0x52);
	}

	public int getWoz_iGPSE() {
		return getInt(0x53);
	}

	public int getWoz_iGPSN() {
		return getInt(0x54);
	}

	@Override
	public String toString() {
		// Only the status and time are printed, so vehicle data and address stay out of the logs.
		return "OrderInfoUpdate [getOrderStatus()=" + getStatusZamowienia() + ", getUpdatedDateTime()="
				+ getZmTerminRealizacji() + "]";
	}

}
