/*
 * Reads the 0x49 reply to an order cancel from indexed DroidMessage fields: the result in 2, the
 * status in 16, the order UID in 17, the changed city and address in 18 and 19, a date in 20, and
 * the Woz_ values in 80 to 84. When the OLE date in field 20 is zero, both date getters return
 * null. Otherwise OPUtils converts it, and getZmTerminRealizacji wraps that calendar's
 * milliseconds in a new Date.
 */
package pl.com.evvevel.xtaxi.droidcustomer.protocol.message;

import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.evvevel.droid.utils.OPUtils;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessage;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessageType;

public class ZamowienieAnulowanie_Wynik_0x49 extends DroidMessage {

	public ZamowienieAnulowanie_Wynik_0x49() {
		super(DroidMessageType.ZamowienieAnulowanie_Wynik_0x49.getType());
	}

	public int getWynikOperacji() {
		return getInt(2);
	}

	public int getStatusZamowienia() {
		return getInt(16);
	}

	public String getUIDZamowienie() {
		return getString(17);
	}

	public String getZmMiasto() {
		return getString(18);
	}

	public String getZmAdres() {
		return getString(19);
	}

	public Date getZmTerminRealizacji() {
		Date date;
		if (getOleDateTime(20) == 0) {
			date = null;
		} else {
			GregorianCalendar greg = OPUtils
					.OleDateTimeToDate(getOleDateTime(20));
			date = new Date(greg.getTimeInMillis());
		}
		return date;
	}

	public GregorianCalendar getZmTerminRealizacjiGregorian() {
		return getOleDateTime(20) == 0 ? null : OPUtils
				.OleDateTimeToDate(getOleDateTime(20));
	}

	public int getWoz_Nr() {
		return getInt(80);
	}

	public String getWoz_Kolor() {
		return getString(81);
	}

	public String getWoz_Marka() {
		return getString(82);
	}

	public int getWoz_iGPSE() {
		return getInt(83);
	}

	public int getWoz_iGPSN() {
		return getInt(84);
	}
}
