/*
 * Drives the app through the user's steps and checks both the screen and the files the app leaves
 * behind. The steps cover recognising an address from the map, refusing an area with no car,
 * typing an address and reusing it from history, calling the area's number, the words over the
 * buttons, and losing and regaining the network. Each test starts from an app that is already
 * running and acts on it only through the host's taps, text, drags, dialogs and waits.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;

import pl.com.evvevel.xtaxi.droidcustomer.archiwa.ArchiwumAdresowLista;

/** Jobs 4, 5, 6, 12: the session, locating the user, the address and the call. */
public class AdresTest extends ZeStandInami {

	@Test
	public void znajdzMnieRozpoznajeAdresICzasDojazdu() {
		// The online logo shows once the start has settled, before any step.
		assertTrue(host.widoczny("logoOnlinePanel"));
		znajdzMnie(52.22971, 21.01221);
		assertEquals("Marszałkowska 100, Warszawa", host.tekst("selectAdress_SelectedAdress"));
		// The arrival estimate of the nearest car is shown on the pin.
		assertEquals("1 min", host.tekst("pin_TextView"));
		assertTrue(host.widoczny("nextStepBtn"));

		// a drag moves the centre, and its nearest address is recognised
		host.przeciagnij("mapView", 0, -150);
		// Waits are in real time: the host idles the main looper in 50 ms steps, so the lookup
		// after the drag needs this long to land.
		host.czekaj(4500);
		assertEquals("Marszałkowska 104A, Warszawa", host.tekst("selectAdress_SelectedAdress"));

		// far from every address: no address, and the frame says no corporation serves it
		znajdzMnie(53.0, 22.0);
		assertEquals("Niezidentyfikowany adres", host.tekst("selectAdress_SelectedAdress"));
		assertTrue(host.widoczny("ramkaInformacji_FrameLayout"));
		assertEquals("Żadna korporacja nie obsługuje tego obszaru.", host.tekst("informacja_TextView"));
	}

	@Test
	public void bezWozuWZasieguOdmowa() {
		znajdzMnie(52.3150, 20.9900);
		assertEquals("Modlińska 200, Warszawa", host.tekst("selectAdress_SelectedAdress"));
		// With no car in range, the pin loses its time and nextStepBtn stays hidden, so no order
		// can go on.
		assertFalse(host.widoczny("pin_TextView"));
		assertEquals("Żadna korporacja nie obsługuje tego obszaru.", host.tekst("informacja_TextView"));
		assertFalse(host.widoczny("nextStepBtn"));
	}

	@Test
	public void adresWpisanyRecznieIZHistorii() throws Exception {
		// Manual entry opens with the city filled in.
		host.tap("selectAdress_LabelPanel");
		assertEquals("Warszawa", host.tekst("selectAdress_MiastoInput"));
		host.wpisz("selectAdress_NrInput", "44");
		// A number alone is not enough; the street must also be filled before the next step shows.
		assertFalse(host.widoczny("nextStepBtn"));
		host.wpisz("selectAdress_UlicaInput", "Złota");
		host.wpisz("selectAdress_NrLiteraInput", "b");
		assertTrue(host.widoczny("nextStepBtn"));
		host.tap("nextStepBtn");
		host.czekaj(3000);
		// The letter joins the number with no space: 44 and b give 44b.
		assertEquals("Złota 44b, Warszawa", host.tekst("orderDetails_SelectedAdress"));

		host.wpisz("orderDetails_OrderCommentTxt", "klatka B");
		host.tap("orderDetails_KryteriaBtn");
		// The ninth item of the features list, shown later as "Fotelik dla dziecka".
		host.dialogPozycja(8);
		host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		host.czekaj(3000);
		// only car 31, farther than car 12, carries a child seat: the arrival request carries the feature
		assertEquals("2 min", host.tekst("orderDetails_AsapArrivalTimeLabel_maly_ekran"));
		// Submitting and confirming places the order; the history checks below run after this.
		host.tap("orderDetails_SubmitBtn");
		host.czekaj(3000);
		host.tap("nextStepBtn");
		host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		host.czekaj(1000);

		// A fresh list read from the app's storage puts this address first, and its street text
		// carries the number and letter.
		assertEquals("Złota 44b", new ArchiwumAdresowLista(host.activity().getApplicationContext()).get_Lista().get(0).getStreet());
		// The order comment is stored with the address in adresy.tdb under the app's files folder.
		assertTrue(new String(Files.readAllBytes(Host.pliki().resolve("adresy.tdb")), "UTF-8").contains("klatka B"));
		host.tap("selectAdress_LabelPanel");
		// Choosing history entry 0 restores the address, the comment and the feature together.
		host.wybierz("selectAdress_ListaAdresow", 0);
		host.czekaj(3000);
		assertEquals("Złota 44b, Warszawa", host.tekst("orderDetails_SelectedAdress"));
		assertEquals("klatka B", host.tekst("orderDetails_OrderCommentTxt"));
		assertEquals("Fotelik dla dziecka", host.tekst("orderDetails_KryteriaBtn"));
		// car 31 is on the first order now, so the arrival request with the feature is refused
		assertEquals("Brak samochodu o wybranych cechach. Zmień wymagania.", host.dialogTekst());
	}

