/*
 * Builds the 0x48 order-cancel request. Its only payload is the order UID, which is written to and
 * read from string field 17 of the DroidMessage.
 */
package pl.com.evvevel.xtaxi.droidcustomer.protocol.message;

import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessage;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessageType;

public class ZamowienieAnulowanie_0x48 extends DroidMessage {

	public ZamowienieAnulowanie_0x48() {
		super(DroidMessageType.ZamowienieAnulowanie_0x48.getType());
	}

	public String getUIDZamowienie() {
		return getString(17);
	}

	public void setUIDZamowienie(String UIDZamowienie) {
		setString(17, UIDZamowienie);
	}
}
