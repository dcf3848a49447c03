/*
 * Mutable int box whose public Value a callee can change for its caller.
 */
package pl.com.evvevel.droid.utils;

public class refInt {
	public int Value=0;

	public refInt(int iValue){
		Value=iValue;
	}

}
