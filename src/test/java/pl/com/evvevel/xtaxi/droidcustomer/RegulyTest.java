/*
 * Checks the rules the app's screens rest on, directly against its classes with no activity
 * running. These include feature descriptions and symbol selection, the capped address history
 * ordered by use, served areas with their phones, a byte-exact round trip of the network
 * parameters, the stored user name, and the house number parsing.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.com.evvevel.xtaxi.droidcustomer.archiwa.ArchiwumAdresowLista;
import pl.com.evvevel.xtaxi.droidcustomer.archiwa.FavoriteAdress;
import pl.com.evvevel.xtaxi.droidcustomer.parametry.KryteriaWyboruWozu;
import pl.com.evvevel.xtaxi.droidcustomer.parametry.ParametrySieci;
import pl.com.evvevel.xtaxi.droidcustomer.parametry.ParametryUzytkownika;
import standin.StandIns;

/** The rules the jobs rest on: resources, car features, the address history, the served areas. */
@RunWith(RobolectricTestRunner.class)
public class RegulyTest {
	/**
	 * The cast needs Robolectric to create the app's own application class from the manifest.
	 */
	private final DroidApplication app = (DroidApplication) RuntimeEnvironment.getApplication();

	@Test
	public void aplikacjaWypelnionaZZasobow() {
		assertEquals("Bagażnik dachowy, Klimatyzacja", app.getOpisZestawuKryteriow("Bk"));
		// An unknown symbol gives an empty description rather than an error.
		assertEquals("", app.getOpisZestawuKryteriow("x"));
		assertTrue(app.get_zmiana_nazwy_miasta());
		assertTrue(DroidApplication.DB_INI.contains("\"ip\":\"127.0.0.1:47000\""));
	}

	@Test
	public void cechyZaznaczaneWedlugSymboli() {
		KryteriaWyboruWozu k = new KryteriaWyboruWozu(app, "6BKak");
		k.ustaw_selekcje("aK");
		// Symbols are case sensitive and come out in the order of the offered set "6BKak", not the
		// order given: "aK" gives "Ka".
		assertEquals("Ka", k.zestawSymboliKryteriowWybranych());
		assertEquals("Karta płatnicza, Kombi", k.zestawKryteriowWybranych());
		k.ustaw_selekcje("k");
		assertEquals("k", k.zestawSymboliKryteriowWybranych());
		// Null clears the selection.
		k.ustaw_selekcje(null);
		assertEquals(0, k.rozmiarSelekcji());
		KryteriaWyboruWozu nieznane = new KryteriaWyboruWozu(app, "6X");
		nieznane.ustaw_selekcje("6X");
		// X is dropped from the selection even though the set offers it, while 6 stays.
		assertEquals("6", nieznane.zestawSymboliKryteriowWybranych());
	}

	private static FavoriteAdress adres(int nr) {
		// Every address shares one position and differs only in its number.
		return new FavoriteAdress("Złota", "" + nr, "", "Warszawa", "", 0, 21006500, 52230200, 10, "", "");
	}

	@Test
	public void historiaNajczesciejUzywaneNajpierwNajwyzej20() {
		ArchiwumAdresowLista archiwum = new ArchiwumAdresowLista(app);
		for (int nr = 1; nr <= 22; nr++)
			archiwum.add(adres(nr));
		// The list in memory holds 21 after 22 adds, but a fresh load gives at most 20.
		assertEquals(21, archiwum.get_Lista().size());
		ArchiwumAdresowLista poStarcie = new ArchiwumAdresowLista(app);
		assertEquals(20, poStarcie.get_Lista().size());
		// each use of an address moves it one place up, past less used ones
		poStarcie.add(adres(3));
		assertEquals("Złota 3", poStarcie.get_Lista().get(1).getStreet());
		poStarcie.add(adres(3));
		assertEquals("Złota 3", poStarcie.get_Lista().get(0).getStreet());
		// Reading the list anew shows a use count of 2, so each add reaches storage.
		assertEquals(2, new ArchiwumAdresowLista(app).get_Lista().get(0).getLiczbaKursow());
	}

	@Test
	public void obszaryObslugiITelefony() throws Exception {
		ParametrySieci siec = new ParametrySieci(app);
		// The same parameters the local dispatcher serves; the address and port match DB_INI.
		siec.zapiszParametry(new String(Files.readAllBytes(StandIns.DANE.resolve("www/taxiprobne/siec.par")), StandardCharsets.UTF_8));
		assertEquals("127.0.0.1", siec.getIP());
		assertEquals(47000, siec.getIPPort());
		assertEquals(1, siec.getCorporationId());
		assertTrue(siec.isOnlineOrderModeAvaliableForLatAndLang(52.23, 21.01));
		// Pruszkow's area is served only by phone
		assertEquals("226667788", siec.getPhoneForLatAndLang(52.17, 20.80));
		assertFalse(siec.isOnlineOrderModeAvaliableForLatAndLang(52.17, 20.80));
		// outside every area: no phone of its own, the nearest area's phone
		assertNull(siec.getPhoneForLatAndLang(52.2, 20.5));
		// For a point outside every area, the phone comes from the nearest area, here Pruszkow.
		assertEquals("226667788", siec.getNearestPhoneForLatAndLang(52.2, 20.5));
	}

	@Test
	public void parametrySieciWModeluTypowanymOdczytaneIZapisane() throws Exception {
		// The compact JSON keeps its key order and spacing, which the byte comparison below
		// depends on.
		String json = "{\"ver\":2,\"ip\":\"127.0.0.1:47000\",\"firmy\":[{\"id_firma\":1,\"nazwa\":\"Taxi\",\"obszary\":["
				+ "{\"ceny\":[800,300,450,400,600,4000],\"telefon\":\"221112233\",\"flaga\":\"I\",\"gps\":[210122000,522297000,5]},"
				+ "{\"ceny\":[900,350,500,450,650,4500],\"telefon\":\"226667788\",\"flaga\":\"\",\"gps\":[208000000,521700000,3]}]}]}";
		Files.write(Host.pliki().resolve("siec.par"), json.getBytes(StandardCharsets.UTF_8));
		// An anonymous subclass can reach the read and write methods; it reads the file and writes
		// it straight back.
		new ParametrySieci(app) {
			{
				try {
					OdczytZPLiku();
					ZapisDoPliku();
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		};
		// The round trip must reproduce the input byte for byte.
		assertEquals(json, new String(Files.readAllBytes(Host.pliki().resolve("siec.par")), StandardCharsets.UTF_8));
	}

	@Test
	public void imieZapisaneBezTelefonuWczytane() {
		// The name is saved through one instance and read through another, so it comes from
		// storage; the phone that was never set stays null.
		new ParametryUzytkownika(app).setNazwa("Janina");
		assertEquals("Janina", new ParametryUzytkownika(app).getNazwa());
		assertNull(new ParametryUzytkownika(app).get_nr_telefonu());
	}

	@Test
	public void numerDomuZLitera() {
		// Only the leading digits are kept, and with no leading digit the result is empty.
		assertEquals("8", Utils.getLiczbaWiodacaPrzedLitera("8a"));
		assertEquals("", Utils.getLiczbaWiodacaPrzedLitera("a"));
	}
}
