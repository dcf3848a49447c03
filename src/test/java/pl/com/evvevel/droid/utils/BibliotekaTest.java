/*
 * Robolectric tests for protocol library calls that no screen of the app makes. They cover message
 * round trips through TOPStreamMessageManager, record datasets, stream objects with sections, the
 * boolean expression evaluator, and the UDP client's queue when an unasked message arrives. They
 * also check a live connection to a local Dyspozytor, system-variable substitution and the GPS
 * conversions. Several tests build bytes with one manager or writer and read them back with
 * another, so encoding and decoding are checked against each other.
 */
package pl.com.evvevel.droid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pl.com.evvevel.xtaxi.droidcustomer.protocol.impl.DroidClientImpl_;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.InitRequest;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.OrderInfoUpdate;
import standin.Dyspozytor;
import standin.StandIns;

/** The public calls of the protocol library that no screen of the app makes (job 17). */
@RunWith(RobolectricTestRunner.class)
public class BibliotekaTest {

	@Test
	public void wiadomoscZapisanaIOdczytanaPrzezMenedzera() throws Throwable {
		InitRequest init = new InitRequest();
		init.setDeviceVersion("Taxi, v.1.3");
		init.setSoftVersion(3);
		// A string, ints, a float, a byte struct and the message number must all come back
		// unchanged after the round trip.
		init.setFloat(0x30, 36526.5);
		init.setStruct(0x40, new byte[] { 1, 2, 3 });
		init._NrKomunikatu = 8;
		byte[] bufor = new byte[512];
		TOPStreamMessageManager menedzer = new TOPStreamMessageManager() {
			@Override
			public TOPStreamMessage doCreateMessage(int typ) {
				return typ == 0x30 ? new InitRequest() : null;
			}
		};
		// The returned byte count bounds the decode below.
		int n = menedzer.encodeMessageToBytes(init, bufor);
		InitRequest odczyt = (InitRequest) menedzer.decodeMessageFromStream(bufor, 0, n, true);
		assertEquals("Taxi, v.1.3", odczyt.getDeviceVersion());
		assertEquals(3, odczyt.getSoftVersion());
		assertEquals(36526.5, odczyt.getFloat(0x30), 0);
		assertEquals(3, odczyt.getStruct(0x40).length);
		assertEquals(8, odczyt._NrKomunikatu);
		// a type the manager does not know is kept only when asked for as a plain message
		assertEquals(null, new TOPStreamMessageManager().decodeMessageFromStream(bufor, 0, n, true));
		assertEquals(0x30, new TOPStreamMessageManager().decodeMessageFromStream(bufor, 0, n, false)._TypKomunikatu());
	}

	@Test
	public void zbiorRekordowWiadomosci() throws Throwable {
		TOPStreamMessageDataset zbior = new TOPStreamMessageDataset(0x50);
		// Each record is opened with AddNew, filled and committed with Post, which gives two
		// records holding 12 and 27 in field 1.
		for (int nr : new int[] { 12, 27 }) {
			zbior.AddNew();
			zbior.setInt(1, nr);
			zbior.Post();
		}
		byte[] bufor = new byte[512];
		int n = new TOPStreamMessageManager().encodeMessageToBytes(zbior, bufor);
		TOPStreamMessageDataset odczyt = new TOPStreamMessageDataset();
		new TOPStreamMessageManager().decodeMessageFromStreamToMessage(odczyt, bufor, 0, n);
		assertEquals(2, odczyt.RecordCount());
		// writing leaves the current record loaded
		new TOPStreamMessageManager().encodeMessageToBytes(odczyt, bufor);
		assertEquals(12, odczyt.getInt(1));
		odczyt.Next();
		assertEquals(27, odczyt.getInt(1));
		odczyt.Delete();
		assertEquals(1, odczyt.RecordCount());
		odczyt.Next();
		assertTrue(odczyt.Eof());
	}

