/*
 * A message with no fields and only the ACK type code, which RecvMessage sends back for each
 * OrderInfoUpdate.
 */
package pl.com.evvevel.xtaxi.droidcustomer.protocol.message;

import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessage;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessageType;

public class Ack extends DroidMessage {

	public Ack() {
		super(DroidMessageType.ACK.getType());
	}

}
