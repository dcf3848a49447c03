/*
 * Robolectric tests of the order flow against the dispatcher and update server that ZeStandInami
 * starts with fast timings. Each test therefore begins on the new-order screen with a session
 * open. A test fixes a position with znajdzMnie or types an address, goes to the details screen
 * with nextStepBtn and submits. It then polls the tracking status text while the dispatcher moves
 * the order on. Some tests stop standIns.dyspozytor() to provoke communication failures, then
 * start it again so later steps can reach it.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import pl.com.evvevel.xtaxi.droidcustomer.mapview.ObservableMapView;
import pl.com.evvevel.xtaxi.droidcustomer.overlay.DroidItemizedOverlay;
import standin.Dyspozytor;
import standin.StandIns;

/** Jobs 7 to 11 and 13: the order's details, placing, tracking, cancelling, leaving. */
public class ZamowienieTest extends ZeStandInami {

	/**
	 * Orders from the fixed position most tests use: it waits for the details screen, submits, and
	 * leaves time for the order to reach the verifying status.
	 */
	private void zamow() {
		znajdzMnie(52.22971, 21.01221);
		host.tap("nextStepBtn");
		host.czekaj(2000);
		host.tap("orderDetails_SubmitBtn");
		host.czekaj(1500);
	}

	/** Waits up to s seconds for the tracking status text to hold the given words. */
	private void czekajNaStatus(String slowa, int s) {
		// s * 5 polls of 200 ms make s seconds, so s = 5 gives at most 25 polls. The loop stops
		// early once the words appear.
		for (int i = 0; i < s * 5 && !host.tekst("orderProgress_Maxi_Status_TextView").contains(slowa); i++)
			host.czekaj(200);
		// The assertion message is the status text itself, so a timeout shows what the screen held
		// instead.
		assertTrue(host.tekst("orderProgress_Maxi_Status_TextView"), host.tekst("orderProgress_Maxi_Status_TextView").contains(slowa));
	}