	/**
	 * Collects each top-level value in reading order, as a string for the string types and as an
	 * int for the others; doCreateObject supplies a holder for each record of a section.
	 */
	static class Obiekt extends TOPStreamObjects<Obiekt> {
		List<Object> wartosci = new ArrayList<Object>();

		@Override
		protected Obiekt doCreateObject() {
			return new Obiekt();
		}

		@Override
		protected void doValue(TOPStreamReader s, int id, EOPStreamValueType typ) throws Throwable {
			wartosci.add(typ == EOPStreamValueType.stUtf8String || typ == EOPStreamValueType.stAnsiString ? s.getString() : (Object) s.getInt());
		}
	}

	@Test
	public void obiektyZRekordamiWSekcji() throws Throwable {
		TOPStreamWriter w = new TOPStreamWriter();
		w.setInt(1, 7);
		w.setString(2, "Firma");
		w.BeginSection(10);
		w.NewRecord();
		w.setInt(1, 12);
		w.NewRecord();
		w.setInt(1, 27);
		w.EndSection();
		TOPStreamReader r = new TOPStreamReader();
		r.setStream(w.getStreamCopy(), 0, w.StreamSize(), false);
		Obiekt o = new Obiekt();
		o.fromStream(r);
		// Only top-level values reach wartosci; record values go to the record objects, so record
		// 1 holds [27].
		assertEquals("[7, Firma]", o.wartosci.toString());
		assertEquals(2, o.RecordCount());
		assertEquals("[27]", o.get(1).wartosci.toString());
		// records with no object to hold them are passed over, and the values after them still read
		w.setInt(3, 9);
		r.setStream(w.getStreamCopy(), 0, w.StreamSize(), false);
		Obiekt bezRekordow = new Obiekt() {
			@Override
			protected Obiekt doCreateObject() {
				return null;
			}
		};
		bezRekordow.fromStream(r);
		assertEquals("[7, Firma, 9]", bezRekordow.wartosci.toString());
	}

	@Test
	public void wyrazenieLogiczne() {
		TOPWyrazenieBool wb = new TOPWyrazenieBool();
		// opcode 0, and an opcode it does not know, push the instruction's top bit
		byte prawda = (byte) 0x9F, falsz = 0x1F;
		// A null program gives true; a single byte gives true with its top bit set and false
		// without it.
		assertTrue(wb.Oblicz(null));
		assertTrue(wb.Oblicz(new byte[] { (byte) 0x80 }));
		assertFalse(wb.Oblicz(new byte[] { 0x00 }));
		// The asserts fix the outcomes: 0x01 on true, false gives false; 0x02 gives true; 0x04 on
		// false gives true; 0x05 on three trues gives true; 0x06 on two falses gives false.
		assertFalse(wb.Oblicz(new byte[] { prawda, falsz, 0x01 }));
		assertTrue(wb.Oblicz(new byte[] { prawda, falsz, 0x02 }));
		assertTrue(wb.Oblicz(new byte[] { falsz, 0x04 }));
		assertTrue(wb.Oblicz(new byte[] { prawda, prawda, prawda, 0x05 }));
		assertFalse(wb.Oblicz(new byte[] { falsz, falsz, 0x06 }));
		// two values left, or nothing to pop: not a valid expression
		assertFalse(wb.Oblicz(new byte[] { prawda, prawda }));
		assertFalse(wb.Oblicz(new byte[] { 0x01 }));
	}

