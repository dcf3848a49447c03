/*
 * Implements the client side of a datagram session protocol. Outgoing messages are batched into
 * one buffer behind a 12-byte header, sealed with a CRC16 and a key-derived cipher, and handed to
 * doSendUdpMess. RecvUdpMess verifies, decrypts and splits incoming datagrams and dispatches each
 * message by type. Connect sends a CONNECT sealed with KluczSystemowy and session id 0; the nested
 * TOPUdpSecCrypt derives session keys from the CONNECT_ACK, and later traffic is sealed with those
 * keys. doTimer must be called periodically: it resends unacknowledged control messages with
 * growing waits, sends keep-alives, requests time and statistics, and flushes delayed batches.
 * Round-trip delays and a clock correction come from TIMESYS messages matched against a ring of
 * recent send times, and subclasses react through the empty do* hooks.
 */
package pl.com.evvevel.droid.utils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;

public class TOPUdpSecBase {
	/**
	 * Length of the rings that remember recent send times, frame ids and measured delays; every
	 * ring index wraps modulo this value.
	 */
	final static int C_UDPSEC_STAT_ARRAY_SIZE = 11;
	/**
	 * Upper bound for message bytes in one datagram after the header; SendMessage flushes the
	 * batch first when a new message would push the total past it.
	 */
	public final static int C_UDPSEC_MAXSIZE_DANE = 1198;
	public final static int C_UDPSEC_MAXSIZE_MESS = 8192;
	final static int C_CZAS_PROFILER_PRZERWA = 600000;
	final static int C_CZAS_PROFILER_WYSYLAJ_PRZEZ = 60000;
	/**
	 * A TIMESYS is only piggybacked in SendUDP when something was received within this many
	 * milliseconds.
	 */
	final static int C_CZAS_TIMESYS_MAX_OPOZNIENIE = 40000;

	/**
	 * Message type codes are stored in the high four bits of each message's first byte, so every
	 * code must stay within 0..15.
	 */
	public final static int C_UDPSEC_MESS_CONNECT = 0;
	public final static int C_UDPSEC_MESS_CONNECT_ACK = 1;
	public final static int C_UDPSEC_MESS_DISCONNECT = 2;
	public final static int C_UDPSEC_MESS_DISCONNECT_ACK = 3;
	public final static int C_UDPSEC_MESS_HELLO = 4;
	public final static int C_UDPSEC_MESS_HELLO_ACK = 5;
	public final static int C_UDPSEC_MESS_TIMESYS = 6;
	public final static int C_UDPSEC_MESS_TIMESYS_SHORT = 7;
	public final static int C_UDPSEC_MESS_ASK_TIMESYS = 8;
	public final static int C_UDPSEC_MESS_GET_STAT = 9;
	public final static int C_UDPSEC_MESS_STAT = 10;
	public final static int C_UDPSEC_MESS_MESSAGE = 15;

	// naglowek pakietu UDP
	public final static int HDR_B_ID_1 = 0; // Byte
	public final static int HDR_B_ID_2 = 1; // Byte
	public final static int HDR_W_ID_RAMKI = 2; // UInt16
	/**
	 * The session id occupies bytes 4..7; the value 0 marks a datagram sealed with KluczSystemowy
	 * rather than with session keys.
	 */
	public final static int HDR_L_ID_SESJA = 4; // UInt
	/**
	 * Bytes 8..11 hold the frame key and the CRC16 (see HDR_W_KLUCZ_RAMKI and HDR_W_CRC16), so
	 * messages start at byte 12.
	 */
	public final static int HDR_S_DATA = 12; // MESS

	final static int C_CZAS_ODSWIEZ_STAT_CO = 600000;
	final static int C_CZAS_ODSWIEZ_TIMESYS_CO = 120000;
	/**
	 * 130000 ms; doTimer sends ASK_TIMESYS when no time message arrived for longer than this.
	 */
	final static int C_CZAS_ODSWIEZ_TIMESYS_TIMEOUT = C_CZAS_ODSWIEZ_TIMESYS_CO + 10000;

	final static int C_CZAS_OCZEKIWANIA_NA_ODPOWIEDZ_MIN = 800;
	final static int C_CZAS_OCZEKIWANIA_NA_ODPOWIEDZ_MAX = 2000;
	final static int C_CZAS_OCZEKIWANIA_NA_ODPOWIEDZ_KROK = 150;
	final static int C_CZAS_SPRAWDZANIA_LACZNOSCI = 30000;
	/**
	 * Total attempts for a control message awaiting acknowledgement: the first send plus five
	 * resends before doTimer gives up.
	 */
	final static int C_LICZBA_POWTORZEN_PRZY_ACK = 6;
	final static int C_CZAS_ZWLOKI_NA_WYSLANIE_KOMUNIKATU = 100;

	// naglowek dla ramki typu 0 CONNECT
	public final static int HDR_CON_L_TAG = 0; // UInt
	public final static int HDR_CON_B_TYP = 4; // Byte
	public final static int HDR_CON_SIZEOF = 5;

	// naglowek dla ramki typu 1 CONNECT ACK
	public final static int HDR_CONA_L_TAG = 0; // UInt
	public final static int HDR_CONA_B_TYP = 4; // Byte
	public final static int HDR_CONA_B_WYNIK = 5; // Byte
	public final static int HDR_CONA_L_IDSESJA = 6; // UInt
	public final static int HDR_CONA_SIZEOF = 6;

	// naglowek dla ramki typu 4 HELLO
	public final static int HDR_HELLO_B_TAG = 0;
	public final static int HDR_HELLO_SIZEOF = 1;

	// naglowek dla ramki typu 8 ASK TIMESYS
	public final static int HDR_ASKTIMESYS_B_PRI = 0;
	public final static int HDR_ASKTIMESYS_SIZEOF = 1;

	// naglowek dla ramki typu 9 GET STAT
	// brak danych

	// naglowek dla ramki typu 10 STAT
	public final static int HDR_STAT_L_CZAS_PRACY = 0; // UInt
	public final static int HDR_STAT_L_PAKIETY_WYSLANE = 4; // UInt
	public final static int HDR_STAT_6_DANE_WYSLANE = 8; // UInt64
	public final static int HDR_STAT_L_PAKIETY_ODEBRANE = 16; // UInt
	public final static int HDR_STAT_6_DANE_ODEBRANE = 20; // UInt64
	public final static int HDR_STAT_L_PAKIETY_ZGUBIONE = 28; // UInt
	public final static int HDR_STAT_W_OPOZNIENIE_MIN = 32; // UInt16
	public final static int HDR_STAT_W_OPOZNIENIE_MAX = 34; // UInt16
	public final static int HDR_STAT_W_OPOZNIENIE_AVG = 36; // UInt16
	public final static int HDR_STAT_W_RECONNECT = 38; // UInt16
	/**
	 * 40 bytes, since the last field is a 16-bit word at offset 38.
	 */
	public final static int HDR_STAT_SIZE_OF = HDR_STAT_W_RECONNECT + 2;

	// naglowek dla ramki typu 6 TIMESYS LARGE
	public final static int HDR_TIMESYS_L_W_REF = 0; // UInt16
	public final static int HDR_TIMESYS_L_W_OPOZNIENIE = 2; // UInt16
	public final static int HDR_TIMESYS_L_DT_TIMESYS = 4; // double
	public final static int HDR_TIMESYS_L_B_PRI = 12; // API Byte
	public final static int HDR_TIMESYS_L_SIZEOF = 13;

	// naglowek dla ramki typu 7 TIMESYS SHORT
	public final static int HDR_TIMESYS_S_W_REF = 0; // UInt16
	public final static int HDR_TIMESYS_S_B_OPOZNIENIE = 2; // UInt8
	public final static int HDR_TIMESYS_S_DT_TIMESYS = 3; // double
	public final static int HDR_TIMESYS_S_B_PRI = 11; // API Byte
	public final static int HDR_TIMESYS_S_SIZEOF = 12;

	// naglowek pojedynczej wiadomosci
	public final static int MESS_B_ID_SIZEH = 0; // Byte
	public final static int MESS_B_SIZEL = 1; // Byte
	public final static int MESS_S_DATA = 2;
	/**
	 * Each message has a two-byte prefix: the type in the high nibble of the first byte, and a
	 * 12-bit length split over its low nibble and the second byte.
	 */
	public final static int MESS_SIZEOF = MESS_S_DATA;

	// naglowek szyfrowany (dla kazdego szyfrowanego pakietu)
	public final static int HDR_W_CRC16 = 10;
	public final static int HDR_W_KLUCZ_RAMKI = 8;

	/**
	 * Messages start at this offset; it is also the header part of the minimum size checked in
	 * RecvUdpMess.
	 */
	public static final int HDR_SIZEOF = HDR_S_DATA;

	/**
	 * Set once a session-sealed datagram decrypts correctly; after that, datagrams with session id
	 * 0 are refused and only encrypted control messages are dispatched.
	 */
	boolean fPolaczenieSzyfrowane;

	/**
	 * Refreshed from getStat by doTimer every 10000 ms; its average delay also shortens the resend
	 * wait in _CzasOczekiwaniaNaOdpowiedz.
	 */
	public TOPUdpSecStat Statystyka = new TOPUdpSecStat();

