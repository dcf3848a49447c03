package pl.com.evvevel.xtaxi.droidcustomer.protocol.message;

import java.util.GregorianCalendar;

import pl.com.evvevel.droid.utils.OPUtils;
import pl.com.evvevel.xtaxi.droidcustomer.enums.OrderStatus;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessage;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessageType;

/**
 * Response to an order request, message type 0x43; each getter reads one numbered field of the
 * message.
 */
public class OrderTaxiResponse extends DroidMessage {

	public OrderTaxiResponse() {
		super(DroidMessageType.ORDER_TAXI_RESPONSE.getType());
	}
	
	public int getResult() {
		return getInt(2);
	}
	
	/**
	 * Stan zamówienia.
	 * @return
	 */
	public OrderStatus getOrderStatus() {
		return OrderStatus.valueOf(getInt(16));
	}

	/**
	 * Id aktualnie obsługiwanego zamówienia.
	 * @return
	 */
	public String getOrderId() {
		return getString(17);
	}
	/**
	 * Uaktualniony adres miejscowości po analizie systemu automatycznej dyspozycji.
	 * @return
	 */
	public String getUpdatedCity() {
		return getString(18);
	}
	/**
	 * Uaktualniony adres ulicy/budynku po analizie systemu automatycznej dyspozycji.
	 * @return
	 */
	public String getUpdatedAdress() {
		return getString(19);
	}
	/**
	 * Uaktualniony czas przyjazdu taksówki po analizie systemu automatycznej dyspozycji.
	 * @return
	 */
	public GregorianCalendar getUpdatedDateTime() {
		// A raw value of 0 means no updated time was sent and yields null; otherwise the value is
		// converted to a calendar.
		return getOleDateTime(20)==0?null:OPUtils.OleDateTimeToDate(getOleDateTime(20));
	}
	
	/**
	 * true wtedy i tylko wtedy gdy faktycznie zostanie wysłane zapytanie o możliwość realizacji zamówienia
	 * w serwerze dyspozycji; true jednoznacznie oznacza sukces realizacji zamówienia
	 * @return
	 */
	public boolean isTracked() {
		// 0 = true
		return getInt(21) == 0;
	}
	/**
	 * Łączny koszt
	 * @return
	 */
	public int getTotalCost() {
		// Positive values of field 32 are returned as the total; zero or negative gives -1.
		return (getInt(32) > 0) ? getInt(32) : -1;
	}
	/**
	 * Koszt za każdy km
	 * @return
	 */
	public int getCostPerKM() {
		// Reads the same field 32 as getTotalCost, so exactly one of the two returns -1 for any
		// value.
		return  (getInt(32) > 0) ? -1 : getInt(32);
	}

	@Override
	public String toString() {
		return "OrderTaxiResponse [getResult()=" + getResult()
				+ ", getOrderStatus()=" + getOrderStatus() + ", getOrderId()="
				+ getOrderId() + ", getUpdatedCity()=" + getUpdatedCity()
				+ ", getUpdatedAdress()=" + getUpdatedAdress()
				+ ", getUpdatedDateTime()=" + getUpdatedDateTime()
				+ ", isTracked()=" + isTracked() + ", getTotalCost()="
				+ getTotalCost() + ", getCostPerKM()=" + getCostPerKM() + "]";
	}
	
}
