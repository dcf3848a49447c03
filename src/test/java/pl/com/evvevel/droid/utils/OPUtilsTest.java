/*
 * Checks the shared utility routines: a 32-bit wrapping tick counter, conversion between calendars
 * and OLE day numbers, two checksums over a slice of a buffer, and a keyed cipher that only the
 * same keys undo.
 */
package pl.com.evvevel.droid.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class OPUtilsTest {

	@Test
	public void licznikCzasuZawijaSieNa32Bitach() {
		// UInt keeps the low 32 bits, so 0xABCD12345678 becomes 0x12345678.
		assertEquals(0x12345678L, OPUtils.UInt(0xABCD12345678L));
		// The difference wraps at 2^32: from 0xFFFFFFF0 to 5 is 16 steps to the wrap plus 5, so
		// 21.
		assertEquals(21, OPUtils.GetTickCountSince(5, 0xFFFFFFF0L));
		assertEquals(1000, OPUtils.GetTickCountSince(3000, 2000));
		long teraz = OPUtils.GetTickCount();
		assertEquals(teraz, OPUtils.UInt(teraz));
	}

	@Test
	public void dataOleToDniOd30Grudnia1899() {
		assertEquals(0.0, OPUtils.DateToOleDateTime(new GregorianCalendar(1899, Calendar.DECEMBER, 30)), 1e-9);
		// Day 0 is 30 December 1899, and 1 January 2000 lies 36526 days later. On the next line,
		// 18:00 adds 0.75 of a day.
		assertEquals(36526.0, OPUtils.DateToOleDateTime(new GregorianCalendar(2000, Calendar.JANUARY, 1)), 1e-9);
		assertEquals(36526.75, OPUtils.DateToOleDateTime(new GregorianCalendar(2000, Calendar.JANUARY, 1, 18, 0)), 1e-9);
		// the calendar's own wall-clock fields count, whatever its zone
		GregorianCalendar gmt = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		gmt.clear();
		gmt.set(2000, Calendar.JANUARY, 1, 18, 0);
		assertEquals(36526.75, OPUtils.DateToOleDateTime(gmt), 1e-9);

		// 45000.5 is noon of 15 March 2023, compared as instants.
		GregorianCalendar c = OPUtils.OleDateTimeToDate(45000.5);
		assertEquals(new GregorianCalendar(2023, Calendar.MARCH, 15, 12, 0).getTimeInMillis(), c.getTimeInMillis());
		GregorianCalendar d = new GregorianCalendar(2026, Calendar.DECEMBER, 12, 21, 7, 33);
		d.set(Calendar.MILLISECOND, 250);
		assertEquals(d.getTimeInMillis(), OPUtils.OleDateTimeToDate(OPUtils.DateToOleDateTime(d)).getTimeInMillis());
	}

	@Test
	public void sumyKontrolne() {
		byte[] dane = "x123456789y".getBytes(StandardCharsets.US_ASCII);
		// Offset 1 and length 9 take only the digits 1 to 9, so the x and y around them must not
		// change either sum.
		assertEquals(0x29B1, OPUtils.ObliczCrc16CCITT(dane, 1, 9));
		assertEquals(0xCBF43926L, OPUtils.ObliczCrc32(dane, 1, 9));
	}

	@Test
	public void szyfrOdwracalnyTylkoTymiSamymiKluczami() {
		byte[] jawne = "ramka protokolu 0123456789".getBytes(StandardCharsets.US_ASCII);
		byte[] b = jawne.clone();
		OPUtils.CryptSimpleL_Encrypt(b, 2, b.length - 2, 0x1234567890L, 77, 0xFFFFFFFFL);
		// Offset 2 leaves the first two bytes as they were.
		assertEquals(jawne[0], b[0]);
		assertFalse(Arrays.equals(jawne, b));
		byte[] zle = b.clone();
		// A second key that is off by one gives different bytes, not the plain text.
		OPUtils.CryptSimpleL_Decrypt(zle, 2, zle.length - 2, 0x1234567890L, 78, 0xFFFFFFFFL);
		assertFalse(Arrays.equals(jawne, zle));
		OPUtils.CryptSimpleL_Decrypt(b, 2, b.length - 2, 0x1234567890L, 77, 0xFFFFFFFFL);
		assertArrayEquals(jawne, b);
	}
}