	@Test
	public void zamowienieSledzenieIAnulowanie() {
		znajdzMnie(52.22971, 21.01221);
		host.tap("nextStepBtn");
		host.czekaj(2000);
		assertEquals("Marszałkowska 100, Warszawa", host.tekst("orderDetails_SelectedAdress"));
		assertEquals("1 min", host.tekst("orderDetails_AsapArrivalTimeLabel_maly_ekran"));
		host.tap("orderDetails_SubmitBtn");
		host.czekaj(1500);
		assertEquals("Zamówienie jest weryfikowane", host.tekst("orderProgress_Maxi_Status_TextView"));
		// With 2 s of verifying and 2 s of acceptance, 5 s leaves room for each step.
		czekajNaStatus("Przyjęto: wóz 12, Skoda Octavia, srebrny", 5);
		czekajNaStatus("jedzie do Ciebie", 5);
		// The waiting time must read 0:ss, so the car is under a minute away at 150 km/h.
		assertTrue(host.tekst("orderProgress_Maxi_Czas_oczekiwania_TextView").matches("0:[0-5]\\d"));

		host.tap("orderDetails_Mapa_Button");
		host.czekaj(1500);
		// The first overlay holds the markers. There are two here, but only one in the test that
		// has no position fix.
		DroidItemizedOverlay znaczniki = (DroidItemizedOverlay) ((ObservableMapView) host.widok("mapView")).getOverlays().get(0);
		assertEquals(2, znaczniki.size());
		String dystans = host.tekst("orderProgress_mini_dystans");
		String czas = host.tekst("orderProgress_Mini_Czas_oczekiwania_TextView");
		assertTrue(dystans, dystans.matches("\\d+ m"));
		host.czekaj(3000);
		// The times are compared as strings, which orders them correctly only while both have the
		// same m:ss shape. For example, "0:37" sorts before "0:40".
		assertTrue(host.tekst("orderProgress_Mini_Czas_oczekiwania_TextView").compareTo(czas) < 0);
		// The number before the space is metres, and it must fall as the car drives for 3 s.
		assertTrue(Integer.parseInt(host.tekst("orderProgress_mini_dystans").split(" ")[0]) < Integer.parseInt(dystans.split(" ")[0]));

		host.tap("orderProgress_Mini_Status_Czas_oczekiwania");
		host.tap("orderDetails_Anuluj_Button");
		assertEquals("Czy anulować zamówienie?", host.dialogTekst());
		host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		host.czekaj(2000);
		assertEquals("Zamówienie zostało anulowane.", host.dialogTekst());
		host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.widoczny("selectAdress_LabelPanel"));
	}

	@Test
	public void bezPolozeniaPasazeraWozNaMapieOdlegloscNieznana() {
		// There is no find-me here, so the passenger has no position and the address is typed by
		// hand.
		host.tap("selectAdress_LabelPanel");
		host.wpisz("selectAdress_UlicaInput", "Złota");
		host.wpisz("selectAdress_NrInput", "44");
		host.tap("nextStepBtn");
		host.czekaj(2000);
		host.tap("orderDetails_SubmitBtn");
		czekajNaStatus("jedzie do Ciebie", 8);
		host.tap("orderDetails_Mapa_Button");
		host.czekaj(2500);
		// Without the passenger's position, the distance shows "?" and only the car's marker is
		// drawn.
		assertEquals("?", host.tekst("orderProgress_mini_dystans"));
		assertEquals(1, ((DroidItemizedOverlay) ((ObservableMapView) host.widok("mapView")).getOverlays().get(0)).size());
	}

	@Test
	public void poPrzyjezdzieAnulowanieNiemozliwe() {
		zamow();
		// 30 s of polling leaves room for the car to arrive.
		czekajNaStatus("czeka na Ciebie", 30);
		host.tap("orderDetails_Anuluj_Button");
		host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		host.czekaj(2000);
		assertEquals("Anulowanie zamówienia nie jest już możliwe.", host.dialogTekst());
	}

	@Test
	public void adresBezNumeruWymagaUwag() {
		znajdzMnie(52.2318, 21.0060);
		host.tap("nextStepBtn");
		host.czekaj(2000);
		assertEquals("Plac Defilad, Warszawa", host.tekst("orderDetails_SelectedAdress"));
		// An empty remark and a two-character remark both get the same alert, since three
		// characters are the minimum for an address without a number.
		for (String uwagi : new String[] { "", "ab" }) {
			host.wpisz("orderDetails_OrderCommentTxt", uwagi);
			host.tap("orderDetails_SubmitBtn");
			assertEquals("Adres nie ma numeru: opisz miejsce w uwagach (co najmniej 3 znaki).", host.dialogTekst());
			host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		}
		host.wpisz("orderDetails_OrderCommentTxt", "pod zegarem");
		host.tap("orderDetails_SubmitBtn");
		host.czekaj(1500);
		assertEquals("Zamówienie jest weryfikowane", host.tekst("orderProgress_Maxi_Status_TextView"));
	}

	@Test
	public void problemyKomunikacyjne() throws Exception {
		znajdzMnie(52.22971, 21.01221);
		host.tap("nextStepBtn");
		host.czekaj(2000);
		standIns.dyspozytor().stop();
		host.tap("orderDetails_SubmitBtn");
		// Up to 75 polls of 200 ms, 15 s in all, for the send to fail while the dispatcher is
		// stopped.
		for (int i = 0; i < 75 && !"Wystąpiły problemy komunikacyjne. Czy ponowić wysyłkę zamówienia?".equals(host.dialogTekst()); i++)
			host.czekaj(200);
		assertEquals("Wystąpiły problemy komunikacyjne. Czy ponowić wysyłkę zamówienia?", host.dialogTekst());
		// The dispatcher is started before the retry is confirmed, so the second send can go
		// through.
		standIns.dyspozytor().start();
		host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		czekajNaStatus("wóz 12", 15);

		host.tap("orderDetails_Anuluj_Button");
		standIns.dyspozytor().stop();
		host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		// Any alert ends the wait. Its text is checked afterwards, so a different alert fails on
		// the comparison instead of timing out.
		for (int i = 0; i < 75 && host.dialog() == null; i++)
			host.czekaj(200);
		assertEquals("Problem komunikacyjny: nie wiadomo, czy zamówienie anulowano.", host.dialogTekst());
		standIns.dyspozytor().start();
	}

	@Test
	public void przerwanieSledzenia() {
		zamow();
		czekajNaStatus("jedzie do Ciebie", 8);
		host.tap("nextStepBtn");
		assertEquals("Czy przestać śledzić zamówienie?", host.dialogTekst());
		host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		host.czekaj(1000);
		assertTrue(host.widoczny("selectAdress_LabelPanel"));
	}

	@Test
	public void dyspozytorWznowionySledzenieTrwa() throws Exception {
		zamow();
		standIns.dyspozytor().stop();
		host.czekaj(4000);
		standIns.dyspozytor().start();
		czekajNaStatus("czeka na Ciebie", 40);
	}

	@Test
	public void zlecenieNieznaneNowemuDyspozytorowi() throws Exception {
		// after a cancelled order, the next one's refusal is told as a refusal
		zamow();
		host.tap("orderDetails_Anuluj_Button");
		host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		host.czekaj(2000);
		assertEquals("Zamówienie zostało anulowane.", host.dialogTekst());
		host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		zamow();
		standIns.dyspozytor().stop();
		// Built from StandIns.DANE, not from the copy with faster timings that ZeStandInami wrote.
		Dyspozytor nowy = new Dyspozytor(StandIns.DANE.resolve("dyspozytor.properties"));
		nowy.start();
		try {
			// Up to 150 polls of 200 ms, 30 s in all, for the app to notice the change and raise
			// an alert.
			for (int i = 0; i < 150 && host.dialog() == null; i++)
				host.czekaj(200);
			assertEquals("Korporacja odrzuciła zamówienie.", host.dialogTekst());
			host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
			assertTrue(host.widoczny("selectAdress_LabelPanel"));
		} finally {
			nowy.stop();
			standIns.dyspozytor().start();
		}
	}

	@Test
	public void powrotZeSzczegolowWyjscieIBezczynnosc() {
		znajdzMnie(52.22971, 21.01221);
		host.tap("nextStepBtn");
		host.tap("orderDetails_CancelBtn");
		assertTrue(host.widoczny("selectAdress_LabelPanel"));
		znajdzMnie(52.22971, 21.01221);
		host.tap("nextStepBtn");
		host.klawisz(KeyEvent.KEYCODE_BACK);
		assertTrue(host.widoczny("selectAdress_LabelPanel"));
		// A second Back on the address screen asks to close the app. The negative answer keeps the
		// app open for the idle check that follows.
		host.klawisz(KeyEvent.KEYCODE_BACK);
		assertEquals("Czy zamknąć program?", host.dialogTekst());
		host.dialogPrzycisk(DialogInterface.BUTTON_NEGATIVE);
		// five idle minutes of the status loop: the closing toast comes first
		ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS);
		assertEquals("Program Taxi Próbne zostanie zamknięty.", host.dymek());
	}
}