	/**
	 * Frame id of the last datagram received; echoed as the reference in outgoing TIMESYS so the
	 * peer can look up its own send time.
	 */
	int fLastIdRamki;
	long fIdSesja;
	long fConnectTag;
	int fHelloTag;
	private long fTimer_RefreshStat = 0;
	/**
	 * Ring of the last eleven frame ids sent and their tick times, written by SendUDP and searched
	 * by ObsluzTimeSys.
	 */
	long[] fStatSend_IdRamka = new long[C_UDPSEC_STAT_ARRAY_SIZE];
	long[] fStatSend_Time = new long[C_UDPSEC_STAT_ARRAY_SIZE];
	long fTime_LastSend;
	/**
	 * Nonzero from Connect until the first session-sealed send or receipt; while it is set in
	 * ussOk, doTimer forces a HELLO after 3000 ms.
	 */
	long fTime_Connect;
	long fTime_Disconnected;
	/**
	 * Tick of the last accepted datagram; 0 until one arrives, which blocks both the time push and
	 * the profiler probes in SendUDP.
	 */
	long fTime_LastRecv;
	/**
	 * Profiler state (pause flag, start of the current phase, last probe send), all driven by
	 * SendUDP.
	 */
	boolean fTimeSysProfiler_TrybPrzerwa;
	long fTime_TimeSysProfiler;
	long fTime_TimeSysProfiler_LastSend;
	/**
	 * Attempts left for the pending control message; doTimer decrements it on each expired wait.
	 */
	int fCount_SendMessDoAck;
	int fStat_ConnectCount;
	long fStat_PakietyWyslane;
	long fStat_DaneWyslane;
	long fStat_PakietyOdebrane;
	long fStat_DaneOdebrane;
	long fStat_PakietyZgubione;
	int fStatSendIdx;
	/**
	 * Ring of measured round-trip delays in ms; slots holding 0 are skipped by getStat.
	 */
	int[] fStatOpoznienie = new int[C_UDPSEC_STAT_ARRAY_SIZE];
	int fStatOpoznienieIdx;
	long fTime_LastSendTimeSys;
	long fTime_LastRecvTimeSys;

	/**
	 * Outgoing datagram under construction: the header at bytes 0..11 followed by fBuffDaneSize
	 * bytes of batched messages. The constructor replaces this instance with an 8192-byte one.
	 */
	OPBytes fBuffMess = new OPBytes(16384);
	int fBuffDaneSize;

	/**
	 * Time priorities of the peer and of this side; only the side with the higher value pushes its
	 * clock, and a correction is applied only when the peer outranks this side.
	 */
	int fTimeSysPriPeer = 0;
	int fTimeSysPri = 0;
	public String Identyfikator = "";
	public String Haslo = "";

	// struktura dla custom param
	public byte[] ConnectParam = new byte[0];

	// struktura dla custom param ACK
	public byte[] ConnectParamAck = new byte[0];

	// wynik z potwierdzenia CONNECT ACK (0 lub 100)
	public int ConnectResult = 0;

	/**
	 * Milliseconds a batched message may wait before doTimer or SendMessage flushes it; 0 makes
	 * doTimer flush pending messages on every call.
	 */
	public int CzasZwlokiNaWyslanieKomunikatu = C_CZAS_ZWLOKI_NA_WYSLANIE_KOMUNIKATU;

	/**
	 * Quiet period in ms after which doTimer sends a HELLO; 0 or less turns the keep-alive off.
	 */
	public int SprawdzajLacznoscCo = C_CZAS_SPRAWDZANIA_LACZNOSCI;

	public int CzasOczekiwaniaNaOdpowiedzMax = C_CZAS_OCZEKIWANIA_NA_ODPOWIEDZ_MAX;

	public int CzasProfilerPrzerwa = C_CZAS_PROFILER_PRZERWA;

	public int CzasProfilerWysylajPrzez = C_CZAS_PROFILER_WYSYLAJ_PRZEZ;

	/**
	 * GetStat polling interval in ms; 0 turns polling off, and the constructor sets 0 for clients.
	 */
	public int CzasOdswiezStatCo = C_CZAS_ODSWIEZ_STAT_CO;

	boolean fisClient = true;
	public boolean isClient() {
		return fisClient;
	}

	/**
	 * SendUDP only handles version 3 and sends nothing for any other value.
	 */
	int fWersjaProtokolu = 3;
	EOPUdpSecStatus fStatus = EOPUdpSecStatus.ussCreated;

	public EOPUdpSecStatus Status() {
		return fStatus;
	}

	public long IdSesja() {
		return fIdSesja;
	}

	TOPUdpSecCrypt fUdpCrypt;
	/**
	 * Type of the control message awaiting acknowledgement, 0 when none; doTimer picks the resend
	 * by this value, with CONNECT_ACK standing for a pending connect.
	 */
	int fTyp_SendMessDoAck;
	long fTime_SendMessDoAck;
	long fTime_Stat;

	public long KluczSystemowy;

	public TOPUdpSecBase() {
		// fisClient is initialised to true before this body runs, so the client branch is taken
		// and statistics polling starts off.
		if (fisClient) {
			CzasOdswiezStatCo = 0;
		} else {
			CzasOdswiezStatCo = C_CZAS_ODSWIEZ_STAT_CO;
		}

		fBuffMess = new OPBytes(C_UDPSEC_MAXSIZE_MESS);
		fBuffDaneSize = 0;
		// Fixed first identifier byte, checked by RecvUdpMess; the second byte is written on each
		// send in SendUDP.
		fBuffMess.setByte(HDR_B_ID_1, 0x29);
		fBuffMess.setWord(HDR_W_ID_RAMKI, 0);
		fBuffMess.setUInt(HDR_L_ID_SESJA, 0);
		fTime_Stat = OPUtils.GetTickCount();

		KluczSystemowy = 0L;
		fTimeSysPri = 0;
		fTimeSysPriPeer = 0;
		fKorektaCzasuSystemowego = 0;
		fCzyKorektaCzasuSystemowego = false;

		ConnectResult = 0;
	}

	/**
	 * Decrypts in place from the CRC16 onward with keys mixed from the clear frame key and frame
	 * id, then recomputes the CRC16 over bytes 8..end with the CRC field zeroed and compares it
	 * with the stored one. The buffer stays decrypted with its CRC field zeroed whether or not the
	 * check passes.
	 */
	boolean _DecryptUDPData(OPBytes iHdrPtr, int iBuffSize, long iK1, long iK2, long iK3) {
		boolean vResult;

		long vKluczRamki = iHdrPtr.getWord(HDR_W_KLUCZ_RAMKI);
		long vIdRamki = iHdrPtr.getWord(HDR_W_ID_RAMKI);

		OPUtils.CryptSimpleL_Decrypt(iHdrPtr.getBytes(), HDR_W_CRC16,
				iBuffSize - HDR_W_CRC16, (vKluczRamki * vKluczRamki) ^ iK1, iK2,
				(vIdRamki * vKluczRamki) ^ iK3);

		int vCRC16 = iHdrPtr.getWord(HDR_W_CRC16);
		iHdrPtr.setWord(HDR_W_CRC16, 0);
		int vCRC16Obl = OPUtils.ObliczCrc16CCITT(iHdrPtr.getBytes(), HDR_W_KLUCZ_RAMKI, iBuffSize
				- HDR_W_KLUCZ_RAMKI);
		vResult = vCRC16 == vCRC16Obl;

		return vResult;
	}

	/**
	 * Mirror of _DecryptUDPData: draws a random 16-bit frame key, stores the CRC16 computed with
	 * the CRC field zeroed, then encrypts from byte 10. The key triple is (frameKey squared xor
	 * K1, K2, frameId times frameKey xor K3), so any change here needs the same change in the
	 * decryption.
	 */
	void _EncryptUDPData(OPBytes iHdrPtr, int iBuffSize, long iK1, long iK2, long iK3) {

		Random rnd = new Random();
		long vIdRamki = iHdrPtr.getWord(HDR_W_ID_RAMKI);
		long vKluczRamki = ((rnd.nextInt() * rnd.nextInt()) + rnd.nextInt()) & 0xFFFF;

		iHdrPtr.setWord(HDR_W_CRC16, 0);
		iHdrPtr.setWord(HDR_W_KLUCZ_RAMKI, (int) (vKluczRamki & 0xFFFF));

		int vCRC16 = OPUtils.ObliczCrc16CCITT(iHdrPtr.getBytes(), HDR_W_KLUCZ_RAMKI, iBuffSize
				- HDR_W_KLUCZ_RAMKI);
		iHdrPtr.setWord(HDR_W_CRC16, vCRC16);

		OPUtils.CryptSimpleL_Encrypt(iHdrPtr.getBytes(), HDR_W_CRC16, iBuffSize - HDR_W_CRC16,
				(vKluczRamki * vKluczRamki) ^ iK1, iK2, (vIdRamki * vKluczRamki) ^ iK3);
	}

	/**
	 * True only after the session has been disconnected for more than 3000 ms.
	 */
	protected boolean canFree() {
		boolean result;
		if (fStatus == EOPUdpSecStatus.ussDisconnected) {
			result = true;
		} else {
			result = false;
		}
		if (result) {
			if (OPUtils.GetTickCountSince(fTime_Disconnected) > 3000)
				result = true;
			else
				result = false;
		}
		return result;
	}

	/**
	 * Appends one message to the batch under the object lock and records when the first pending
	 * message was added. Payloads of 4096 bytes or more are dropped without notice because the
	 * length field has 12 bits. Example: type 15 with 300 bytes writes 0xF1 then 0x2C.
	 */
	void AddMessage(int iTyp, OPBytes iDanePtr, int iDaneSize) {
		if (iDaneSize < 4096) {
			synchronized (this)
			{
				int vSize = MESS_SIZEOF + iDaneSize;
				if (fTimeDodaniaPierwszegoKomunikatu == 0)
				{
					fTimeDodaniaPierwszegoKomunikatu = OPUtils.GetTickCount();
				}
				int vOffset = HDR_S_DATA + fBuffDaneSize;
				fBuffMess.setByte(vOffset + MESS_B_ID_SIZEH, ((iTyp << 4) | (iDaneSize >> 8)));
				fBuffMess.setByte(vOffset + MESS_B_SIZEL, (iDaneSize & 0xFF));
				if (iDaneSize > 0)
				{
					fBuffMess.setData(vOffset + MESS_S_DATA, iDanePtr.getBytes(), 0, iDaneSize);
				}
				fBuffDaneSize += vSize;
			}

			// Hook called after every append, outside the lock, so a subclass can trigger a timer
			// pass.
			doTimer_ObsluzNatychmiast();
		}
	}

