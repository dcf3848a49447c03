/*
 * An address entry for the archive list, adding a trip count, a name and a mark to DroidAdressVO.
 * Both constructors take coordinates as integer millionths of a degree, and InicjacjaAdresu
 * converts them to degrees. The shorter constructor leaves the trip count at 0.
 */
package pl.com.evvevel.xtaxi.droidcustomer.archiwa;

import pl.com.evvevel.xtaxi.droidcustomer.dto.DroidAdressVO;

public class FavoriteAdress extends DroidAdressVO {
	private int liczbaKursow = 0;
	private String name = "";
	private int mark = 0;
	
	public FavoriteAdress(String streetName,
			String streetNumber,
			String streetNumberLitera,
			String city,
			String name,
			int liczbaKursow,
			int mark,
			int longitude,
			int latitude,
			int dokladnoscGPS,
			String uwagi,
			String cechy) {
		InicjacjaAdresu(streetName, streetNumber, streetNumberLitera, city, name, mark, longitude, latitude, dokladnoscGPS, uwagi, cechy);
		this.liczbaKursow = liczbaKursow;
	}

	public FavoriteAdress(String streetName,
			String streetNumber,
			String streetNumberLitera,
			String city,
			String name,
			int mark,
			int longitude,
			int latitude,
			int dokladnoscGPS,
			String uwagi,
			String cechy) {
		InicjacjaAdresu(streetName, streetNumber, streetNumberLitera, city, name, mark, longitude, latitude, dokladnoscGPS, uwagi, cechy);
	}

	/**
	 * Copies only the address part: name, uwagi and cechy become empty, and mark and trip count
	 * are 0. Coordinates pass through millionths, so extra decimals are cut, e.g. 21.0122287 comes
	 * back as 21.012228.
	 */
	public static FavoriteAdress sklonuj(DroidAdressVO adres) {
		return new FavoriteAdress(adres.getStreetName(), adres.getStreetNumber(), adres.getStreetNumberLitera(), adres.getCity(), "", 0, (int)(adres.getLongitude() * 1000000.0), (int)(adres.getLatitude() * 1000000.0), adres.getDokladnoscGPS(), "", "");
	}
	
	private void InicjacjaAdresu(String streetName,
			String streetNumber,
			String streetNumberLitera,
			String city,
			String name,
			int mark,
			int longitude,
			int latitude,
			int dokladnoscGPS,
			String uwagi,
			String cechy) {
		setStreetName(streetName);
		setStreetNumber(streetNumber);
		setStreetNumberLitera(streetNumberLitera);
		setCity(city);
		this.name = name;
		this.mark = mark;
		// Divides back to degrees, so 52229675 becomes 52.229675.
		setLongitude(longitude / 1000000.0);
		setLatitude(latitude / 1000000.0);
		setUwagi(uwagi);
		setCechy(cechy);
		setDokladnoscGPS(dokladnoscGPS);
	}
	
	public int getLiczbaKursow() {
		return liczbaKursow;
	}
	public void setLiczbaKursow(int liczbaKursow) {
		this.liczbaKursow = liczbaKursow;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMark() {
		return mark;
	}
	public void setMark(int mark) {
		this.mark = mark;
	}
}
