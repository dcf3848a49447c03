/*
 * Mutable address value holding street parts, city, cechy, uwagi, dokladnoscGPS and coordinates.
 * String fields start as empty strings and coordinates start at 0.0. getStreet and getPelnyAdres
 * build display text from the parts, and clone returns a field-by-field copy.
 */
package pl.com.evvevel.xtaxi.droidcustomer.dto;

import android.util.Log;

import pl.com.evvevel.xtaxi.droidcustomer.Utils;

public class DroidAdressVO implements Cloneable {
	private String streetName = "";
	private String streetNumber = "";
	private String streetNumberLitera = "";
	private String city = "";
	private String cechy = "";
	private String uwagi = "";
	private int dokladnoscGPS = 1;

	private double latitude;
	private double longitude;

	public DroidAdressVO() {
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumberLitera(String streetNumberLitera) {
		this.streetNumberLitera = streetNumberLitera;
	}

	public String getStreetNumberLitera() {
		return streetNumberLitera;
	}

	public String getStreetNumberZLitera() {
		return getStreetNumber() + getStreetNumberLitera();
	}

	/**
	 * When the number is empty, as judged by Utils.isEmpty, the letter is dropped as well; for
	 * example, "Main", "12" and "a" give "Main 12a", while "Main", "" and "a" give "Main".
	 */
	public String getStreet() {
		if (Utils.isEmpty(this.streetNumber)) {
			return streetName;
		}
		return streetName + " " + streetNumber + streetNumberLitera;
	}

	/**
	 * For example, "Main 12a, Town"; an empty city still leaves the trailing ", ".
	 */
	public String getPelnyAdres() {
		return getStreet() + ", " + getCity();
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setUwagi(String uwagi) {
		this.uwagi = uwagi;
	}

	public String getUwagi() {
		return this.uwagi;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getDokladnoscGPS() {
		return this.dokladnoscGPS;
	}

	public void setDokladnoscGPS(int dokladnoscGPS) {
		this.dokladnoscGPS = dokladnoscGPS;
	}

	public String getCechy() {
		return this.cechy;
	}

	public void setCechy(String cechy) {
		this.cechy = cechy;
	}

	/**
	 * Both values must be strictly positive. The default 0.0 coordinates return false, and so does
	 * any negative latitude or longitude.
	 */
	public boolean hasLongitudeAndLatitude() {
		return getLongitude() > 0 && getLatitude() > 0;
	}

	/**
	 * The class implements Cloneable, so super.clone succeeds here and the null return is only
	 * reached in the catch. The copy is shallow: String fields share the same references.
	 */
	@Override
	public Object clone() {
		Object clone = null;
		try {
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("", e.getMessage(), e);
		}
		return clone;
	}

	@Override
	public String toString() {
		// Omits the street number, letter, cechy, uwagi and dokladnoscGPS.
		return "DroidAdressVO [street=" + streetName + ", city=" + city + ", latitude=" + latitude + ", longitude=" + longitude + "]";
	}

}
