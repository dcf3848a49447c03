package pl.com.evvevel.xtaxi.droidcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 14: the same version as the app's is not offered. */
public class AktualnaWersjaTest extends ZeStandInami {
	{
		// This is the app's own version, so there is no offer dialog and no download button.
		wersjaDoPobrania = "3";
	}

	@Test
	public void tejSamejWersjiNieOferuje() {
		assertEquals(null, host.dialog());
		host.tap("settingsBtn");
		assertFalse(host.widoczny("informacjaButtonNowaWersjaDoPobrania"));
	}
}
