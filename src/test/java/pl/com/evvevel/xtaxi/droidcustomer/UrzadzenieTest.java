/*
 * Robolectric tests of how the new-order screen deals with the device. In each test, @Before
 * writes the registered user's file so that start() opens that screen. Location providers are
 * switched through host.dostawca before start, because the check and its alert come when the
 * screen opens. Other tests read private fields of the activity and the application by reflection.
 * They check that closing the screen stops its repeating task and its location listeners, and that
 * a tap plays a sound.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 15 and 16 on a registered user's app: leaving, location services, volume keys. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UrzadzenieTest {
	private final Host host = new Host();

	@Before
	public void zarejestrowany() throws Exception {
		Files.write(Host.pliki().resolve("uzytkownik.par"), "{\"nr_telefonu\":\"600100200\",\"nazwa\":\"Janina\"}".getBytes(StandardCharsets.UTF_8));
	}

	@org.junit.After
	public void zakoncz() {
		host.zakoncz();
	}

	@Test
	public void wylaczonyGps() {
		host.dostawca(LocationManager.GPS_PROVIDER, false);
		host.start();
		assertEquals("GPS jest wyłączony. Włącz go, aby dokładniej ustalić położenie.", host.dialogTekst());
	}

	@Test
	public void wylaczonaLokalizacjaSieciowaOtwieraUstawienia() {
		host.dostawca(LocationManager.NETWORK_PROVIDER, false);
		host.start();
		assertEquals("Lokalizacja przez sieć jest wyłączona. Czy otworzyć ustawienia lokalizacji?", host.dialogTekst());
		host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		// The positive button must open an activity outside the app. Its intent is the first one
		// Host recorded in obceIntencje, and it carries the location-settings action.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.obceIntencje.get(0).getAction());
	}

	@Test
	public void zamknieciePrzestajeSledzicStatusIPolozenie() {
		host.start();
		// The activity is kept before shutdown because its fields are read afterwards.
		Activity ekran = host.activity();
		host.zakoncz();
		Handler petla = ReflectionHelpers.getField(ekran, "fHandler");
		// The Handler must hold no pending fUpdateStatusTask, so the status loop cannot run again
		// after the screen closes.
		assertFalse(petla.hasCallbacks(ReflectionHelpers.getField(ekran, "fUpdateStatusTask")));
		LocationManager lm = (LocationManager) ekran.getSystemService(Context.LOCATION_SERVICE);
		// The shadow LocationManager lists every listener still registered, so an empty list means
		// every location request was removed.
		assertTrue(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void dzwiekiIKlawiszeGlosnosci() {
		host.start();
		host.tap("findMeBtn");
		Object jingle = ReflectionHelpers.getField(host.activity().getApplication(), "jingle");
		SoundPool dzwieki = ReflectionHelpers.getField(jingle, "soundPool");
		// The SoundPool is reached through the application's jingle field, and its shadow records
		// which raw resource was played.
		assertTrue(shadowOf(dzwieki).wasResourcePlayed(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.raw.opstbeep));

		AudioManager audio = (AudioManager) host.activity().getSystemService(Context.AUDIO_SERVICE);
		// The volume is read first, so the check is relative: one step up must add 1 and one step
		// down must take it back, whatever the starting level.
		int przed = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		host.klawisz(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(przed + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.klawisz(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(przed, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The volume keys must not move the app off the new-order screen.
		assertTrue(host.activity() instanceof NewOrderActivity_);
	}
}
