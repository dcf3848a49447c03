package pl.com.evvevel.xtaxi.droidcustomer;

import android.content.DialogInterface;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import pl.com.evvevel.xtaxi.droidcustomer.service.impl.OpstServiceImpl_;
import standin.StandIns;

/**
 * A registered user's app on the device, with the stand-ins up; the dispatcher's orders move on
 * faster than in stubs/data (2 s verifying, 2 s accepted, cars at 150 km/h).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class ZeStandInami {
	protected StandIns standIns;
	/** What the update server offers; the app is version 3. */
	protected String wersjaDoPobrania = "4";
	protected boolean odrzucOferteWersji = true;
	protected Host host;

	@Before
	public void uruchom() throws Exception {
		Properties p = new Properties();
		// Starts from the data's dispatcher settings and speeds up only the three timings.
		p.load(Files.newBufferedReader(StandIns.DANE.resolve("dyspozytor.properties"), StandardCharsets.UTF_8));
		p.setProperty("weryfikacja_s", "2");
		p.setProperty("akceptacja_s", "2");
		p.setProperty("predkosc_kmh", "150");
		// Everything goes to a fresh temporary folder, so the files under StandIns.DANE stay as
		// they are and tests share no changes.
		Path katalog = Files.createTempDirectory("standin");
		for (String plik : new String[] { "wozy.csv", "adresy.csv", "standin.jks", "www" })
			Host.kopiuj(StandIns.DANE.resolve(plik), katalog.resolve(plik));
		// Served by the update server; subclasses set wersjaDoPobrania or odrzucOferteWersji in
		// field initialisers, which run before this method.
		Files.write(katalog.resolve("www/taxiprobne/VerDoPobrania.txt"), wersjaDoPobrania.getBytes(StandardCharsets.UTF_8));
		p.store(Files.newBufferedWriter(katalog.resolve("dyspozytor.properties")), null);
		standIns = new StandIns(katalog.resolve("dyspozytor.properties"), katalog).start();
		// Written before start, so the app opens on the order screen as a registered user.
		Files.write(Host.pliki().resolve("uzytkownik.par"), "{\"nr_telefonu\":\"600100200\",\"nazwa\":\"Janina\"}".getBytes(StandardCharsets.UTF_8));
		// The last chance to lay files on the device before the app starts.
		przedStartem();
		host = new Host().start();
		// Allows up to 50 × 100 ms = 5 s for a dialog such as the version offer.
		czekajNaDialog();
		// Only the version offer is declined; any other dialog is left for the test.
		if (odrzucOferteWersji && host.dialog() != null && host.dialogTekst().startsWith("Dostępna jest nowa wersja"))
			host.dialogPrzycisk(DialogInterface.BUTTON_NEGATIVE);
		// the status loop shows the address label and opens the session with the dispatcher
		for (int i = 0; i < 100 && !(host.widoczny("selectAdress_LabelPanel")
				&& OpstServiceImpl_.getInstance_(host.activity()).isSesjaZainicjowana()); i++)
			host.czekaj(100);
	}

	/** What the device holds before the app starts, besides the registered user. */
	protected void przedStartem() throws Exception {
	}

	@After
	public void zatrzymaj() throws Exception {
		// The app is closed before the dispatcher it talks to.
		host.zakoncz();
		standIns.stop();
	}

	protected void czekajNaDialog() {
		for (int i = 0; i < 50 && host.dialog() == null; i++)
			host.czekaj(100);
	}

	/** Find-me at a fix, then up to 10 s until the address is recognised and its time or frame shows. */
	protected void znajdzMnie(double lat, double lon) {
		host.polozenie(lat, lon, 8);
		host.tap("findMeBtn");
		// Waits up to 100 × 100 ms = 10 s while the address text starts with Trwa or neither the
		// pin nor the information frame shows; it returns without failing.
		for (int i = 0; i < 100 && (host.tekst("selectAdress_SelectedAdress").startsWith("Trwa")
				|| !(host.widoczny("pin_TextView") || host.widoczny("ramkaInformacji_FrameLayout"))); i++)
			host.czekaj(100);
	}
}
