/*
 * Seeds the address history with one entry in Radom before the app starts. It then checks that
 * choosing that entry is refused with a dialog, since the address lies outside the served area.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Job 6: a history address outside the served area is not taken. */
public class HistoriaPozaObszaremTest extends ZeStandInami {

	@Override
	protected void przedStartem() throws Exception {
		// Written before start, so the app reads it as its stored history; the coordinates use the
		// same scaled order as RegulyTest's adres().
		Files.write(Host.pliki().resolve("adresy.tdb"),
				"[[\"Żeromskiego\",\"10\",\"Radom\",\"\",3,0,21147100,51402700,\"\",\"\",8]]".getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void adresHistorycznyPozaObszarem() {
		host.tap("selectAdress_LabelPanel");
		host.wybierz("selectAdress_ListaAdresow", 0);
		assertEquals("Ten adres leży poza obszarem obsługiwanym przez korporację.", host.dialogTekst());
	}
}
