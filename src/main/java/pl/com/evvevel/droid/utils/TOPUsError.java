/*
 * Passes its constructor argument to TOPUsMessage unchanged and adds no members.
 */
package pl.com.evvevel.droid.utils;

public class TOPUsError extends TOPUsMessage {

	public TOPUsError(int iTypKomunikatu) {
		super(iTypKomunikatu);
	}
}
