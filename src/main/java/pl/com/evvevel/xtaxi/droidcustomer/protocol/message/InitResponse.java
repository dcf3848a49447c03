package pl.com.evvevel.xtaxi.droidcustomer.protocol.message;

import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessage;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessageType;

/**
 * Reply of type 0x31. Keys 0x12 and 0x13 match the ones in InitRequest, so the versions sent and
 * received sit under the same keys.
 */
public class InitResponse extends DroidMessage {

	public InitResponse() {
		super(DroidMessageType.INIT_RESPONSE.getType());
	}

	// int iWynikOperacji; // patrz TWynikDroidOp
	public int getResult() {
		return getInt(0x02);
	}

	public void setResult(int result) {
		setInt(0x02, result);
	}

	// int iSOftVersion; // wersja programu komunikującego XTaxi
	public int getSoftVersion() {
		return getInt(0x12);
	}

	public void setSoftVersion(int softVersion) {
		setInt(0x12, softVersion);
	}

	// int iDBVersion; // wersja bazy danych do przesłania zmian
	public int getDbVersion() {
		return getInt(0x13);
	}

	public void setDbVersion(int dbVersion) {
		setInt(0x13, dbVersion);
	}

	// string sGooglePlacesAPIKey; // Klucz API Google Places do podpowiedzi
	// adresów.
	public void setGooglePlacesAPIKey(String GooglePlacesAPIKey) {
		setString(0x14, GooglePlacesAPIKey);
	}

	public String getGooglePlacesAPIKey() {
		return getString(0x14);
	}

	// string sSessionId; // Id sesji do logowania
	public String getSessionId() {
		return getString(0x20);
	}

	public void setSessionId(String sessionId) {
		setString(0x20, sessionId);
	}

	// string sSeed; // materiał do uzgodnienia hasła
	public String getSeed() {
		return getString(0x21);
	}

	public void setSeed(String seed) {
		setString(0x21, seed);
	}

	// string sLoggedAs; // Zalogowana jako:
	public String getLoggedAs() {
		return getString(0x22);
	}

	public void setLoggedAs(String loggedAs) {
		setString(0x22, loggedAs);
	}

	@Override
	public String toString() {
		// session id and seed are masked, this text ends up in logs
		return "InitResponse [getResult()=" + getResult() + ", getSoftVersion()=" + getSoftVersion()
				+ ", getDbVersion()=" + getDbVersion() + ", getSessionId()=" + (getSessionId() == null ? null : "***")
				+ ", getSeed()=" + (getSeed() == null ? null : "***") + ", getLoggedAs()=" + getLoggedAs() + "]";
	}

}