	protected void doTimer_ObsluzNatychmiast() {
	}

	/**
	 * Short form with a one-byte delay. With iTime 0 only the reference and delay (3 bytes) are
	 * sent, which the receiver reads as a delay probe without a time.
	 */
	void AddMessage_TimeSys_Short(int iRef, int iOpoznienie, double iTime) {
		OPBytes vMess = new OPBytes(HDR_TIMESYS_S_SIZEOF);
		int vLen = HDR_TIMESYS_S_SIZEOF;

		vMess.setWord(HDR_TIMESYS_S_W_REF, iRef);
		vMess.setByte(HDR_TIMESYS_S_B_OPOZNIENIE, iOpoznienie);
		vMess.setDouble(HDR_TIMESYS_S_DT_TIMESYS, iTime);
		vMess.setByte(HDR_TIMESYS_S_B_PRI, fTimeSysPri);

		if (iTime == 0)
			vLen = HDR_TIMESYS_S_DT_TIMESYS;

		AddMessage(C_UDPSEC_MESS_TIMESYS_SHORT, vMess, vLen);
	}

	/**
	 * Same layout with a 16-bit delay; a zero time shortens it to 4 bytes.
	 */
	void AddMessage_TimeSys_Large(int iRef, int iOpoznienie, double iTime) {
		final OPBytes vMess = new OPBytes(HDR_TIMESYS_L_SIZEOF);
		int vLen = HDR_TIMESYS_L_SIZEOF;

		vMess.setWord(HDR_TIMESYS_L_W_REF, iRef);
		vMess.setWord(HDR_TIMESYS_L_W_OPOZNIENIE, iOpoznienie);
		vMess.setDouble(HDR_TIMESYS_L_DT_TIMESYS, iTime);
		vMess.setByte(HDR_TIMESYS_L_B_PRI, fTimeSysPri);

		if (iTime == 0)
			vLen = HDR_TIMESYS_L_DT_TIMESYS;

		AddMessage(C_UDPSEC_MESS_TIMESYS, vMess, vLen);
	}

	/**
	 * Picks the form whose delay field can hold the value: 255 ms goes short, 256 ms goes large.
	 */
	void AddMessage_TimeSys(int iRef, int iOpoznienie, double iTime) {
		if (iOpoznienie < 256) {
			AddMessage_TimeSys_Short(iRef, iOpoznienie, iTime);
		} else {
			AddMessage_TimeSys_Large(iRef, iOpoznienie, iTime);
		}
	}

	// Czas systemowy z doGetTimeSys (do nadpisania w potomkach),
	// a gdy ten zwroci 0 - biezacy czas GMT.
	double getTimeSys() {
		double result = doGetTimeSys();
		if (result == 0.0) {
			GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			result = OPUtils.DateToOleDateTime(now);
		}
		return result;
	}

	protected double doGetTimeSys() {
		return 0;
	}

	/**
	 * Seals and sends the current batch, even an empty one. iCryptSystem true seals with
	 * KluczSystemowy and session id 0, as used for CONNECT; false uses the session keys. Each call
	 * advances the frame id and records it with its send time in the ring. Only a client with
	 * protocol version 3 sends anything.
	 */
	void SendUDP(boolean iCryptSystem) {
		long vNow = OPUtils.GetTickCount();

		if (this.fisClient) {
			switch (this.fWersjaProtokolu) {
			case 3:
				fBuffMess.setByte(HDR_B_ID_2, 0x05); // V3
				synchronized (this)
				{
					long vIdSesja = 0L;
					if (!iCryptSystem)
						vIdSesja = this.fIdSesja;
					fBuffMess.setUInt(HDR_L_ID_SESJA, vIdSesja);

					int vIdRamki = this.fBuffMess.getWord(HDR_W_ID_RAMKI);

					// Frame ids are 16-bit and wrap; the first frame after InitParams carries 1.
					++vIdRamki;
					fBuffMess.setWord(HDR_W_ID_RAMKI, vIdRamki);
					++fStatSendIdx;
					fStatSendIdx %= C_UDPSEC_STAT_ARRAY_SIZE;
					fStatSend_Time[fStatSendIdx] = vNow;
					fStatSend_IdRamka[fStatSendIdx] = vIdRamki;

					if (!iCryptSystem) {
						// proba ustawienia czasu lokalnego
						if (fStatus == EOPUdpSecStatus.ussOk) {
							// This side pushes its clock only when it outranks the peer, at most
							// once per 120000 ms, and only while the peer was heard from within
							// 40000 ms.
							if (fTimeSysPri > fTimeSysPriPeer) {
								if ((fTime_LastSendTimeSys == 0) || (OPUtils.GetTickCountSince(vNow,
										fTime_LastSendTimeSys) > C_CZAS_ODSWIEZ_TIMESYS_CO)) {
									if ((fTime_LastRecv != 0) && (OPUtils.GetTickCountSince(vNow,
											fTime_LastRecv) < C_CZAS_TIMESYS_MAX_OPOZNIENIE)) {
										fTime_LastSendTimeSys = vNow;
										fTime_TimeSysProfiler_LastSend = vNow;
										AddMessage_TimeSys(fLastIdRamki,
												OPUtils.GetTickCountSince(vNow, fTime_LastRecv),
												getTimeSys());
									}
								}
							}
						}
						// pomiar profilera
						if (fTime_TimeSysProfiler == 0)
							fTime_TimeSysProfiler = vNow;

						// Profiler cycle: after CzasProfilerPrzerwa ms of pause it switches to a
						// sending phase of CzasProfilerWysylajPrzez ms, during which sends add a
						// time-less TIMESYS at most every 100 ms for the peer's delay measurement.
						if ((fTimeSysProfiler_TrybPrzerwa) && (OPUtils.GetTickCountSince(vNow,
								fTime_TimeSysProfiler) > CzasProfilerPrzerwa) && (fTime_LastRecv != 0)
								&& ((OPUtils.GetTickCountSince(vNow, fTime_LastRecv) < C_CZAS_TIMESYS_MAX_OPOZNIENIE))) {
							fTimeSysProfiler_TrybPrzerwa = false;
							fTime_TimeSysProfiler = vNow;
						}
						if (!fTimeSysProfiler_TrybPrzerwa) {
							if (vNow - fTime_TimeSysProfiler < CzasProfilerWysylajPrzez) {
								if ((fTime_LastRecv != 0)
										&& (OPUtils.GetTickCountSince(vNow, fTime_LastRecv) < C_CZAS_TIMESYS_MAX_OPOZNIENIE)
										&& ((fTime_TimeSysProfiler_LastSend == 0) || (OPUtils
												.GetTickCountSince(vNow,
														fTime_TimeSysProfiler_LastSend) > 100))) {
									fTime_TimeSysProfiler_LastSend = vNow;
									AddMessage_TimeSys(fLastIdRamki,
											OPUtils.GetTickCountSince(vNow, fTime_LastRecv), 0);
								}
							} else {
								fTimeSysProfiler_TrybPrzerwa = true;
								fTime_TimeSysProfiler = vNow;
							}
						}
					}
					// encrypt & copy data
					int vSize = HDR_S_DATA + fBuffDaneSize;
					if (iCryptSystem) {
						_EncryptUDPData(fBuffMess, vSize, KluczSystemowy, KluczSystemowy,
								KluczSystemowy);
					} else {
						this.fUdpCrypt.EncryptUDP(this.fBuffMess, vSize);
					}
					fTime_LastSend = vNow;
					// The first session-sealed send clears fTime_Connect, which stops the forced
					// HELLO in doTimer.
					if ((fisClient) && (!iCryptSystem))
						fTime_Connect = 0;
					doSendUdpMess(fBuffMess, vSize);

					// Reset after the hand-off so the next AddMessage starts a new batch and a new
					// delay window.
					fTimeDodaniaPierwszegoKomunikatu = 0;
					fBuffDaneSize = 0;
					fStat_PakietyWyslane++;
					fStat_DaneWyslane += vSize + 28;
				}
				break;

			}
		}
	}

	/**
	 * Resets session state before a new Connect. Ring indexes start at -1 so the first increment
	 * lands on slot 0, and the frame id in the buffer goes back to 0.
	 */
	void InitParams() {
		fUdpCrypt = null;
		fHelloTag = 0;
		fConnectTag = 0;
		fIdSesja = 0;
		fTime_Disconnected = 0;
		fPolaczenieSzyfrowane = false;
		fTimeDodaniaPierwszegoKomunikatu = 0;
		fTime_LastRecv = 0;

		for (int i = 0; i < fStatSend_IdRamka.length; i++) {
			fStatSend_IdRamka[i] = 0;
			fStatSend_Time[i] = 0;
			fStatOpoznienie[i] = 0;
		}
		fStatSendIdx = -1;
		fStatOpoznienieIdx = -1;
		fTime_LastSendTimeSys = 0;
		fTime_LastRecvTimeSys = 0;
		fTime_TimeSysProfiler = 0;
		fTime_TimeSysProfiler_LastSend = 0;
		fTimeSysProfiler_TrybPrzerwa = false;
		fBuffDaneSize = 0;
		fLastIdRamki = 0;
		fBuffMess.setWord(HDR_W_ID_RAMKI, 0);
	}

	/**
	 * Tick of the first message in the pending batch; 0 when the batch is empty.
	 */
	long fTimeDodaniaPierwszegoKomunikatu;

