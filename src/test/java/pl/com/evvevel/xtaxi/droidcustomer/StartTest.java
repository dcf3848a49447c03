/*
 * Robolectric tests of the app's opening screens, each with its own Host that the @After method
 * shuts down. The user file uzytkownik.par in Host.pliki() decides where the app starts. With no
 * file, the registration screen opens. With a file, the new-order screen opens at once. Tests that
 * need a registered user write that JSON before host.start(), and the registration and settings
 * tests read it back to check what was saved.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Jobs 1, 2 and 3: the launcher's choice, registration and settings. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartTest {
	/**
	 * JUnit builds a new StartTest for each test method, so every test gets a fresh Host and no
	 * screen state carries over.
	 */
	private final Host host = new Host();

	@After
	public void zakoncz() {
		host.zakoncz();
	}

	private String plikUzytkownika() throws Exception {
		// Reads the saved user as UTF-8 text, so the assertions compare the exact JSON, field
		// order included.
		return new String(Files.readAllBytes(Host.pliki().resolve("uzytkownik.par")), StandardCharsets.UTF_8);
	}

	@Test
	public void rejestracjaPrzyPierwszymUruchomieniu() throws Exception {
		host.start();
		assertEquals(FirstRunActivity_.class, host.activity().getClass());
		assertEquals("Taxi Próbne, v.1.3 (3)", host.tekst("informacjaTvWersja"));
		// Each row holds a phone, a name and the expected alert. An empty phone gets its own
		// message, not the too-short one. Five digits fall under the 9-character minimum, and "Jo"
		// falls under the 3-letter minimum.
		String[][] bledne = { { "", "Janina", "Wpisz numer telefonu i imię." },
				{ "12345", "Janina", "Numer telefonu jest za krótki (co najmniej 9 znaków)." },
				{ "600100200", "Jo", "Imię jest za krótkie (co najmniej 3 znaki)." } };
		for (String[] b : bledne) {
			host.wpisz("userPhoneTxt", b[0]);
			host.wpisz("userLoginTxt", b[1]);
			host.tap("submitBtn");
			assertEquals(b[2], host.dialogTekst());
			// Each alert must be dismissed before the next row can be typed and submitted.
			host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		}
		// The phone field still holds 600100200 from the last row, so only the name needs a valid
		// value here.
		host.wpisz("userLoginTxt", "Janina");
		host.tap("submitBtn");
		// Leaves time for the save and the switch of screens before the file and the current
		// activity are checked.
		host.czekaj(1500);
		assertEquals("{\"nr_telefonu\":\"600100200\",\"nazwa\":\"Janina\"}", plikUzytkownika());
		assertEquals(NewOrderActivity_.class, host.activity().getClass());
	}

	@Test
	public void numerTelefonuZKartySim() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The line number is set on the shadow before start, so the registration form finds it
		// when it opens.
		shadowOf(tm).setLine1Number("600700800");
		host.start();
		assertEquals("600700800", host.tekst("userPhoneTxt"));
	}

	@Test
	public void zapisanyUzytkownikOtwieraEkranGlowny() throws Exception {
		Files.write(Host.pliki().resolve("uzytkownik.par"), "{\"nr_telefonu\":\"600100200\",\"nazwa\":\"Janina\"}".getBytes(StandardCharsets.UTF_8));
		host.start();
		assertEquals(NewOrderActivity_.class, host.activity().getClass());
	}

	@Test
	public void ustawienia() throws Exception {
		Files.write(Host.pliki().resolve("uzytkownik.par"), "{\"nr_telefonu\":\"600100200\",\"nazwa\":\"Janina\"}".getBytes(StandardCharsets.UTF_8));
		host.start();
		host.tap("settingsBtn");
		assertEquals(UserSettingsActivity_.class, host.activity().getClass());
		assertEquals("600100200", host.tekst("userPhoneTxt"));
		assertEquals("Janina", host.tekst("userLoginTxt"));
		assertEquals("Taxi Próbne, v.1.3 (3)", host.tekst("informacjaTvWersja"));
		assertFalse(host.widoczny("informacjaButtonNowaWersjaDoPobrania"));
		host.wpisz("userLoginTxt", "Jo");
		host.tap("submitBtn");
		assertEquals("Imię jest za krótkie (co najmniej 3 znaki).", host.dialogTekst());
		host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		host.wpisz("userLoginTxt", "Janina Kowalska");
		host.tap("submitBtn");
		assertEquals("Zmiany zostały zapisane.", host.dymek());
		assertEquals(NewOrderActivity_.class, host.activity().getClass());

		// Back saves too
		host.tap("settingsBtn");
		// Only the phone changes here, yet the file must keep the name saved just before, so
		// leaving with Back writes both fields.
		host.wpisz("userPhoneTxt", "600100201");
		host.klawisz(KeyEvent.KEYCODE_BACK);
		assertEquals("Zmiany zostały zapisane.", host.dymek());
		assertEquals("{\"nr_telefonu\":\"600100201\",\"nazwa\":\"Janina Kowalska\"}", plikUzytkownika());
		assertEquals(NewOrderActivity_.class, host.activity().getClass());
	}
}
