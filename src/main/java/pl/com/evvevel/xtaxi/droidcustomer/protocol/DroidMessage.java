/*
 * Base class for protocol messages; getMessageType returns the type code through the inherited
 * _TypKomunikatu.
 */
package pl.com.evvevel.xtaxi.droidcustomer.protocol;

import pl.com.evvevel.droid.utils.TOPUsMessage;

public abstract class DroidMessage extends TOPUsMessage {
	public DroidMessage(int messageType) {
		super(messageType);
	}
	
	public int getMessageType(){
		return _TypKomunikatu();
	}
}
