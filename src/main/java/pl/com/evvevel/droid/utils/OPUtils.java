package pl.com.evvevel.droid.utils;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.CRC32;

/**
 * Helpers of the protocol: a 32-bit millisecond tick counter, OLE Automation dates, the frame and
 * key checksums and the protocol's simple cipher.
 */
public class OPUtils {

	/** Day 0 of OLE Automation dates. */
	private static final LocalDateTime OLE_DZIEN_ZERO = LocalDateTime.of(1899, 12, 30, 0, 0);
	/**
	 * Milliseconds in a day, held as a double so the division below keeps the time of day as a
	 * fraction: noon adds 43,200,000 / 86,400,000 = 0.5.
	 */
	private static final double MS_NA_DOBE = 24.0 * 60 * 60 * 1000;

	/** Milliseconds of a monotonic clock, wrapping at 32 bits like a system tick counter. */
	public static long GetTickCount() {
		// nanoTime has no fixed origin, so only differences between ticks mean anything. The mask
		// wraps the count about every 49.7 days.
		return UInt(System.nanoTime() / 1000000L);
	}

	/** Milliseconds from iSince to now, as an unsigned 32-bit difference. */
	public static int GetTickCountSince(long iSince) {
		return GetTickCountSince(GetTickCount(), iSince);
	}

	/**
	 * Subtracting first and masking after gives the right gap across a wrap: now 5 and since
	 * 0xFFFFFFFB give 10. The cast to int makes gaps of 2^31 ms or more negative.
	 */
	public static int GetTickCountSince(long iNow, long iSince) {
		return (int) UInt(iNow - iSince);
	}

	/** The low 32 bits as an unsigned value. */
	public static long UInt(long iValue) {
		return iValue & 0xFFFFFFFFL;
	}

	/** Days since 1899-12-30 with the time of day as the fraction, from the calendar's own wall-clock fields. */
	public static double DateToOleDateTime(GregorianCalendar iData) {
		// The calendar's zone and DST offset are ignored. Only its wall-clock fields count, so the
		// value matches what the calendar shows.
		LocalDateTime czas = LocalDateTime.of(iData.get(Calendar.YEAR), iData.get(Calendar.MONTH) + 1,
				iData.get(Calendar.DAY_OF_MONTH), iData.get(Calendar.HOUR_OF_DAY), iData.get(Calendar.MINUTE),
				iData.get(Calendar.SECOND), iData.get(Calendar.MILLISECOND) * 1000000);
		// 2000-01-01 12:00 is 36526 and a half days after day 0, so it gives 36526.5. Times before
		// day 0 come out negative.
		return ChronoUnit.MILLIS.between(OLE_DZIEN_ZERO, czas) / MS_NA_DOBE;
	}

	/** A calendar of the default time zone holding the wall-clock fields of the OLE date. */
	public static GregorianCalendar OleDateTimeToDate(double iOleData) {
		// The value is rounded to whole milliseconds, so any fraction finer than 1/86,400,000 of a
		// day is lost.
		LocalDateTime czas = OLE_DZIEN_ZERO.plus(Math.round(iOleData * MS_NA_DOBE), ChronoUnit.MILLIS);
		GregorianCalendar wynik = new GregorianCalendar(czas.getYear(), czas.getMonthValue() - 1, czas.getDayOfMonth(),
				czas.getHour(), czas.getMinute(), czas.getSecond());
		// The constructor takes no milliseconds, so they are set separately.
		wynik.set(Calendar.MILLISECOND, czas.getNano() / 1000000);
		return wynik;
	}

	/** CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) of iSize bytes from iOffset. */
	public static int ObliczCrc16CCITT(byte[] iDane, int iOffset, int iSize) {
		// Starts at 0xFFFF with no final XOR, so "123456789" in ASCII gives 0x29B1. iOffset +
		// iSize must lie within iDane.
		int crc = 0xFFFF;
		for (int i = iOffset; i < iOffset + iSize; i++) {
			// Bits shifted past bit 15 never feed back into the low 16, so the final mask can drop
			// them.
			crc ^= (iDane[i] & 0xFF) << 8;
			for (int b = 0; b < 8; b++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return crc & 0xFFFF;
	}

	/** CRC-32 (as zip computes it) of iSize bytes from iOffset. */
	public static long ObliczCrc32(byte[] iDane, int iOffset, int iSize) {
		CRC32 crc = new CRC32();
		crc.update(iDane, iOffset, iSize);
		// getValue holds the unsigned 32-bit CRC in a long and is never negative. "123456789"
		// gives 0xCBF43926.
		return crc.getValue();
	}

	/**
	 * The protocol's simple cipher: each byte is XORed with a key stream drawn from the low 32 bits
	 * of the three keys, so decrypting with the same keys undoes it.
	 */
	public static void CryptSimpleL_Encrypt(byte[] iDane, int iOffset, int iSize, long iK1, long iK2, long iK3) {
		// Each call starts the key stream afresh from the keys at iOffset. A buffer must therefore
		// be encrypted and decrypted with the same splits into calls.
		long s1 = UInt(iK1), s2 = UInt(iK2), s3 = UInt(iK3);
		for (int i = iOffset; i < iOffset + iSize; i++) {
			// Masking after each step keeps every state below 2^32, so the products stay within a
			// long.
			s1 = UInt(s1 * 1103515245L + 12345L);
			s2 = UInt(s2 * 69069L + 1L);
			s3 = UInt((s3 << 7) ^ (s3 >>> 11) ^ s1);
			// The byte cast keeps the low 8 bits: bits 24-31 of s1, bits 16-23 of s2 and the low
			// byte of s3.
			iDane[i] ^= (byte) ((s1 >>> 24) ^ (s2 >>> 16) ^ s3);
		}
	}

	/**
	 * XOR with the same key stream is its own inverse, so decrypting is the same pass.
	 */
	public static void CryptSimpleL_Decrypt(byte[] iDane, int iOffset, int iSize, long iK1, long iK2, long iK3) {
		CryptSimpleL_Encrypt(iDane, iOffset, iSize, iK1, iK2, iK3);
	}
}
