/*
 * A read-only view of the server's answer to CheckOrderRequest. doCreateMessage creates it for
 * CHECK_ORDER_RESPONSE, and RecvAckMessage passes it to the arrival-time listener. Its type code
 * 0x42 is written as a literal rather than taken from DroidMessageType.
 */
package pl.com.evvevel.xtaxi.droidcustomer.protocol.message;

import java.util.List;

import pl.com.evvevel.xtaxi.droidcustomer.Utils;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessage;

public class CheckOrderResponse extends DroidMessage {
	public static final int ARRIVAL_TIME_UNKNOWN = -1;
	public static final int ARRIVAL_TIME_REJECTED = -2;
	public static final int ARRIVAL_TIME_LATE = -3;

	public CheckOrderResponse() {
		super(0x42);
	}

	// int iWynikOperacji; // <kSukces,kBladBazy,..>
	public int getWynikOperacji() {
		// Key 0x02 holds the operation result, which InitResponse.getResult also reads.
		return getInt(0x02);
	}

	// TBufferByteList; // jeśli rozmiar bufora =0 to przyjęcie zamówienia
	public List<Integer> getCorporationIds() {
		return Utils.byteArrayToIntegerList(getStruct(0x10));
	}

	/**
	 * Decoded with the same Utils routine as the corporation id list, but from key 0x11.
	 */
	public List<Integer> getCzasDojazdu() {
		return Utils.byteArrayToIntegerList(getStruct(0x11));
	}

	/**
	 * Unlike the other two lists, this one is decoded with byteArrayToByteList.
	 */
	public List<Integer> getWynik() {
		return Utils.byteArrayToByteList(getStruct(0x13));
	}

	@Override
	public String toString() {
		return "CheckOrderResponse [getResult()=" + getWynikOperacji() + ", getCorporationIds()=" + getCorporationIds()
				+ ", getArrivalTimes()=" + getCzasDojazdu() + ", getResults()=" + getWynik() + "]";
	}

}
