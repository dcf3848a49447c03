/*
 * Builds the 0x44 order-info request. The order UID set here is carried in string field 17, and
 * getUIDZamowienie reads it back from that same slot.
 */
package pl.com.evvevel.xtaxi.droidcustomer.protocol.message;

import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessage;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessageType;

public class ZamowieniePobierzInfo_0x44 extends DroidMessage {

	public static final int TIME_IMMEDIATELY = 0;

	public ZamowieniePobierzInfo_0x44() {
		super(DroidMessageType.ZamowieniePobierzInfo_0x44.getType());
	}

	public String getUIDZamowienie() {
		return getString(17);
	}

	public void setUIDZamowienie(String UIDZamowienie) {
		setString(17, UIDZamowienie);
	}

}
