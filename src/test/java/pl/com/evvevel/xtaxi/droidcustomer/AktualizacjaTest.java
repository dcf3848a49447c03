/*
 * Checks the offer of a newer version when one is available. Accepting the offer downloads a
 * package over a partial one left from an earlier run, and then hands it to the system installer.
 * Afterwards the settings screen still offers the version for download.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import java.nio.file.Files;

import org.junit.Test;

/** Job 14: the self-update, when the app was not installed from a store. */
public class AktualizacjaTest extends ZeStandInami {

	{
		// An instance initializer sets this when JUnit builds the test object, before its setup
		// methods run.
		odrzucOferteWersji = false;
	}

	/** A download cut off midway left part of a package behind. */
	@Override
	protected void przedStartem() throws Exception {
		// Only the four bytes a ZIP archive opens with.
		Files.write(Host.pliki().resolve("update.apk"), new byte[] { 'P', 'K', 3, 4 });
	}

	@Test
	public void nowaWersjaPobieranaIInstalowana() throws Exception {
		assertEquals("Dostępna jest nowa wersja programu (4). Czy ją pobrać? System pobierze uaktualnienie i powiadomi o dalszych krokach.",
				host.dialogTekst());
		host.dialogPrzycisk(DialogInterface.BUTTON_POSITIVE);
		host.czekaj(2000);
		// The partial file is replaced by the full download, not appended to or kept.
		assertTrue(Files.readAllLines(Host.pliki().resolve("update.apk")).get(0).startsWith("Stand-in package file"));
		Intent instalacja = host.obceIntencje.get(host.obceIntencje.size() - 1);
		assertEquals(Intent.ACTION_VIEW, instalacja.getAction());
		assertEquals("application/vnd.android.package-archive", instalacja.getType());
		// The installer is pointed at the package in the app's files folder.
		assertTrue(instalacja.getDataString().endsWith("/files/update.apk"));

		host.tap("settingsBtn");
		// Settings keeps offering version 4 after the install is handed off.
		assertEquals("Pobierz nową wersję (4)", host.tekst("informacjaButtonNowaWersjaDoPobrania"));
	}
}