	/**
	 * Queues an application message (type 15) only in ussOk, flushing first if it would exceed
	 * 1198 bytes: e.g. 1100 bytes pending plus 2+200 gives 1302, so the 1100 go out first. It then
	 * flushes when iSendNow is set or the batching delay has passed. In other states the payload
	 * is discarded, but a pending batch may still be flushed.
	 */
	void SendMessage(OPBytes iDanePtr, int iDaneSize, boolean iSendNow) {

		if (fStatus == EOPUdpSecStatus.ussOk) {
			int vSize = MESS_SIZEOF + iDaneSize;
			if (fBuffDaneSize + vSize > C_UDPSEC_MAXSIZE_DANE) {
				if (fBuffDaneSize > 0)
					SendUDP(false);
			}

			AddMessage(C_UDPSEC_MESS_MESSAGE, iDanePtr, iDaneSize);
		}

		if (iSendNow
				|| (OPUtils.GetTickCountSince(fTimeDodaniaPierwszegoKomunikatu) >= CzasZwlokiNaWyslanieKomunikatu)) {
			if (fBuffDaneSize > 0)
				SendUDP(false);
		}
	}


	/**
	 * Builds the CONNECT through the crypt object and sends it sealed with KluczSystemowy. An
	 * exception from sendConnect, such as a too-short identifier, is dropped and fConnectTag keeps
	 * its value, yet the datagram is still sent.
	 */
	void SendConnect() {
		if (fStatus == EOPUdpSecStatus.ussConnecting) {
			if (fUdpCrypt != null)
			{
				try {
					fConnectTag = fUdpCrypt.sendConnect();
				} catch (Throwable e) {
				}
				fTime_SendMessDoAck = OPUtils.GetTickCount();
				SendUDP(true);
			}
		}
	}

	/**
	 * Unlike HELLO, GET_STAT and ASK_TIMESYS, which are only queued, a DISCONNECT is flushed at
	 * once.
	 */
	void SendDisconnect() {
		if (fStatus == EOPUdpSecStatus.ussDisconnecting) {
			fTime_SendMessDoAck = OPUtils.GetTickCount();
			AddMessage(C_UDPSEC_MESS_DISCONNECT, null, 0);
			SendUDP(false);
		}
	}

	/**
	 * Restarts the acknowledgement wait and queues the current tag; the HELLO leaves with the next
	 * flush.
	 */
	void SendHello() {
		if (fStatus == EOPUdpSecStatus.ussOk) {
			fTime_SendMessDoAck = OPUtils.GetTickCount();
			OPBytes vMess = new OPBytes(HDR_HELLO_SIZEOF);
			vMess.setByte(HDR_HELLO_B_TAG, this.fHelloTag);
			AddMessage(C_UDPSEC_MESS_HELLO, vMess, HDR_HELLO_SIZEOF);
		}
	}

	void SendGetStat() {
		if (fStatus == EOPUdpSecStatus.ussOk) {
			fTime_SendMessDoAck = OPUtils.GetTickCount();
			AddMessage(C_UDPSEC_MESS_GET_STAT, null, 0);
		}
	}

	void SendAskTimeSys() {
		if (fStatus == EOPUdpSecStatus.ussOk) {
			fTime_SendMessDoAck = OPUtils.GetTickCount();
			OPBytes vMess = new OPBytes(HDR_ASKTIMESYS_SIZEOF);
			vMess.setByte(HDR_ASKTIMESYS_B_PRI, this.fTimeSysPri);
			AddMessage(C_UDPSEC_MESS_ASK_TIMESYS, vMess, HDR_ASKTIMESYS_SIZEOF);
		}
	}

	/**
	 * Starts a connection from ussCreated or ussDisconnected, or restarts one from any state when
	 * iWymusConnect is set. It resets state, creates a new crypt object, expects CONNECT_ACK with
	 * six attempts and sends the first CONNECT. When fisClient is false nothing happens.
	 */
	public void Connect(boolean iWymusConnect) throws Throwable {
		if (iWymusConnect || (fStatus == EOPUdpSecStatus.ussCreated) || (fStatus == EOPUdpSecStatus.ussDisconnected)) {
			if (fisClient) {
				InitParams();
				fUdpCrypt = new TOPUdpSecCrypt(this);
				fStatus = EOPUdpSecStatus.ussConnecting;
				fTime_Connect = OPUtils.GetTickCount();
				fTyp_SendMessDoAck = C_UDPSEC_MESS_CONNECT_ACK;
				fCount_SendMessDoAck = C_LICZBA_POWTORZEN_PRZY_ACK;
				SendConnect();
			}
		}
	}

	/**
	 * Allowed only from ussOk; the DISCONNECT is then resent by doTimer until its ack arrives or
	 * the attempts run out.
	 */
	public void Disconnect() {
		if (fStatus == EOPUdpSecStatus.ussOk) {
			fStatus = EOPUdpSecStatus.ussDisconnecting;
			fTyp_SendMessDoAck = C_UDPSEC_MESS_DISCONNECT;
			fCount_SendMessDoAck = C_LICZBA_POWTORZEN_PRZY_ACK;
			SendDisconnect();
		}
	}

	void Obsluz_RecvConnect(OPBytes iDanePtr, int iOffset, int iDaneSize) {
	}

