/*
 * Adds three integer fields stored through the inherited setInt and getInt under ids 1, 0 and 7;
 * BeforeToStream writes them and AfterFromStream reads them back from the same ids, so the two
 * must stay in step.
 */
package pl.com.evvevel.droid.utils;

public class TOPUsMessage extends TOPStreamMessage {
	public final static int C_ACK_ERROR_OK=0;
	public final static int C_ACK_ERROR_NAK=1;
	public final static int C_ACK_ERROR_REJ=2;
	public final static int C_ACK_ERROR_TIMEOUT=3;
	public final static int C_ACK_ERROR_DISCONNECT=4;

	
	public int _NrKomunikatu;
	public int _Potok;
	public int _Profiler;
	
	/**
	 * _AckError is neither written nor read by the two hooks below.
	 */
	public int _AckError;
	protected void BeforeToStream(){
		setInt(1,_NrKomunikatu);
		setInt(0,_Potok);
		setInt(7, _Profiler);
	}
	protected void AfterFromStream(){
		_NrKomunikatu=getInt(1);
		_Potok=getInt(0);
		_Profiler = getInt(7);
	}
	public TOPUsMessage(int iTypKomunikatu) {
		super(iTypKomunikatu);
	}
}
