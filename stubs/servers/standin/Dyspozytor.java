/*
 * Stand-in for the taxi corporation's dispatcher, which commands real taxis and can't be had here.
 * A small UDP server speaking the server side of the protocol that TOPUdpSecBase and TOPUdpClient
 * speak: CONNECT under the system key, CONNECT_ACK with the session keys, frames under the session
 * keys, HELLO, ASK_TIMESYS, DISCONNECT; and the customer messages Init (0x30), arrival time
 * (0x40), order (0x42), order info (0x44), cancel (0x48), with OrderInfoUpdate (0x46) pushed on
 * each status change. Its answers come from its own cars (stubs/data/wozy.csv) and the request.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import pl.com.evvevel.droid.utils.OPBytes;
import pl.com.evvevel.droid.utils.OPUtils;
import pl.com.evvevel.droid.utils.TOPStreamMessage;
import pl.com.evvevel.droid.utils.TOPStreamMessageManager;
import pl.com.evvevel.droid.utils.TOPStreamWriter;
import pl.com.evvevel.droid.utils.TOPUsMessage;
import pl.com.evvevel.xtaxi.droidcustomer.enums.OrderStatus;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessageType;

/**
 * A receive thread reads each datagram, copies it and handles it under this object's lock. The 500
 * ms ticker that moves orders on and pushes their status changes takes the same lock, as does stop
 * when it clears the sessions, so the session and order maps are only touched by one of them at a
 * time. A frame whose session id is 0 is opened with the system key and can only connect. Any
 * other frame needs a known session, whose reply address then follows the frame's last sender.
 * start has to run before stop, and each numeric setting is parsed from the properties again on
 * every lookup.
 */
public class Dyspozytor {
	static final int MESS_CONNECT = 0, MESS_CONNECT_ACK = 1, MESS_DISCONNECT = 2, MESS_DISCONNECT_ACK = 3,
			MESS_HELLO = 4, MESS_HELLO_ACK = 5, MESS_TIMESYS = 6, MESS_ASK_TIMESYS = 8, MESS_MESSAGE = 15;
	static final int NIE_ZAINICJOWANO_SESJI = 53, ODMOWA_BRAK_WOZU = 11, ODMOWA_ZLE_PARAMETRY = 12;

	static class Woz {
		int nr;
		String marka, kolor, cechy;
		double lat, lon;
	}

	static class Sesja {
		long id, k1, k2, k3;
		SocketAddress adres;
		String idSesjiAplikacji;
		boolean powiadomienia;
	}

	static class Zlecenie {
		String id, miasto, adres;
		double lat, lon, startLat, startLon;
		Woz woz;
		Sesja sesja;
		long zlozone, wyjazd, przyjazd, termin;
		OrderStatus status = OrderStatus.VERIFYING;
	}

	private final Properties ustawienia = new Properties();
	private final List<Woz> wozy = new ArrayList<Woz>();
	private final Map<Long, Sesja> sesje = new HashMap<Long, Sesja>();
	private final Map<String, Zlecenie> zlecenia = new HashMap<String, Zlecenie>();
	private final SecureRandom los = new SecureRandom();
	private final long kluczSystemowy;
	private final String identyfikator, haslo;
	private DatagramSocket gniazdo;
	private Thread odbior, zegar;
	private int nrRamki, nrZlecenia;

	public Dyspozytor(Path plikUstawien) throws IOException {
		ustawienia.load(Files.newBufferedReader(plikUstawien, StandardCharsets.UTF_8));
		identyfikator = ustawienia.getProperty("identyfikator");
		haslo = ustawienia.getProperty("haslo");
		kluczSystemowy = Long.parseLong(ustawienia.getProperty("klucz_systemowy"), 16);
		for (String linia : Files.readAllLines(plikUstawien.resolveSibling(ustawienia.getProperty("wozy")), StandardCharsets.UTF_8)) {
			if (linia.startsWith("#") || linia.trim().isEmpty())
				continue;
			String[] p = linia.split(";");
			Woz w = new Woz();
			w.nr = Integer.parseInt(p[0]);
			w.marka = p[1];
			w.kolor = p[2];
			w.lat = Double.parseDouble(p[3]);
			w.lon = Double.parseDouble(p[4]);
			w.cechy = p.length > 5 ? p[5] : "";
			wozy.add(w);
		}
	}

