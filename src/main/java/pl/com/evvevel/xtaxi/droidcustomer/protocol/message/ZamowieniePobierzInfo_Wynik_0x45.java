package pl.com.evvevel.xtaxi.droidcustomer.protocol.message;

import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.evvevel.droid.utils.OPUtils;
import pl.com.evvevel.xtaxi.droidcustomer.enums.OrderStatus;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessage;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessageType;

/**
 * Order info result, message type 0x45.
 */
public class ZamowieniePobierzInfo_Wynik_0x45 extends DroidMessage {

	public ZamowieniePobierzInfo_Wynik_0x45() {
		super(DroidMessageType.ZamowieniePobierzInfo_Wynik_0x45.getType());
	}

	public int getWynikOperacji() {
		return getInt(2);
	}

	/**
	 * Stan zamówienia.
	 * 
	 * @return 0 - zamówienie zapytanie zostało przyjęte przez dyspozycję,
	 *         1 - wybrana taksówka została przydzielona do obsługi zamówienia,
	 *         2 - zlecenie w trakcie realizacji (klient został przyjęty),
	 *         3 - zlecenie anulowane,
	 *         4 - zlecenie zostało zrealizowane
	 */
	public OrderStatus getStatusZamowienia() {
		return OrderStatus.valueOf(getInt(16));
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

	/**
	 * Uaktualniony czas przyjazdu taksówki po analizie systemu automatycznej
	 * dyspozycji.
	 * 
	 * @return java.util.Date
	 */
	public Date getZmTerminRealizacji() {
		Date date;
		// Zero in field 20 means no updated time and gives null; any other value is converted and
		// copied into a Date by its milliseconds.
		if (getOleDateTime(20) == 0) {
			date = null;
		} else {
			GregorianCalendar greg = OPUtils
					.OleDateTimeToDate(getOleDateTime(20));
			date = new Date(greg.getTimeInMillis());
		}
		return date;
	}

	/**
	 * Uaktualniony czas przyjazdu taksówki po analizie systemu automatycznej
	 * dyspozycji.
	 * 
	 * @return java.util.GregorianCalendar
	 */
	public GregorianCalendar getZmTerminRealizacjiGregorian() {
		return getOleDateTime(20) == 0 ? null : OPUtils
				.OleDateTimeToDate(getOleDateTime(20));
	}

	/**
	 * Numer taksówki zaplanowanej do obsługi zamówienia.
	 * 
	 * Widoczny tylko wtedy, gdy stan zamówienia == 1. W przypadku błędu wartość
	 * -1.
	 * 
	 * @return int
	 */
	public int getWoz_Nr() {
		return getInt(80);
	}

	/**
	 * Kolor taksówki zaplanowanej do realizacji zamówienia.
	 * 
	 * Widoczny tylko wtedy, gdy stan zamówienia == 1. W przypadku błędu wartość
	 * "".
	 * 
	 * @return String
	 */
	public String getWoz_Kolor() {
		return getString(81);
	}

	/**
	 * Marka taksówki zaplanowanej do realizacji zamówienia.
	 * 
	 * Widoczny tylko wtedy, gdy stan zamówienia == 1. W przypadku błędu wartość
	 * "".
	 * 
	 * @return String
	 */
	public String getWoz_Marka() {
		return getString(82);
	}

	/**
	 * Współrzędna Easting lokalizacji taksówki zaplanowanej do obsługi
	 * zamówienia.
	 * 
	 * Widoczny tylko wtedy, gdy stan zamówienia == 1. W przypadku błędu wartość
	 * -1.
	 * 
	 * @return int
	 */
	public int getWoz_iGPSE() {
		// The raw field is divided by 10 with integer division, so 1234567 gives 123456; the -1
		// error value becomes 0, not -1.
		return getInt(83) / 10;
	}

	/**
	 * Współrzędna Northing lokalizacji taksówki zaplanowanej do obsługi
	 * zamówienia.
	 * 
	 * Widoczny tylko wtedy, gdy stan zamówienia == 1. W przypadku błędu wartość
	 * -1.
	 * 
	 * @return int
	 */
	public int getWoz_iGPSN() {
		// Same division by 10 as the easting, so the -1 error value also reads back as 0.
		return getInt(84) / 10;
	}
}