	/**
	 * Accepted only while connecting, with the tag from the CONNECT (a zero tag never matches) and
	 * the same crypt type. A result other than 0 or 100 aborts at once. Otherwise the crypt object
	 * derives the session keys; result 100 still ends in dtConnectingError after ConnectResult and
	 * ConnectParamAck are stored, while 0 adopts the session id and enters ussOk.
	 */
	void Obsluz_RecvConnectAck(OPBytes iDanePtr, int iOffset, int iDaneSize) {
		if (fStatus == EOPUdpSecStatus.ussConnecting) {
			if (iDaneSize >= HDR_CONA_SIZEOF) {
				long vTag = iDanePtr.getUInt(iOffset + HDR_CONA_L_TAG);
				int vTypCrypt = iDanePtr.getByte(iOffset + HDR_CONA_B_TYP);
				int vWynik = iDanePtr.getByte(iOffset + HDR_CONA_B_WYNIK);

				if ((vTag != 0) && (vTag == fConnectTag) && (fUdpCrypt != null)
						&& (fUdpCrypt.getTypCrypt() == vTypCrypt)) {
					if (vWynik != 0 && vWynik != 100) {
						fStatus = EOPUdpSecStatus.ussDisconnected;
						fTime_Disconnected = OPUtils.GetTickCount();
						fTyp_SendMessDoAck = 0;
						fCount_SendMessDoAck = 0;
						fTime_SendMessDoAck = 0;
						doDisconnected(EOPUdpSecDisconnectType.dtConnectingError);
					}
					else {
						boolean vOk = fUdpCrypt.doRecvConnectAck(iDanePtr, iOffset, iDaneSize);
						if (vOk) {

							if (vWynik != 0) {
								fStatus = EOPUdpSecStatus.ussDisconnected;
								fTime_Disconnected = OPUtils.GetTickCount();
								fTyp_SendMessDoAck = 0;
								fCount_SendMessDoAck = 0;
								fTime_SendMessDoAck = 0;
								doDisconnected(EOPUdpSecDisconnectType.dtConnectingError);
							} else {

								fIdSesja = iDanePtr.getUInt(iOffset + HDR_CONA_L_IDSESJA);

								fStatus = EOPUdpSecStatus.ussOk;
								fTyp_SendMessDoAck = 0;
								fCount_SendMessDoAck = 0;
								fTime_SendMessDoAck = 0;
								// Backdating by 120000 ms makes doTimer's 130000 ms check send
								// ASK_TIMESYS about 10000 ms after connecting.
								fTime_LastRecvTimeSys = OPUtils.UInt(OPUtils.GetTickCount() -
										C_CZAS_ODSWIEZ_TIMESYS_CO);
								// Capped because STAT carries this count as a 16-bit word.
								if (fStat_ConnectCount < 65535)
									++fStat_ConnectCount;

								doConnected();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Acknowledges before changing state, so the DISCONNECT_ACK is still sealed with the session
	 * keys. Repeated DISCONNECTs are acknowledged again, but doDisconnected fires only on the
	 * first.
	 */
	void Obsluz_RecvDisconnect(OPBytes iDanePtr, int iOffset,int iDaneSize) {
		boolean vPowiadom = false;
		AddMessage(C_UDPSEC_MESS_DISCONNECT_ACK, null, 0);
		SendUDP(false);

		if (fStatus != EOPUdpSecStatus.ussDisconnected)
			vPowiadom = true;

		fStatus = EOPUdpSecStatus.ussDisconnected;
		fTime_Disconnected = OPUtils.GetTickCount();
		if (vPowiadom) {
			doDisconnected(EOPUdpSecDisconnectType.dtByPeer);

		}
	}

	/**
	 * Only a pending disconnect is completed; a stray ack in any other state is ignored.
	 */
	void Obsluz_RecvDisconnectAck(OPBytes iDanePtr, int iOffset, int iDaneSize) {
		if (fStatus == EOPUdpSecStatus.ussDisconnecting) {
			this.fTyp_SendMessDoAck = 0;
			this.fCount_SendMessDoAck = 0;
			this.fTime_SendMessDoAck = 0;
			fStatus = EOPUdpSecStatus.ussDisconnected;
			fTime_Disconnected = OPUtils.GetTickCount();

			doDisconnected(EOPUdpSecDisconnectType.dtByHost);
		}
	}

	/**
	 * Computes min, max and average over the positive entries of the delay ring, each clamped to
	 * 65535 for the 16-bit STAT fields; with no entries all three are 0. Example: entries 100 and
	 * 300 give min 100, max 300, avg 200.
	 */
	public void getStat(TOPUdpSecStat iStat) {
		int vMin = Integer.MAX_VALUE;
		int vMax = 0;
		int vSuma = 0;
		int vCount = 0;

		for (int i = 0; i < C_UDPSEC_STAT_ARRAY_SIZE; ++i) {
			int vValue = fStatOpoznienie[i];
			if (vValue > 0) {
				if (vValue < vMin) {
					vMin = vValue;
				}
				if (vValue > vMax) {
					vMax = vValue;
				}
				vSuma += vValue;
				vCount++;
			}
		}

		int vAvg;
		if (vCount > 0) {
			vAvg = vSuma / vCount;
		} else {
			vAvg = vMax = vMin = 0;
		}

		if (vMin > 65535)
			vMin = 65535;
		if (vMax > 65535)
			vMax = 65535;
		if (vAvg > 65535)
			vAvg = 65535;

		iStat.PakietyOdebrane = fStat_PakietyOdebrane;
		iStat.PakietyWyslane = fStat_PakietyWyslane;
		iStat.PakietyZgubione = fStat_PakietyZgubione;
		iStat.DaneOdebrane = fStat_DaneOdebrane;
		iStat.DaneWyslane = fStat_DaneWyslane;
		iStat.OpoznienieAvg = vAvg;
		iStat.OpoznienieMax = vMax;
		iStat.OpoznienieMin = vMin;
		iStat.Reconnect = fStat_ConnectCount;
	}

	/**
	 * Answers GET_STAT by queuing a STAT with the current counters. The uptime field is sent as 0,
	 * and the reply waits for the next flush.
	 */
	void Obsluz_RecvGetStat(OPBytes iDanePtr, int iOffset, int iDaneSize) {

		TOPUdpSecStat vStat = new TOPUdpSecStat();
		getStat(vStat);

		OPBytes vMess = new OPBytes(HDR_STAT_SIZE_OF);
		vMess.setUInt(HDR_STAT_L_CZAS_PRACY, 0);
		vMess.setUInt(HDR_STAT_L_PAKIETY_ODEBRANE, vStat.PakietyOdebrane);
		vMess.setUInt(HDR_STAT_L_PAKIETY_WYSLANE, vStat.PakietyWyslane);
		vMess.setUInt(HDR_STAT_L_PAKIETY_ZGUBIONE, vStat.PakietyZgubione);
		vMess.setWord(HDR_STAT_W_OPOZNIENIE_AVG, vStat.OpoznienieAvg);
		vMess.setWord(HDR_STAT_W_OPOZNIENIE_MAX, vStat.OpoznienieMax);
		vMess.setWord(HDR_STAT_W_OPOZNIENIE_MIN, vStat.OpoznienieMin);
		vMess.setWord(HDR_STAT_W_RECONNECT, vStat.Reconnect);
		vMess.setLong(HDR_STAT_6_DANE_ODEBRANE, vStat.DaneOdebrane);
		vMess.setLong(HDR_STAT_6_DANE_WYSLANE, vStat.DaneWyslane);

		AddMessage(C_UDPSEC_MESS_STAT, vMess, HDR_STAT_SIZE_OF);
	}

	/**
	 * The STAT payload is not read; it only ends a pending GET_STAT and restarts the polling
	 * interval.
	 */
	void Obsluz_RecvStat(OPBytes iDanePtr, int iOffset, int iDaneSize) {
		if (fTyp_SendMessDoAck == C_UDPSEC_MESS_GET_STAT) {
			fTyp_SendMessDoAck = 0;
			fCount_SendMessDoAck = 0;
			fTime_SendMessDoAck = 0;
			fTime_Stat = OPUtils.GetTickCount();
		}
	}

	/**
	 * Echoes the tag in a HELLO_ACK. When this side has a time priority and its last time push is
	 * more than 108000 ms old (120000 minus 12000), the push timestamp is cleared so the next
	 * SendUDP appends a TIMESYS.
	 */
	void Obsluz_RecvHello(OPBytes iDanePtr, int iOffset, int iDaneSize) {
		final OPBytes vMess = new OPBytes(HDR_HELLO_SIZEOF);
		int vTag = iDanePtr.getByte(iOffset + HDR_HELLO_B_TAG);
		vMess.setByte(HDR_HELLO_B_TAG, vTag);
		AddMessage(C_UDPSEC_MESS_HELLO_ACK, vMess, HDR_HELLO_SIZEOF);

		if ((fTimeSysPri > 0)) {
			if ((OPUtils.GetTickCountSince(fTime_LastSendTimeSys) + 12000 >
					(C_CZAS_ODSWIEZ_TIMESYS_CO)))
				fTime_LastSendTimeSys = 0;
		}
	}

	/**
	 * Ends the HELLO wait only for the tag of the latest HELLO, so an ack for an earlier one is
	 * ignored.
	 */
	void Obsluz_RecvHelloAck(OPBytes iDanePtr, int iOffset, int iDaneSize) {
		if (fTyp_SendMessDoAck == C_UDPSEC_MESS_HELLO) {
			int vTag = iDanePtr.getByte(iOffset + HDR_HELLO_B_TAG);
			if (vTag == fHelloTag) {
				fTyp_SendMessDoAck = 0;
				fCount_SendMessDoAck = 0;
				fTime_SendMessDoAck = 0;
			}
		}

	}

	/**
	 * Records the peer's priority and answers at once with this side's time. If the peer outranks
	 * this side, fTime_LastRecvTimeSys is moved 130000 ms back, which makes the next doTimer pass
	 * eligible to ask the peer for its time.
	 */
	void Obsluz_AskTimeSys(OPBytes iDanePtr, int iOffset,int iDaneSize) {
		int vTimeSysPri = iDanePtr.getByte(iOffset + HDR_ASKTIMESYS_B_PRI);
		if (fTimeSysPri < vTimeSysPri) {
			fTime_LastRecvTimeSys = OPUtils.UInt(OPUtils.GetTickCount() - C_CZAS_ODSWIEZ_TIMESYS_TIMEOUT);
		}
		fTimeSysPriPeer = vTimeSysPri;
		fTime_LastSendTimeSys = OPUtils.GetTickCount();
		fTime_TimeSysProfiler_LastSend = OPUtils.GetTickCount();
		AddMessage_TimeSys(fLastIdRamki, OPUtils.GetTickCountSince(fTime_LastRecv), getTimeSys());
		SendUDP(false);
	}

	/**
	 * Matches iRef against the send ring, and a frame older than the last eleven sends is ignored.
	 * Round trip is now minus send time minus the time the peer held the frame: sent at tick
	 * 10000, received at 10250, held 50 gives 200 ms in the delay ring. A message that carries a
	 * time also ends an ASK_TIMESYS wait, records the peer priority and sets the correction when
	 * the peer outranks this side, or 0 otherwise.
	 */
	void ObsluzTimeSys(int iRef, int iOpoznienie, double iTimeSys, int iPri) {
		long vRefTime = 0;

		synchronized (this) {

			for (int i = 0; i < C_UDPSEC_STAT_ARRAY_SIZE; ++i) {
				if ((fStatSend_Time[i] != 0) && (fStatSend_IdRamka[i] == iRef)) {
					vRefTime = fStatSend_Time[i];
					break;
				}
			}
		}

		if (vRefTime != 0) {
			if ((iTimeSys != 0) && (fTyp_SendMessDoAck == C_UDPSEC_MESS_ASK_TIMESYS)) {
				fTyp_SendMessDoAck = 0;
				fCount_SendMessDoAck = 0;
				fTime_SendMessDoAck = 0;
			}

			long vDelay = OPUtils.UInt(OPUtils.GetTickCount() - vRefTime -
					iOpoznienie);
			if (vDelay > 0) {
				++fStatOpoznienieIdx;
				fStatOpoznienieIdx %= C_UDPSEC_STAT_ARRAY_SIZE;
				fStatOpoznienie[fStatOpoznienieIdx] = (int) (vDelay & 0x7FFFFFFF);

				if (iTimeSys != 0) {
					fTime_LastRecvTimeSys = OPUtils.GetTickCount();
					double dTime = iTimeSys + (vDelay / 2 * 0);
					fTimeSysPriPeer = iPri;

					fCzyKorektaCzasuSystemowego = true;
					if (iPri > fTimeSysPri) {
						fKorektaCzasuSystemowego = dTime - getTimeSys();
					} else {
						fKorektaCzasuSystemowego = 0;
					}
					if (iPri > 0) {
						doRecvTimeSys(iPri, dTime);
					}
				}
			}
		}
	}

	/**
	 * Offset added to getTimeSys by TimeSys(); isTimeSys reports whether any time message has set
	 * it.
	 */
	double fKorektaCzasuSystemowego;
	boolean fCzyKorektaCzasuSystemowego;

	protected void doRecvTimeSys(int iPri, double iTimeSys) {
	}

	public boolean isTimeSys() {
		return fCzyKorektaCzasuSystemowego;
	}

	public double TimeSys() {
		return getTimeSys() + fKorektaCzasuSystemowego;
	}

	/**
	 * A payload longer than 4 bytes carries a time and a priority; shorter ones are delay probes,
	 * passed on with time 0 and priority 0.
	 */
	void Obsluz_RecvTimeSys(OPBytes iDanePtr, int iOffset, int iDaneSize) {
		boolean vCzyTimeSys = iDaneSize > HDR_TIMESYS_L_DT_TIMESYS;

		double vData;
		int vPri;
		if (vCzyTimeSys) {
			vData = iDanePtr.getDouble(iOffset + HDR_TIMESYS_L_DT_TIMESYS);
			vPri = iDanePtr.getByte(iOffset + HDR_TIMESYS_L_B_PRI);
		} else {
			vData = 0.0;
			vPri = 0;
		}

		int vRef = iDanePtr.getWord(iOffset + HDR_TIMESYS_L_W_REF);
		int vOpoznienie = iDanePtr.getWord(iOffset + HDR_TIMESYS_L_W_OPOZNIENIE);

		ObsluzTimeSys(vRef, vOpoznienie, vData, vPri);
	}

	/**
	 * Same as the large form, but the time starts at byte 3 and the delay is a single byte.
	 */
	void Obsluz_RecvTimeSysShort(OPBytes iDanePtr, int iOffset, int iDaneSize) {
		boolean vCzyTimeSys = iDaneSize > HDR_TIMESYS_S_DT_TIMESYS;

		double vData;
		int vPri;
		if (vCzyTimeSys) {
			vData = iDanePtr.getDouble(iOffset + HDR_TIMESYS_S_DT_TIMESYS);
			vPri = iDanePtr.getByte(iOffset + HDR_TIMESYS_S_B_PRI);
		} else {
			vData = 0.0;
			vPri = 0;
		}

		int vRef = iDanePtr.getWord(iOffset + HDR_TIMESYS_S_W_REF);
		int vOpoznienie = iDanePtr.getByte(iOffset + HDR_TIMESYS_S_B_OPOZNIENIE);

		ObsluzTimeSys(vRef, vOpoznienie, vData, vPri);
	}


	protected void doRecvMessageEndSession() {
	}

	/**
	 * Walks the packed messages and dispatches them by type. CONNECT passes only unencrypted on a
	 * server, and CONNECT_ACK only unencrypted on a client before the session is encrypted. Every
	 * other known type passes only when encrypted on an encrypted session. A message failing its
	 * check ends the whole datagram and skips doRecvMessageEndSession, while unknown types are
	 * skipped by their length.
	 */
	void ObslugaDanych(boolean iSzyfrowane, OPBytes iDanePtr, final int iStart, final int iDaneSize) {
		boolean vBylMessage;
		int vTyp;
		int vLen;
		int vMess = iStart;
		int vSize;
		int vPozostalo = iDaneSize;

		vBylMessage = false;

		while (vPozostalo > 0) {
			vLen = iDanePtr.getByte(vMess + MESS_B_ID_SIZEH);
			vSize = iDanePtr.getByte(vMess + MESS_B_SIZEL);
			// Example: prefix bytes 0xF1 0x2C give type 15 and length 1*256+44 = 300.
			vSize = ((vLen) & 0x000F) * 256 + vSize;
			vTyp = vLen >> 4;

			int vMessDane = vMess + MESS_S_DATA;
			switch (vTyp) {
			case C_UDPSEC_MESS_CONNECT:
				if (iSzyfrowane || this.fisClient)
					return;
				else
					Obsluz_RecvConnect(iDanePtr, vMessDane, vSize);
				break;
			case C_UDPSEC_MESS_CONNECT_ACK:
				if (iSzyfrowane || this.fPolaczenieSzyfrowane || !this.fisClient)
					return;
				else
					Obsluz_RecvConnectAck(iDanePtr, vMessDane, vSize);
				break;
			case C_UDPSEC_MESS_MESSAGE:
				{
					if (!iSzyfrowane || !fPolaczenieSzyfrowane)
						return;
					else {
						if (fStatus == EOPUdpSecStatus.ussOk)
						{
							try {
								// Exceptions from the subclass are swallowed so the remaining
								// messages of the datagram are still handled.
								doRecvMessage(iDanePtr, vMessDane, vSize);
								vBylMessage = true;
							} catch (Throwable e) {
							}
						}
					}
				}
				break;
			case C_UDPSEC_MESS_DISCONNECT:
				if (!iSzyfrowane || !this.fPolaczenieSzyfrowane)
					return;
				else
					Obsluz_RecvDisconnect(iDanePtr, vMessDane, vSize);
				break;
			case C_UDPSEC_MESS_DISCONNECT_ACK:
				if (!iSzyfrowane || !this.fPolaczenieSzyfrowane)
					return;
				else
					Obsluz_RecvDisconnectAck(iDanePtr, vMessDane, vSize);
				break;
			case C_UDPSEC_MESS_HELLO:
				if (!iSzyfrowane || !this.fPolaczenieSzyfrowane)
					return;
				else
					Obsluz_RecvHello(iDanePtr, vMessDane, vSize);
				break;
			case C_UDPSEC_MESS_HELLO_ACK:
				if (!iSzyfrowane || !this.fPolaczenieSzyfrowane)
					return;
				else
					Obsluz_RecvHelloAck(iDanePtr, vMessDane, vSize);
				break;
			case C_UDPSEC_MESS_GET_STAT:
				if (!iSzyfrowane || !this.fPolaczenieSzyfrowane)
					return;
				else
					Obsluz_RecvGetStat(iDanePtr, vMessDane, vSize);
				break;
			case C_UDPSEC_MESS_STAT:
				if (!iSzyfrowane || !this.fPolaczenieSzyfrowane)
					return;
				else
					Obsluz_RecvStat(iDanePtr, vMessDane, vSize);
				break;
			case C_UDPSEC_MESS_ASK_TIMESYS:
				if (!iSzyfrowane || !this.fPolaczenieSzyfrowane)
					return;
				else
					Obsluz_AskTimeSys(iDanePtr, vMessDane, vSize);
				break;
			case C_UDPSEC_MESS_TIMESYS:
				if (!iSzyfrowane || !this.fPolaczenieSzyfrowane)
					return;
				else
					Obsluz_RecvTimeSys(iDanePtr, vMessDane, vSize);
				break;
			case C_UDPSEC_MESS_TIMESYS_SHORT:
				if (!iSzyfrowane || !this.fPolaczenieSzyfrowane)
					return;
				else
					Obsluz_RecvTimeSysShort(iDanePtr, vMessDane, vSize);
				break;
			}
			// Advance past the two-byte prefix and the payload.
			vSize += MESS_SIZEOF;
			vMess += vSize;
			vPozostalo -= vSize;
		}

		if (vBylMessage)
			doRecvMessageEndSession();
	}

	/**
	 * Checks one datagram: at least 14 bytes, the fixed first byte, client side only, and an
	 * accepted second byte. Session id 0 means the system key; a nonzero id must equal the
	 * established session and pass the session-key CRC. Counters, loss tracking and dispatch run
	 * only after these checks, and any rejection returns false.
	 */
	boolean RecvUdpMess(OPBytes iDanePtr, int iDaneSize) {
		boolean vResult;

		if (iDaneSize < HDR_SIZEOF + MESS_SIZEOF) vResult = false;
		else if (iDanePtr.getByte(HDR_B_ID_1) != 0x29) vResult = false;
		else {
			int vId2 = iDanePtr.getByte(HDR_B_ID_2);

			if (!this.fisClient) vResult = false;
			else {

				// drugi bajt identyfikatora okresla wersje protokolu
				long vIdSesja = iDanePtr.getUInt(HDR_L_ID_SESJA);

				// Only the second-byte value 115 is accepted; once a session exists it also
				// requires protocol version 3.
				if (vIdSesja == 0) switch (vId2) {
				case 113: return false;
				case 114: return false;
				case 115: fWersjaProtokolu = 3; break;
				default: return false;
				}

				else switch (vId2) {
				case 113: return false;
				case 114: return false;
				case 115: {
					if (fWersjaProtokolu != 3) return false;
				} break;
				default: return false;
				}

				if (vIdSesja == 0) {  // nieszyfrowane
					// Once the session is encrypted, datagrams sealed with the system key are
					// refused.
					if (fPolaczenieSzyfrowane) return false;
					else if (!_DecryptUDPData(iDanePtr, iDaneSize, KluczSystemowy, KluczSystemowy, KluczSystemowy)) return false ;
				} else {
					if (fIdSesja == 0 || vIdSesja != fIdSesja) return false;
					else if (fUdpCrypt == null) return false;
					else {
						boolean vOk = fUdpCrypt.DecryptUDP(iDanePtr, iDaneSize);
						if (!vOk) return false;

						fPolaczenieSzyfrowane = true;
					}
				}

				++fStat_PakietyOdebrane;
				fStat_DaneOdebrane += iDaneSize + 28;

				int vIdRamki = iDanePtr.getWord(HDR_W_ID_RAMKI);

				// The subtraction binds before the mask, giving a wrap-aware 16-bit gap: last
				// 65535 then 1 gives (1-65535)&0xffff = 2, so one lost frame is counted. A
				// duplicate frame id gives 0 and adds nothing.
				int vRoznica = vIdRamki - fLastIdRamki & 0xffff;
				if (vRoznica > 0) fStat_PakietyZgubione += vRoznica - 1;

				synchronized (this) {
					fTime_LastRecv = OPUtils.GetTickCount();
					fLastIdRamki = vIdRamki;
				}

				if (vIdSesja != 0) {
					fPolaczenieSzyfrowane = true;
					fTime_Connect = 0;
				}

				OPBytes vDane = new OPBytes();
				vDane.setOPBytes(iDanePtr);

				ObslugaDanych( vIdSesja != 0, vDane, HDR_SIZEOF, iDaneSize - HDR_SIZEOF);

				vResult = true;
			}
		}
		return vResult;
	}

	/**
	 * Advancing the tag before the first attempt makes acks for older HELLOs stop matching.
	 */
	void Hello() {
		if (fStatus == EOPUdpSecStatus.ussOk) {
			fTyp_SendMessDoAck = C_UDPSEC_MESS_HELLO;
			fCount_SendMessDoAck = C_LICZBA_POWTORZEN_PRZY_ACK;
			fHelloTag++;
			SendHello();
		}
	}

	void GetStat() {
		if (fStatus == EOPUdpSecStatus.ussOk) {
			fTyp_SendMessDoAck = C_UDPSEC_MESS_GET_STAT;
			fCount_SendMessDoAck = C_LICZBA_POWTORZEN_PRZY_ACK;
			SendGetStat();
		}
	}

	void AskTimeSys() {
		if (fStatus == EOPUdpSecStatus.ussOk) {
			fTyp_SendMessDoAck = C_UDPSEC_MESS_ASK_TIMESYS;
			fCount_SendMessDoAck = C_LICZBA_POWTORZEN_PRZY_ACK;
			SendAskTimeSys();
		}
	}

	protected void doRecvMessage(OPBytes iDanePtr, int iOffset, int iDaneSize) {
	}


	protected void doConnected() {
	}

	protected void doDisconnected(EOPUdpSecDisconnectType iTypRozlaczenia) {
	}

	protected void doSendUdpMess(OPBytes iDanePtr, int iDaneSize) {
	}

	protected void doProcessConnecting(EOPUdpSecProcessConnectingType iType, int iTypCrypt,
			TOPUdpSecCrypt iUdpSecCrypt) {
	}


	/**
	 * Flushes only when messages are pending and a session id has been assigned.
	 */
	void SendUdpNow() {
		if ((fBuffDaneSize > 0) && (fIdSesja > 0))
			SendUDP(false);
	}

	/**
	 * Caps the caller's remaining wait at iMaxTime.
	 */
	public void ObliczCzasDoTimeOut(refInt iCzasDoTimeOut, int iMaxTime) {
		if (iCzasDoTimeOut.Value > iMaxTime)
			iCzasDoTimeOut.Value = iMaxTime;
	}

	/**
	 * Lowers the caller's remaining wait to the time left until iCzasZdarzenia + iTimeOut, or to 0
	 * if that time has passed; a value already at 0 stays 0. Example: now 1000, event 900, timeout
	 * 300 leaves 200.
	 */
	public void ObliczCzasDoTimeOut(refInt iCzasDoTimeOut, long iTeraz, long iCzasZdarzenia, long iTimeOut) {
		if (iCzasDoTimeOut.Value != 0)
		{
			long v = OPUtils.UInt(iTeraz - iCzasZdarzenia);
			long vRes;
			if (iTimeOut <= v)
				vRes = 0;
			else
				vRes = OPUtils.UInt(iTimeOut - v);

			if (vRes < iCzasDoTimeOut.Value)
				iCzasDoTimeOut.Value = (int) vRes;
		}
	}

	/**
	 * Resend wait when iPozostaloProb attempts are left. The base is 800 ms, or the mean of 800
	 * and the average delay when one is known; each attempt already made adds 150 ms doubled per
	 * step, capped at CzasOczekiwaniaNaOdpowiedzMax. With no delay data and a cap of 2000: 6→800,
	 * 5→950, 4→1100, 3→1400, 2→2000, 1→2000 (3200 capped).
	 */
	int _CzasOczekiwaniaNaOdpowiedz(int iPozostaloProb) {
		int vKrok = C_LICZBA_POWTORZEN_PRZY_ACK - iPozostaloProb;
		int vMin = C_CZAS_OCZEKIWANIA_NA_ODPOWIEDZ_MIN;
		if (Statystyka.OpoznienieAvg > 0)
			vMin = (Statystyka.OpoznienieAvg + vMin) / 2;

		if (vKrok < 0)
			vKrok = 0;

		if (vKrok == 0)
			vKrok = vMin;
		else {
			vKrok = vMin + (TOPUdpSecBase.C_CZAS_OCZEKIWANIA_NA_ODPOWIEDZ_KROK << (vKrok - 1));
		}
		if (vKrok > CzasOczekiwaniaNaOdpowiedzMax)
			vKrok = CzasOczekiwaniaNaOdpowiedzMax;
		return vKrok;
	}

	/**
	 * Caps iCzasDoTimeOut at 200 ms, then, outside ussCreated and ussDisconnected, handles resends
	 * and timeouts. In ussOk with nothing awaiting an ack it starts at most one new exchange per
	 * call, checked in order: keep-alive HELLO, ASK_TIMESYS, GET_STAT, post-connect HELLO. Finally
	 * it refreshes Statystyka, flushes an overdue batch and lowers iCzasDoTimeOut to the nearest
	 * deadline. Exceptions are printed, not rethrown.
	 */
	protected void doTimer(refInt iCzasDoTimeOut) {
		long vNow = OPUtils.GetTickCount();
		long vSprawdzLacznoscCo;

		try
		{
			ObliczCzasDoTimeOut(iCzasDoTimeOut, 200);
			if ((fStatus != EOPUdpSecStatus.ussCreated) && (fStatus != EOPUdpSecStatus.ussDisconnected)) {
				// When the count reaches 0 the session drops, with dtConnectingError if the
				// pending exchange was the connect and dtByHostTimeOut otherwise.
				if ((fTyp_SendMessDoAck != 0) && (OPUtils.GetTickCountSince(vNow, fTime_SendMessDoAck) >
				_CzasOczekiwaniaNaOdpowiedz(fCount_SendMessDoAck))) {
					--fCount_SendMessDoAck;
					if (fCount_SendMessDoAck == 0) {
						int vOldTyp = fTyp_SendMessDoAck;
						fStatus = EOPUdpSecStatus.ussDisconnected;
						fTime_Disconnected = vNow;
						fTime_SendMessDoAck = 0;
						fTyp_SendMessDoAck = 0;


						if (vOldTyp == C_UDPSEC_MESS_CONNECT_ACK)
							doDisconnected(EOPUdpSecDisconnectType.dtConnectingError);
						else
							doDisconnected(EOPUdpSecDisconnectType.dtByHostTimeOut);

					}
					else
						switch (fTyp_SendMessDoAck) {
						case C_UDPSEC_MESS_CONNECT_ACK:
							SendConnect();
						break;
						case C_UDPSEC_MESS_DISCONNECT:
							SendDisconnect();
						break;
						case C_UDPSEC_MESS_HELLO:
							SendHello();
						break;
						case C_UDPSEC_MESS_ASK_TIMESYS:
							SendAskTimeSys();
						break;
						case C_UDPSEC_MESS_GET_STAT:
							SendGetStat();
						break;

						}
				}

				if (fStatus == EOPUdpSecStatus.ussOk && (fTyp_SendMessDoAck == 0) &&
						(SprawdzajLacznoscCo > 0)) {
					vSprawdzLacznoscCo = SprawdzajLacznoscCo;
					// Servers wait 1000 ms longer than clients before probing.
					if (!fisClient)
						vSprawdzLacznoscCo = vSprawdzLacznoscCo + 1000;

					if (OPUtils.GetTickCountSince(vNow, fTime_LastRecv) > vSprawdzLacznoscCo)
						Hello();
				}

				if ((fStatus == EOPUdpSecStatus.ussOk) && (fTyp_SendMessDoAck == 0) && (fTimeSysPri < 0xFF)) {
					if (OPUtils.GetTickCountSince(vNow, fTime_LastRecvTimeSys) >
					TOPUdpSecBase.C_CZAS_ODSWIEZ_TIMESYS_TIMEOUT)
						AskTimeSys();
				}

				if ((fStatus == EOPUdpSecStatus.ussOk) && (fTyp_SendMessDoAck == 0) && (CzasOdswiezStatCo > 0)) {
					if (OPUtils.GetTickCountSince(vNow, fTime_Stat) > CzasOdswiezStatCo)
						GetStat();
				}

				if ((fStatus == EOPUdpSecStatus.ussOk) && (fTime_Connect != 0) && (fTyp_SendMessDoAck == 0)) {
					vSprawdzLacznoscCo = 3000;
					if (!fisClient)
						vSprawdzLacznoscCo = vSprawdzLacznoscCo + 2000;
					if (OPUtils.GetTickCountSince(vNow, fTime_Connect) > vSprawdzLacznoscCo)
						Hello();
				}

				// The first pass only starts the 10000 ms interval for refreshing Statystyka.
				if (fTimer_RefreshStat == 0) {
					fTimer_RefreshStat = OPUtils.GetTickCount();
				}

				if (OPUtils.GetTickCountSince(fTimer_RefreshStat) > 10000) {
					getStat(Statystyka);
					fTimer_RefreshStat = OPUtils.GetTickCount();
				}

				// Flushes once the batch delay has passed, or on every pass with a pending batch
				// when the delay is 0.
				if ((fTimeDodaniaPierwszegoKomunikatu != 0) && ((CzasZwlokiNaWyslanieKomunikatu == 0) ||
						(OPUtils.GetTickCountSince(vNow,
						fTimeDodaniaPierwszegoKomunikatu) >= CzasZwlokiNaWyslanieKomunikatu)))
					SendUDP(false);

				if ((fBuffDaneSize > 0) && (CzasZwlokiNaWyslanieKomunikatu > 0) &&
						(fTimeDodaniaPierwszegoKomunikatu != 0))
					ObliczCzasDoTimeOut(iCzasDoTimeOut, vNow, fTimeDodaniaPierwszegoKomunikatu,
							CzasZwlokiNaWyslanieKomunikatu);

				// Wake up no later than the moment the next resend is due.
				if (fTyp_SendMessDoAck != 0)
					ObliczCzasDoTimeOut(iCzasDoTimeOut, vNow, fTime_SendMessDoAck,
							_CzasOczekiwaniaNaOdpowiedz(fCount_SendMessDoAck));

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Key holder for one connection attempt: it builds the CONNECT carrying a password-encrypted
	 * random key triple, recovers the peer's triple from the CONNECT_ACK and XORs both into the
	 * session keys that seal encrypted datagrams.
	 */
	class TOPUdpSecCrypt {
		void ProcessConnecting(EOPUdpSecProcessConnectingType iType)
		{
		}

		private long fKSes1, fKSes2, fKSes3;
		private long fKK1, fKK2, fKK3;
		private long fConnectingTag = 0L;
		OPBytes fKK = null;

		// naglowek szyfrowany (pierwszy w stringu, dla HDR_CON_B_TYP == 0)
		public final static int HDR_CONA_0_18_KS = HDR_CONA_SIZEOF + 4;
		public final static int HDR_CONA_0_S_DATA = HDR_CONA_SIZEOF + 22;
		public final static int HDR_CONA_0_SIZEOF = HDR_CONA_0_S_DATA;

		// naglowek szyfrowany (pierwszy w stringu, dla HDR_CON_B_TYP <> 0)
		public final static int HDR_CON_0_18_KK = HDR_CON_SIZEOF;
		public final static int HDR_CON_0_S_DATA = HDR_CON_SIZEOF + 18;
		public final static int HDR_CON_0_SIZEOF = HDR_CON_0_S_DATA;

		/**
		 * The 18-byte key block holds a random word, a CRC32 of the block, and three 32-bit keys.
		 */
		public final static int KK_HDR_W_RND = 0; // word
		public final static int KK_HDR_L_CRC32 = 2; // uint
		public final static int KK_HDR_L_K1 = 6; // uint
		public final static int KK_HDR_L_K2 = 10; // uint
		public final static int KK_HDR_L_K3 = 14; // uint
		public final static int KK_HDR_SIZEOF = 18;

		private TOPUdpSecBase fUdpSec;

		private int fTypCrypt;

		public TOPUdpSecCrypt(TOPUdpSecBase iUdpSec) {
			fUdpSec = iUdpSec;
			fTypCrypt = 1;
		}

		void EncryptUDP(OPBytes iHdrfPtr, int iBuffSize) {

			fUdpSec._EncryptUDPData(iHdrfPtr, iBuffSize, fKSes1, fKSes2, fKSes3);
		}

		boolean DecryptUDP(OPBytes iHdrfPtr, int iBuffSize) {
			return fUdpSec._DecryptUDPData(iHdrfPtr, iBuffSize, fKSes1, fKSes2, fKSes3);
		}

		boolean doRecvConnect(OPBytes iBuffPtr, int iBuffSize) {
			return false;
		}

		/**
		 * Fills in a random word and stores a CRC32 of the whole block, computed with the CRC
		 * field zeroed. It then encrypts all 18 bytes with the CRC32 values of
		 * password+identifier, password, and identifier+password, which DecryptKey must derive
		 * identically.
		 */
		void EncryptKey(OPBytes pKey) throws UnsupportedEncodingException {

			Random rnd = new Random();

			pKey.setWord(KK_HDR_W_RND, rnd.nextInt() * rnd.nextInt());
			pKey.setUInt(KK_HDR_L_CRC32, 0);
			long vCrc32 = OPUtils.ObliczCrc32(pKey.getBytes(), 0, KK_HDR_SIZEOF);
			pKey.setUInt(KK_HDR_L_CRC32, vCrc32);

			String sIdHaslo = fUdpSec.Haslo + fUdpSec.Identyfikator;
			String sHaslo = fUdpSec.Haslo;
			String sHasloId = fUdpSec.Identyfikator + fUdpSec.Haslo;
			byte[] bytesIdHaslo, bytesHaslo, bytesHasloId;

			bytesIdHaslo = sIdHaslo.getBytes("UTF8");
			bytesHaslo = sHaslo.getBytes("UTF8");
			bytesHasloId = sHasloId.getBytes("UTF8");

			OPUtils.CryptSimpleL_Encrypt(pKey.getBytes(), 0, KK_HDR_SIZEOF, OPUtils.ObliczCrc32(bytesIdHaslo, 0, bytesIdHaslo.length),
					OPUtils.ObliczCrc32(bytesHaslo, 0, bytesHaslo.length), OPUtils.ObliczCrc32(bytesHasloId, 0, bytesHasloId.length));
		}

		/**
		 * Reverse of EncryptKey; returns false when the recomputed CRC32 differs from the stored
		 * one, and leaves the CRC field zeroed.
		 */
		boolean DecryptKey(OPBytes pKey) {

			String sIdHaslo = fUdpSec.Haslo + fUdpSec.Identyfikator;
			String sHaslo = fUdpSec.Haslo;
			String sHasloId = fUdpSec.Identyfikator + fUdpSec.Haslo;
			byte[] bytesIdHaslo, bytesHaslo, bytesHasloId;

			try {
				bytesIdHaslo = sIdHaslo.getBytes("UTF8");
				bytesHaslo = sHaslo.getBytes("UTF8");
				bytesHasloId = sHasloId.getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
				return false;
			}

			OPUtils.CryptSimpleL_Decrypt(pKey.getBytes(), 0, KK_HDR_SIZEOF, OPUtils.ObliczCrc32(bytesIdHaslo, 0, bytesIdHaslo.length),
					OPUtils.ObliczCrc32(bytesHaslo, 0, bytesHaslo.length), OPUtils.ObliczCrc32(bytesHasloId, 0, bytesHasloId.length));

			long vCRC = pKey.getUInt(KK_HDR_L_CRC32);
			pKey.setUInt(KK_HDR_L_CRC32, 0);
			long vCRCObl = OPUtils.ObliczCrc32(pKey.getBytes(), 0, KK_HDR_SIZEOF);

			return vCRC == vCRCObl;
		}

		/**
		 * Key material is made once per instance: the first call checks identifier length 8..29
		 * and password length at least 8, draws three nonzero 32-bit keys and a 32-bit tag, and
		 * encrypts the block, while resends reuse them. Each call queues a CONNECT sized exactly:
		 * a 10-byte identifier and no params gives 23+10+1 = 34 bytes.
		 */
		long sendConnect() throws Throwable {

			long Result;
			if (fKK == null) // liczby losowe KK1... wysylane
			{
				Random rnd = new SecureRandom();

				ProcessConnecting(EOPUdpSecProcessConnectingType.udp_BeforeSendConnect);

				// sprawdzamy dlugosc identyfikatora i hasla
				if ((fUdpSec.Identyfikator.length() < 8) ||
						(fUdpSec.Identyfikator.length() > 29) || (fUdpSec.Haslo.length() < 8)) {
					throw new Throwable("UdpSecCrypt - Niepoprawny Identyfikator");
				}

				fKK = new OPBytes(KK_HDR_SIZEOF);

				rnd.nextLong();
				rnd.nextLong();

				// Redraws until none of the three keys is zero.
				do {
					fKK1 = rnd.nextInt() * rnd.nextInt();
					fKK2 = rnd.nextInt() * rnd.nextInt() * rnd.nextInt();
					fKK3 = rnd.nextInt() * rnd.nextInt();
					fKK1 &= 0xFFFFFFFFL;
					fKK2 &= 0xFFFFFFFFL;
					fKK3 &= 0xFFFFFFFFL;
				} while ((fKK1 == 0 || fKK2 == 0 || fKK3 == 0));

				fKK.setUInt(KK_HDR_L_K1, fKK1);
				fKK.setUInt(KK_HDR_L_K2, fKK2);
				fKK.setUInt(KK_HDR_L_K3, fKK3);

				fConnectingTag = rnd.nextLong() & 0xFFFFFFFFL;
				EncryptKey(fKK);
			}

			Result = fConnectingTag;

			byte[] vIdent = fUdpSec.Identyfikator.getBytes("UTF8");
			int vSize = HDR_CON_0_SIZEOF + vIdent.length +
					fUdpSec.ConnectParam.length + 1;
			OPBytes pMess = new OPBytes(vSize);
			pMess.setUInt(HDR_CON_L_TAG, Result);
			pMess.setByte(HDR_CON_B_TYP, fTypCrypt);
			int vOffset = HDR_CON_0_S_DATA;
			pMess.setData(vOffset, vIdent, 0, vIdent.length);
			vOffset += vIdent.length;
			// The zero byte ends the identifier so the custom parameters can follow it.
			pMess.setByte(vOffset, 0);//terminal
			vOffset ++;

			if (fUdpSec.ConnectParam.length > 0)
				pMess.setData(vOffset , fUdpSec.ConnectParam, 0, fUdpSec.ConnectParam.length);

			pMess.setData(HDR_CON_0_18_KK, fKK.getBytes());
			fUdpSec.AddMessage(C_UDPSEC_MESS_CONNECT, pMess, vSize);

			return Result;
		}

		int getTypCrypt() {
			return fTypCrypt;
		}

		/**
		 * Requires at least 28 bytes, an existing key block, a matching crypt type and tag, and
		 * result 0 or 100. The session keys become the peer's decrypted keys XOR this side's.
		 * Every byte from offset 28 on is the peer's parameter block, stored in ConnectParamAck,
		 * and ProcessConnecting is called only when that block differs from the stored one.
		 */
		boolean doRecvConnectAck(OPBytes iMessPtr, int iOffset, int iDaneSize) {
			boolean vResult;

			vResult = false;
			if (iDaneSize >= HDR_CONA_0_SIZEOF) {
				final int vParamLen = iDaneSize - HDR_CONA_0_SIZEOF;

				if ((fKK != null) && (iMessPtr.getByte(iOffset + HDR_CONA_B_TYP) == fTypCrypt)
						&& (iMessPtr.getUInt(iOffset + HDR_CONA_L_TAG) == fConnectingTag)) {
					int vWynik = iMessPtr.getByte(iOffset + HDR_CONA_B_WYNIK);

					if ((vWynik != 0) && (vWynik != 100))
						vResult = false;
					else {
						OPBytes vKK = new OPBytes(KK_HDR_SIZEOF);

						vKK.setData(KK_HDR_W_RND, iMessPtr.getBytes(),
								iOffset + HDR_CONA_0_18_KS, KK_HDR_SIZEOF);
						if (!DecryptKey(vKK))
							vResult = false;
						else {
							fUdpSec.ConnectResult = vWynik;
							fKSes1 = vKK.getUInt(KK_HDR_L_K1) ^ fKK1;
							fKSes2 = vKK.getUInt(KK_HDR_L_K2) ^ fKK2;
							fKSes3 = vKK.getUInt(KK_HDR_L_K3) ^ fKK3;
							byte[] dat = new byte[vParamLen];

							System.arraycopy(iMessPtr.getBytes(), iOffset  + HDR_CONA_0_S_DATA,dat,0,vParamLen);

							if (!Arrays.equals(dat, fUdpSec.ConnectParamAck)) {

								fUdpSec.ConnectParamAck = dat;
								ProcessConnecting(EOPUdpSecProcessConnectingType.udp_recvConnectAck);
							}
							vResult = true;
						}
					}
				}
			}
			return vResult;
		}

	};

};