	private int liczba(String klucz) {
		return Integer.parseInt(ustawienia.getProperty(klucz));
	}

	public synchronized void start() throws IOException {
		gniazdo = new DatagramSocket(liczba("port"), InetAddress.getLoopbackAddress());
		odbior = new Thread(this::odbieraj, "Dyspozytor-odbior");
		zegar = new Thread(this::tykaj, "Dyspozytor-zegar");
		odbior.start();
		zegar.start();
	}

	/** Stops answering; its sessions end with it, as a restarted dispatcher would forget them. */
	public void stop() throws InterruptedException {
		gniazdo.close();
		zegar.interrupt();
		odbior.join();
		zegar.join();
		synchronized (this) {
			sesje.clear();
		}
	}

	private void odbieraj() {
		byte[] bufor = new byte[16384];
		while (!gniazdo.isClosed()) {
			DatagramPacket p = new DatagramPacket(bufor, bufor.length);
			try {
				gniazdo.receive(p);
				OPBytes ramka = new OPBytes();
				ramka.setBytesAsCopy(p.getData(), 0, p.getLength());
				synchronized (this) {
					obsluzRamke(ramka, p.getLength(), p.getSocketAddress());
				}
			} catch (IOException e) {
				// gniazdo zamkniete
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void tykaj() {
		try {
			while (true) {
				Thread.sleep(500);
				synchronized (this) {
					for (Zlecenie z : zlecenia.values())
						postep(z, System.currentTimeMillis());
				}
			}
		} catch (InterruptedException e) {
			// koniec
		}
	}

	// ---- ramki ----

	private void obsluzRamke(OPBytes r, int rozmiar, SocketAddress nadawca) {
		if (rozmiar < 14 || r.getByte(0) != 0x29 || r.getByte(1) != 0x05)
			return;
		long idSesji = r.getUInt(4);
		Sesja s = null;
		if (idSesji == 0) {
			if (!deszyfruj(r, rozmiar, kluczSystemowy, kluczSystemowy, kluczSystemowy))
				return;
		} else {
			s = sesje.get(idSesji);
			if (s == null || !deszyfruj(r, rozmiar, s.k1, s.k2, s.k3))
				return;
			s.adres = nadawca;
		}
		int idRamki = r.getWord(2);
		for (int off = 12; off + 2 <= rozmiar;) {
			int typ = r.getByte(off) >> 4;
			int dl = (r.getByte(off) & 0x0F) * 256 + r.getByte(off + 1);
			int dane = off + 2;
			if (s == null && typ == MESS_CONNECT)
				polacz(r, dane, dl, nadawca);
			else if (s != null)
				wiadomoscSesji(s, typ, r, dane, dl, idRamki);
			off = dane + dl;
		}
	}

	private void wiadomoscSesji(Sesja s, int typ, OPBytes r, int dane, int dl, int idRamki) {
		switch (typ) {
		case MESS_MESSAGE:
			TOPStreamMessage m = new Menedzer().decodeMessageFromStream(r.getBytes(), dane, dl, true);
			if (m instanceof TOPUsMessage)
				obsluzWiadomosc(s, (TOPUsMessage) m);
			break;
		case MESS_HELLO:
			wyslij(s, MESS_HELLO_ACK, new byte[] { (byte) r.getByte(dane) }, 1);
			break;
		case MESS_ASK_TIMESYS:
			OPBytes t = new OPBytes(13);
			t.setWord(0, idRamki);
			t.setWord(2, 0);
			t.setDouble(4, teraz());
			t.setByte(12, 1);
			wyslij(s, MESS_TIMESYS, t.getBytes(), 13);
			break;
		case MESS_DISCONNECT:
			wyslij(s, MESS_DISCONNECT_ACK, new byte[0], 0);
			sesje.remove(s.id);
			break;
		default:
			break;
		}
	}

	/** CONNECT: tag, crypt type, the client's key block under its password, its identifier. */
	private void polacz(OPBytes r, int dane, int dl, SocketAddress nadawca) {
		long tag = r.getUInt(dane);
		int typCrypt = r.getByte(dane + 4);
		int koniec = dane + 23;
		while (koniec < dane + dl && r.getByte(koniec) != 0)
			koniec++;
		String ident = new String(r.getBytes(), dane + 23, koniec - dane - 23, StandardCharsets.UTF_8);
		OPBytes kk = new OPBytes(18);
		kk.setData(0, r.getBytes(), dane + 5, 18);
		int wynik = !ident.equals(identyfikator) ? 1 : !blokKluczy(kk, false) ? 2 : 0;

		Sesja s = new Sesja();
		s.adres = nadawca;
		OPBytes ack = new OPBytes(28);
		ack.setUInt(0, tag);
		ack.setByte(4, typCrypt);
		ack.setByte(5, wynik);
		if (wynik == 0) {
			do {
				s.id = los.nextInt() & 0xFFFFFFFFL;
			} while (s.id == 0 || sesje.containsKey(s.id));
			s.k1 = los.nextInt() & 0xFFFFFFFFL;
			s.k2 = los.nextInt() & 0xFFFFFFFFL;
			s.k3 = los.nextInt() & 0xFFFFFFFFL;
			OPBytes ks = new OPBytes(18);
			ks.setUInt(6, s.k1 ^ kk.getUInt(6));
			ks.setUInt(10, s.k2 ^ kk.getUInt(10));
			ks.setUInt(14, s.k3 ^ kk.getUInt(14));
			blokKluczy(ks, true);
			ack.setUInt(6, s.id);
			ack.setData(10, ks.getBytes(), 0, 18);
		}
		wyslijRamke(s, MESS_CONNECT_ACK, ack.getBytes(), 28, true);
		if (wynik == 0)
			sesje.put(s.id, s);
	}

	/** The 18-byte key block under the password: random word, CRC-32, three keys. */
	private boolean blokKluczy(OPBytes blok, boolean szyfruj) {
		byte[] a = (haslo + identyfikator).getBytes(StandardCharsets.UTF_8);
		byte[] b = haslo.getBytes(StandardCharsets.UTF_8);
		byte[] c = (identyfikator + haslo).getBytes(StandardCharsets.UTF_8);
		long k1 = OPUtils.ObliczCrc32(a, 0, a.length), k2 = OPUtils.ObliczCrc32(b, 0, b.length), k3 = OPUtils.ObliczCrc32(c, 0, c.length);
		if (szyfruj) {
			blok.setWord(0, los.nextInt() & 0xFFFF);
			blok.setUInt(2, 0);
			blok.setUInt(2, OPUtils.ObliczCrc32(blok.getBytes(), 0, 18));
			OPUtils.CryptSimpleL_Encrypt(blok.getBytes(), 0, 18, k1, k2, k3);
			return true;
		}
		OPUtils.CryptSimpleL_Decrypt(blok.getBytes(), 0, 18, k1, k2, k3);
		long crc = blok.getUInt(2);
		blok.setUInt(2, 0);
		return crc == OPUtils.ObliczCrc32(blok.getBytes(), 0, 18);
	}

	private void wyslij(Sesja s, int typ, byte[] dane, int dl) {
		wyslijRamke(s, typ, dane, dl, false);
	}

	private void wyslijRamke(Sesja s, int typ, byte[] dane, int dl, boolean systemowa) {
		int rozmiar = 14 + dl;
		OPBytes r = new OPBytes(rozmiar);
		r.setByte(0, 0x29);
		r.setByte(1, 115);
		nrRamki = (nrRamki + 1) & 0xFFFF;
		r.setWord(2, nrRamki);
		r.setUInt(4, systemowa ? 0 : s.id);
		r.setByte(12, (typ << 4) | (dl >> 8));
		r.setByte(13, dl & 0xFF);
		r.setData(14, dane, 0, dl);
		if (systemowa)
			szyfruj(r, rozmiar, kluczSystemowy, kluczSystemowy, kluczSystemowy);
		else
			szyfruj(r, rozmiar, s.k1, s.k2, s.k3);
		try {
			gniazdo.send(new DatagramPacket(r.getBytes(), rozmiar, s.adres));
		} catch (IOException e) {
			// klient niedostepny
		}
	}

	private static void szyfruj(OPBytes r, int rozmiar, long k1, long k2, long k3) {
		long klucz = new SecureRandom().nextInt() & 0xFFFF;
		long id = r.getWord(2);
		r.setWord(10, 0);
		r.setWord(8, (int) klucz);
		r.setWord(10, OPUtils.ObliczCrc16CCITT(r.getBytes(), 8, rozmiar - 8));
		OPUtils.CryptSimpleL_Encrypt(r.getBytes(), 10, rozmiar - 10, (klucz * klucz) ^ k1, k2, (id * klucz) ^ k3);
	}

	private static boolean deszyfruj(OPBytes r, int rozmiar, long k1, long k2, long k3) {
		long klucz = r.getWord(8);
		long id = r.getWord(2);
		OPUtils.CryptSimpleL_Decrypt(r.getBytes(), 10, rozmiar - 10, (klucz * klucz) ^ k1, k2, (id * klucz) ^ k3);
		int crc = r.getWord(10);
		r.setWord(10, 0);
		return crc == OPUtils.ObliczCrc16CCITT(r.getBytes(), 8, rozmiar - 8);
	}

	// ---- wiadomosci klienta ----

	static class Menedzer extends TOPStreamMessageManager {
		@Override
		public TOPStreamMessage doCreateMessage(int typ) {
			try {
				return DroidMessageType.createMessageOfType(DroidMessageType.valueOf(typ));
			} catch (RuntimeException e) {
				return null;
			}
		}
	}

	private void wyslijWiadomosc(Sesja s, TOPUsMessage m) {
		try {
			TOPStreamWriter w = new TOPStreamWriter();
			m.toStream(w);
			wyslij(s, MESS_MESSAGE, w.getStream(), w.StreamSize());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void obsluzWiadomosc(Sesja s, TOPUsMessage m) {
		int typ = m._TypKomunikatu();
		if (typ == DroidMessageType.ACK.getType())
			return;
		TOPUsMessage odp = new TOPUsMessage(typ + 1);
		if (typ == DroidMessageType.INIT_REQUEST.getType()) {
			s.idSesjiAplikacji = Long.toHexString(los.nextLong() & Long.MAX_VALUE);
			s.powiadomienia = m.getInt(0x15) == 1;
			odp.setInt(0x02, 0);
			odp.setInt(0x12, m.getInt(0x12));
			odp.setInt(0x13, m.getInt(0x13));
			odp.setString(0x20, s.idSesjiAplikacji);
		} else if (s.idSesjiAplikacji == null) {
			odp.setInt(0x02, NIE_ZAINICJOWANO_SESJI);
		} else if (typ == DroidMessageType.CHECK_ORDER_REQUEST.getType()) {
			czasDojazdu(m, odp);
		} else if (typ == DroidMessageType.ORDER_TAXI_REQUEST.getType()) {
			zamow(s, m, odp);
		} else if (typ == DroidMessageType.ZamowieniePobierzInfo_0x44.getType()) {
			Zlecenie z = zlecenia.get(m.getString(17));
			if (z == null) {
				odp.setInt(16, OrderStatus.REFUSED_NO_ORDER_EXIST.getValue());
				odp.setString(17, m.getString(17));
				odp.setOleDateTime(20, teraz());
			} else {
				postep(z, System.currentTimeMillis());
				opiszZlecenie(z, odp, false);
			}
		} else if (typ == DroidMessageType.ZamowienieAnulowanie_0x48.getType()) {
			Zlecenie z = zlecenia.get(m.getString(17));
			if (z == null) {
				odp.setInt(16, OrderStatus.REFUSED_NO_ORDER_EXIST.getValue());
			} else {
				postep(z, System.currentTimeMillis());
				if (z.status != OrderStatus.FINISHED && z.status != OrderStatus.CANCELED)
					z.status = OrderStatus.CANCELED;
				opiszZlecenie(z, odp, false);
			}
		} else {
			return;
		}
		odp._NrKomunikatu = m._NrKomunikatu;
		odp._Potok = m._Potok;
		wyslijWiadomosc(s, odp);
	}

	/** 0x41: for each asked corporation, the minutes of the nearest free car with the features. */
	private void czasDojazdu(TOPUsMessage m, TOPUsMessage odp) {
		OPBytes firmy = new OPBytes();
		firmy.setBytes(m.getStruct(0x40) == null ? new byte[0] : m.getStruct(0x40));
		int n = firmy.Size() / 4;
		OPBytes czasy = new OPBytes(n * 4), wyniki = new OPBytes(n);
		for (int i = 0; i < n; i++) {
			int minuty = 0, wynik = ODMOWA_ZLE_PARAMETRY;
			if (firmy.getInt(i * 4) == liczba("id_firma")) {
				Woz w = najblizszyWolny(m.getInt(0x23) / 1e7, m.getInt(0x22) / 1e7, m.getString(0x41));
				wynik = w == null ? ODMOWA_BRAK_WOZU : 0;
				if (w != null)
					minuty = (int) Math.ceil(czasDoKlienta(w, m.getInt(0x23) / 1e7, m.getInt(0x22) / 1e7) / 60000.0);
			}
			czasy.setInt(i * 4, minuty);
			wyniki.setByte(i, wynik);
		}
		odp.setInt(0x02, 0);
		odp.setStruct(0x10, firmy.getBytes());
		odp.setStruct(0x11, czasy.getBytes());
		odp.setStruct(0x13, wyniki.getBytes());
	}

	private void zamow(Sesja s, TOPUsMessage m, TOPUsMessage odp) {
		double lat = m.getInt(0x23) / 1e7, lon = m.getInt(0x22) / 1e7;
		Woz w = m.getInt(0x40) == liczba("id_firma") ? najblizszyWolny(lat, lon, m.getString(0x41)) : null;
		odp.setInt(2, 0);
		odp.setString(18, m.getString(0x20));
		odp.setString(19, m.getString(0x21));
		if (w == null) {
			odp.setInt(16, OrderStatus.REFUSED_NO_SERVICE.getValue());
			return;
		}
		Zlecenie z = new Zlecenie();
		z.id = "Z" + (++nrZlecenia);
		z.miasto = m.getString(0x20);
		z.adres = m.getString(0x21);
		z.lat = lat;
		z.lon = lon;
		z.woz = w;
		z.sesja = s;
		z.zlozone = System.currentTimeMillis();
		z.wyjazd = z.zlozone + 1000L * (liczba("weryfikacja_s") + liczba("akceptacja_s"));
		z.przyjazd = z.zlozone + czasDoKlienta(w, lat, lon);
		// The due time promised is whole minutes away, as the arrival times are; the car may come sooner.
		z.termin = z.zlozone + 60000L * (long) Math.ceil(czasDoKlienta(w, lat, lon) / 60000.0);
		zlecenia.put(z.id, z);
		odp.setInt(16, z.status.getValue());
		odp.setString(17, z.id);
		odp.setOleDateTime(20, ole(z.termin));
	}

	/** Moves the order on with time; a changed status is pushed to the session that placed it. */
	private void postep(Zlecenie z, long teraz) {
		OrderStatus stary = z.status;
		if (z.status == OrderStatus.CANCELED || z.status == OrderStatus.FINISHED)
			return;
		if (teraz >= z.przyjazd)
			z.status = OrderStatus.FINISHED;
		else if (teraz >= z.wyjazd)
			z.status = OrderStatus.PROCESSING;
		else if (teraz >= z.zlozone + 1000L * liczba("weryfikacja_s"))
			z.status = OrderStatus.ACCEPTED;
		if (z.status == OrderStatus.PROCESSING && stary != OrderStatus.PROCESSING) {
			z.startLat = z.woz.lat;
			z.startLon = z.woz.lon;
		}
		if (z.status == OrderStatus.PROCESSING || z.status == OrderStatus.FINISHED) {
			double f = Math.min(1.0, (teraz - z.wyjazd) / (double) Math.max(1, z.przyjazd - z.wyjazd));
			z.woz.lat = z.startLat + (z.lat - z.startLat) * f;
			z.woz.lon = z.startLon + (z.lon - z.startLon) * f;
		}
		if (z.status != stary && z.sesja.powiadomienia && sesje.containsValue(z.sesja)) {
			TOPUsMessage info = new TOPUsMessage(DroidMessageType.ORDER_INFO_UPDATE.getType());
			opiszZlecenie(z, info, true);
			wyslijWiadomosc(z.sesja, info);
		}
	}

	/**
	 * The order's fields as 0x45, 0x49 and 0x46 carry them. The push carries its due time as a
	 * float and the car in microdegrees; the answers a date and tenths of microdegrees.
	 */
	private void opiszZlecenie(Zlecenie z, TOPUsMessage m, boolean push) {
		m.setInt(16, z.status.getValue());
		m.setString(17, z.id);
		m.setString(18, z.miasto);
		m.setString(19, z.adres);
		if (push)
			m.setFloat(20, ole(z.termin));
		else
			m.setOleDateTime(20, ole(z.termin));
		if (z.status != OrderStatus.VERIFYING && z.status != OrderStatus.CANCELED) {
			int skala = push ? 1000000 : 10000000;
			m.setInt(80, z.woz.nr);
			m.setString(81, z.woz.kolor);
			m.setString(82, z.woz.marka);
			m.setInt(83, (int) Math.round(z.woz.lon * skala));
			m.setInt(84, (int) Math.round(z.woz.lat * skala));
		}
	}

	private Woz najblizszyWolny(double lat, double lon, String cechy) {
		Woz najlepszy = null;
		for (Woz w : wozy) {
			boolean wolny = true;
			for (Zlecenie z : zlecenia.values())
				wolny &= z.woz != w || z.status == OrderStatus.FINISHED || z.status == OrderStatus.CANCELED;
			boolean ma = true;
			for (char c : (cechy == null ? "" : cechy).toCharArray())
				ma &= w.cechy.indexOf(c) >= 0;
			double d = odleglosc(w.lat, w.lon, lat, lon);
			if (wolny && ma && d <= liczba("zasieg_km") * 1000.0
					&& (najlepszy == null || d < odleglosc(najlepszy.lat, najlepszy.lon, lat, lon)))
				najlepszy = w;
		}
		return najlepszy;
	}

	/** Milliseconds from an order now until the car is at the client. */
	private long czasDoKlienta(Woz w, double lat, double lon) {
		return 1000L * (liczba("weryfikacja_s") + liczba("akceptacja_s"))
				+ (long) (odleglosc(w.lat, w.lon, lat, lon) / (liczba("predkosc_kmh") / 3.6) * 1000);
	}

	static double odleglosc(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The dispatcher's clock: OLE date of GMT wall-clock time. */
	private static double ole(long ms) {
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(ms);
		return OPUtils.DateToOleDateTime(c);
	}

	private static double teraz() {
		return ole(System.currentTimeMillis());
	}
}
