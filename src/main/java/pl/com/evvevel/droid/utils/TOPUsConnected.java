/*
 * Passes the fixed value -1 to the TOPUsMessage constructor and adds nothing else.
 */
package pl.com.evvevel.droid.utils;

public class TOPUsConnected extends TOPUsMessage {

	public TOPUsConnected(){
		super(-1);
	}
}
