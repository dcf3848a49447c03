/*
 * Holds an int czasDojazdu with the adres and cechy strings it belongs to.
 */
package pl.com.evvevel.xtaxi.droidcustomer.dto;

public class CzasDojazdu {
	int czasDojazdu;
	String adres;
	String cechy;

	public CzasDojazdu(int czasDojazdu, String adres, String cechy) {
		this.czasDojazdu = czasDojazdu;
		this.adres = adres;
		this.cechy = cechy;
	}

	/**
	 * String.matches treats iAdres as a regular expression that must cover the whole of adres, so
	 * characters such as '.' or '(' act as regex syntax.
	 */
	public Boolean isAdekwatny(String iAdres) {
		return this.adres.matches(iAdres);
	}

	public int getCzasDojazdu() {
		return czasDojazdu;
	}
}