	@Test
	public void dzwoniDoObszaruAdresu() {
		znajdzMnie(52.1705, 20.8010);
		assertEquals("Kraszewskiego 5, Pruszków", host.tekst("selectAdress_SelectedAdress"));
		host.tap("makeCallBtn");
		// The host collects intents that no activity of the app answers; the last one is the call.
		Intent pruszkow = host.obceIntencje.get(host.obceIntencje.size() - 1);
		assertEquals(Intent.ACTION_CALL, pruszkow.getAction());
		assertEquals("tel:226667788", pruszkow.getDataString());

		// no address: the default map point's area
		znajdzMnie(53.0, 22.0);
		host.tap("makeCallBtn");
		// With no address, the number comes from the area of the default map point.
		assertEquals("tel:221112233", host.obceIntencje.get(host.obceIntencje.size() - 1).getDataString());
	}

	/** The word shown over the button (the placeholders' art has none). */
	private String slowoNa(String idPrzycisku) {
		// The word is a TextView beside the button in the same parent; the first one shown wins,
		// and null means there is none.
		ViewGroup ramka = (ViewGroup) host.widok(idPrzycisku).getParent();
		for (int i = 0; i < ramka.getChildCount(); i++)
			if (ramka.getChildAt(i) instanceof TextView && ramka.getChildAt(i).isShown())
				return ((TextView) ramka.getChildAt(i)).getText().toString();
		return null;
	}

	@Test
	public void przyciskiUstawienIPolaczeniaMajaSlowaIDzialajaPoDotknieciu() {
		assertEquals("Ustawienia", slowoNa("settingsBtn"));
		assertEquals("Zadzwoń", slowoNa("makeCallBtn"));
		// the words lie over the buttons and leave the finger to them
		host.dotknij("makeCallBtn");
		assertEquals(Intent.ACTION_CALL, host.obceIntencje.get(host.obceIntencje.size() - 1).getAction());
		host.dotknij("settingsBtn");
		assertEquals(UserSettingsActivity_.class, host.activity().getClass());
	}

	@Test
	public void utrataSieciIPowrot() {
		// No active network; the wait gives the app time to notice.
		host.siec(false);
		host.czekaj(2500);
		assertTrue(host.widoczny("logoOfflinePanel"));
		assertEquals("Brak połączenia z siecią.", host.dymek());
		host.siec(true);
		// The app reconnects within this wait, and arrival times work again.
		host.czekaj(6000);
		assertTrue(host.widoczny("logoOnlinePanel"));
		znajdzMnie(52.22971, 21.01221);
		assertEquals("1 min", host.tekst("pin_TextView"));
	}

	@Test
	public void geokoderSzukaAdresuPoNazwie() throws Exception {
		// The geocoder's singleton is used directly, outside any screen.
		java.util.List<pl.com.evvevel.xtaxi.droidcustomer.dto.DroidAdressVO> wynik = pl.com.evvevel.xtaxi.droidcustomer.geocoder.impl.DroidGeocoder_
				.getInstance_(host.activity()).getFromLocationName("Złota 44, Warszawa", 1);
		assertEquals(1, wynik.size());
		assertEquals("Złota 44, Warszawa", wynik.get(0).getPelnyAdres());
		assertEquals(52.2302, wynik.get(0).getLatitude(), 1e-9);
		assertEquals(21.0065, wynik.get(0).getLongitude(), 1e-9);
	}
}