	@Test
	public void zadanieBezPotokuPrzyjetePodczasWlasnegoZapytania() throws Throwable {
		TOPUdpClient klient = DroidClientImpl_.getInstance_(RuntimeEnvironment.getApplication());
		klient.AskMessageAndNil(new InitRequest());
		// The private queue is reached by its field name, so renaming fListMessages breaks this
		// test at run time.
		List<TOPUdpClient.TOPUdpClientLogic> lista = ReflectionHelpers.getField(klient, "fListMessages");
		// Puts the queued InitRequest into the waiting-for-server state, during which the incoming
		// update must still be accepted.
		lista.get(0).rStatus = TOPUdpClient.ELogicStatus.r_s_czeka_na_odpowiedz_z_serwera;
		OrderInfoUpdate zmiana = new OrderInfoUpdate();
		zmiana._NrKomunikatu = 3;
		byte[] bufor = new byte[512];
		OPBytes dane = new OPBytes();
		dane.setBytes(bufor);
		klient.ClientRecvMessage(dane, 0, new TOPStreamMessageManager().encodeMessageToBytes(zmiana, bufor));
		// The update is queued as a second entry of type r_t_Recv rather than dropped while the
		// client's own request waits.
		assertEquals(2, lista.size());
		assertEquals(TOPUdpClient.ELogicType.r_t_Recv, lista.get(1).rTyp);
	}

	@Test
	public void polaczenieZIdentyfikatoremSpozaAscii() throws Throwable {
		Path katalog = Files.createTempDirectory("dyspozytor");
		Files.copy(StandIns.DANE.resolve("wozy.csv"), katalog.resolve("wozy.csv"));
		Files.write(katalog.resolve("d.properties"), ("port=47001\nidentyfikator=klient-żółw-01\nhaslo=haslo-klienta-01\n"
				+ "klucz_systemowy=5A17C3E9\nwozy=wozy.csv\n").getBytes(StandardCharsets.UTF_8));
		Dyspozytor dyspozytor = new Dyspozytor(katalog.resolve("d.properties"));
		dyspozytor.start();
		TOPUdpClient klient = new TOPUdpClient();
		klient.IPAddress = "127.0.0.1";
		klient.IPPort = 47001;
		// Port, identifier, password and system key must match the properties written above; the
		// identifier contains non-ASCII letters and is written there as UTF-8.
		klient.Identyfikator = "klient-żółw-01";
		klient.Haslo = "haslo-klienta-01";
		klient.KluczSystemowy = 0x5A17C3E9L;
		klient.Open();
		// Polls at most 50 times at 100 ms intervals, giving the client about five seconds to
		// connect.
		for (int i = 0; i < 50 && klient.Status() != EOPUdpClientStatus.statConnected; i++)
			Thread.sleep(100);
		// The status is read before Close and asserted only after stop, so the dispatcher stops
		// whatever state was reached.
		EOPUdpClientStatus status = klient.Status();
		klient.Close();
		dyspozytor.stop();
		assertEquals(EOPUdpClientStatus.statConnected, status);
	}

	@Test
	public void zmienneSystemowe() {
		android.text.format.Time teraz = new android.text.format.Time();
		teraz.setToNow();
		// {date} becomes today's date as yyyy-mm-dd, while an unknown name such as {X} stays as
		// written.
		assertEquals("Data: " + teraz.format("%Y-%m-%d") + ", {X}", new TOPZmienneSystemowe().Zamien("Data: {date}, {X}"));
		assertTrue(new TOPZmienneSystemowe().Zamien("{Now}").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	}

	@Test
	public void gps() {
		// Points 0.001 degree of latitude apart come out about 111.3 apart, which matches metres,
		// within 0.5.
		assertEquals(111.3, TOPGps.Dystans(52.0, 21.0, 52.001, 21.0), 0.5);
		assertEquals(525000000, TOPGps.GpsToInt(52.5));
		// GpsToInt scales by 10,000,000 (52.5 gives 525,000,000); GpsToInt_opst scales by
		// 3,600,000 (52.5 gives 189,000,000), and IntToGps_opst reverses it within 1e-9.
		assertEquals(189000000, TOPGps.GpsToInt_opst(52.5));
		assertEquals(52.5, TOPGps.IntToGps_opst(TOPGps.GpsToInt_opst(52.5)), 1e-9);
	}
}
