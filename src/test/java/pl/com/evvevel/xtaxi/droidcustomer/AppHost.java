package pl.com.evvevel.xtaxi.droidcustomer;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import standin.StandIns;

/**
 * The app's start (README): runs the manifest's launcher activity in Robolectric with the
 * stand-ins up, then plays the user's steps from the file named by -Dkroki (one a line) and
 * prints what the screen shows after each. Steps: czekaj S | tap ID | wpisz ID TEKST |
 * klawisz back|enter|volume_up|volume_down | polozenie LAT LON [DOKLADNOSC] |
 * dostawca gps|network on|off | siec on|off | przeciagnij ID DX DY | wybierz ID POZYCJA |
 * dialog tak|nie | zaznacz POZYCJA | dyspozytor stop|start. Without -Dstandin=off the stand-ins run in this process.
 * -Ddyspozytor=FILE gives the dispatcher stand-in other settings. -Dpamiec=DIR keeps the device's storage of the app in DIR from one run to the next, as a phone
 * keeps it across restarts of the app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppHost {

	@Test
	public void uruchom() throws Exception {
		// With -Dstandin=off, nothing is started here and standIns stays null.
		StandIns standIns = "off".equals(System.getProperty("standin")) ? null
				: new StandIns(Paths.get(System.getProperty("dyspozytor", StandIns.DANE.resolve("dyspozytor.properties").toString())), StandIns.DANE).start();
		String plik = System.getProperty("kroki");
		// Without a steps file, the run only lets five seconds pass.
		List<String> kroki = plik == null || plik.isEmpty() ? Arrays.asList("czekaj 5")
				: Files.readAllLines(Paths.get(plik), StandardCharsets.UTF_8);
		String pamiec = System.getProperty("pamiec");
		// The saved storage is copied in before the app starts, since the app reads its files when
		// it is created.
		if (pamiec != null && !pamiec.isEmpty())
			if (Files.isDirectory(Paths.get(pamiec)))
				Host.kopiuj(Paths.get(pamiec), Host.pliki());
		Host host = new Host();
		int i = 0;
		// Leading "dostawca" steps run before start, so the app starts with those providers as
		// set; Host.start turns on only the others.
		while (i < kroki.size() && kroki.get(i).startsWith("dostawca"))
			krok(host, standIns, kroki.get(i++));
		host.start();
		System.out.println("> start\n" + host.ekran());
		for (; i < kroki.size(); i++) {
			String k = kroki.get(i).trim();
			// Blank lines and lines starting with # are skipped, but only after the start.
			if (k.isEmpty() || k.startsWith("#"))
				continue;
			krok(host, standIns, k);
			System.out.println("> " + k + "\n" + host.ekran());
		}
		host.zakoncz();
		// Storage is copied back after zakoncz, so what the activities write while closing is
		// kept.
		if (pamiec != null && !pamiec.isEmpty())
			Host.kopiuj(Host.pliki(), Paths.get(pamiec));
		if (standIns != null)
			standIns.stop();
	}

	private static void krok(Host host, StandIns standIns, String k) throws Exception {
		// Splitting into at most three parts keeps the spaces in wpisz text; steps with more
		// arguments split again below.
		String[] a = k.split(" ", 3);
		switch (a[0]) {
		case "czekaj":
			// Seconds may be fractional: "0.5" waits 500 ms.
			host.czekaj((long) (Double.parseDouble(a[1]) * 1000));
			break;
		case "tap":
			host.tap(a[1]);
			break;
		case "wpisz":
			host.wpisz(a[1], a.length > 2 ? a[2] : "");
			break;
		case "klawisz":
			// Any key name other than the first three is treated as volume down.
			host.klawisz(a[1].equals("back") ? KeyEvent.KEYCODE_BACK : a[1].equals("enter") ? KeyEvent.KEYCODE_ENTER
					: a[1].equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
			break;
		case "polozenie": {
			String[] b = k.split(" ");
			// Accuracy defaults to 10 m; the short wait lets the app receive the position.
			host.polozenie(Double.parseDouble(b[1]), Double.parseDouble(b[2]), b.length > 3 ? Float.parseFloat(b[3]) : 10f);
			host.czekaj(200);
			break;
		}
		case "dostawca":
			host.dostawca(a[1], a[2].equals("on"));
			break;
		case "przeciagnij": {
			String[] b = k.split(" ");
			host.przeciagnij(b[1], Float.parseFloat(b[2]), Float.parseFloat(b[3]));
			break;
		}
		case "wybierz":
			host.wybierz(a[1], Integer.parseInt(a[2]));
			break;
		case "dialog":
			// "tak" or "ok" presses the positive button, and any other word the negative one.
			host.dialogPrzycisk(a[1].equals("tak") || a[1].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
			break;
		case "siec":
			host.siec(a[1].equals("on"));
			break;
		case "zaznacz":
			host.dialogPozycja(Integer.parseInt(a[1]));
			break;
		case "dyspozytor":
			if (a[1].equals("stop"))
				standIns.dyspozytor().stop();
			else
				standIns.dyspozytor().start();
			break;
		default:
			throw new IllegalArgumentException("Nieznany krok: " + k);
		}
	}
}
