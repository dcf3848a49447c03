package pl.com.evvevel.xtaxi.droidcustomer.protocol.message;

import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessage;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessageType;

/**
 * Session start request of type 0x30; its reply is InitResponse.
 */
public class InitRequest extends DroidMessage {

	public InitRequest() {
		super(DroidMessageType.INIT_REQUEST.getType());
	}

	// int iDeviceType; // Typ urządzenia, iOS. itp...
	public int getDeviceType() {
		return getInt(0x10);
	}

	public void setDeviceType(int deviceType) {
		setInt(0x10, deviceType);
	}

	// string sDeviceVersion; // wersja SO
	public String getDeviceVersion() {
		return getString(0x11);
	}

	public void setDeviceVersion(String deviceVersion) {
		setString(0x11, deviceVersion);
	}

	// int iSoftVersion; // wersja programu komunikującego XTaxi
	public int getSoftVersion() {
		return getInt(0x12);
	}

	public void setSoftVersion(int softVersion) {
		setInt(0x12, softVersion);
	}

	// int iDbVersion; // wersja bazy danych telefonu
	public int getDbVersion() {
		return getInt(0x13);
	}

	public void setDbVersion(int dbVersion) {
		setInt(0x13, dbVersion);
	}

	// int iCorpo; // Wybrana korporacja (0 - wszystkie)
	public int getCorpo() {
		return getInt(0x14);
	}

	public void setCorpo(int corpo) {
		setInt(0x14, corpo);
	}

	// int mRequestOrderInfoUpdateFlag; // Czy wysyłać komunikaty
	// ZamowienieInfoWysylac
	public int getRequestOrderInfoUpdateFlag() {
		return getInt(0x15);
	}

	public void setRequestOrderInfoUpdateFlag(int requestOrderInfoUpdateFlag) {
		setInt(0x15, requestOrderInfoUpdateFlag);
	}

	// string sSessionId; // Id sesji przy logowaniu: null - nie przekazano
	public String getSessionId() {
		return getString(0x20);
	}

	public void setSessionId(String sessionId) {
		setString(0x20, sessionId);
	}

}
