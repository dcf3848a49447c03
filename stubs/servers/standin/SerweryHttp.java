/*
 * Stand-in for the HTTP side the app reaches: the corporation's network parameters file
 * (TAXI_CORPO_DB_URL), the update server's version file and, over HTTPS too, its package, all
 * served from stubs/data/www, and Google's geocoding JSON API over HTTPS, answered from a small
 * address file (stubs/data/adresy.csv): latlng= gives the nearest addresses in range, address=
 * those whose street, number and city the text holds.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * File requests resolve under the www folder and get a 404 when the path leads outside that folder
 * or to no regular file. Geocoder requests are matched against the address list loaded once in the
 * constructor, and their JSON answer is built by hand.
 */
public class SerweryHttp {
	/** Reverse geocoding finds addresses up to this far from the point. */
	static final double ZASIEG_M = 300;

	static class Adres {
		String ulica, numer, miasto;
		double lat, lon;
	}

	private final Path katalog;
	private final List<Adres> adresy = new ArrayList<Adres>();
	private final List<HttpServer> serwery = new ArrayList<HttpServer>();

	public SerweryHttp(Path katalogDanych) throws IOException {
		katalog = katalogDanych;
		for (String linia : Files.readAllLines(katalog.resolve("adresy.csv"), StandardCharsets.UTF_8)) {
			if (linia.startsWith("#") || linia.trim().isEmpty())
				continue;
			String[] p = linia.split(";");
			Adres a = new Adres();
			a.ulica = p[0];
			a.numer = p[1];
			a.miasto = p[2];
			a.lat = Double.parseDouble(p[3]);
			a.lon = Double.parseDouble(p[4]);
			adresy.add(a);
		}
	}

	/** Files on each of portyPlikow, the geocoder and the files over HTTPS on portHttps. */
	public void start(int portHttps, int... portyPlikow) throws Exception {
		for (int port : portyPlikow) {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.createContext("/", this::plik);
			serwery.add(s);
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", portHttps), 0);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(katalog.resolve("standin.jks"))) {
			ks.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/maps/api/geocode/json", this::geokoder);
		https.createContext("/", this::plik);
		serwery.add(https);
		for (HttpServer s : serwery)
			s.start();
	}

	public void stop() {
		for (HttpServer s : serwery)
			s.stop(0);
		serwery.clear();
	}

	private void plik(HttpExchange x) throws IOException {
		Path p = katalog.resolve("www").resolve(x.getRequestURI().getPath().substring(1)).normalize();
		if (!p.startsWith(katalog.resolve("www")) || !Files.isRegularFile(p))
			odpowiedz(x, 404, new byte[0]);
		else
			odpowiedz(x, 200, Files.readAllBytes(p));
	}

	private void geokoder(HttpExchange x) throws IOException {
		String latlng = parametr(x, "latlng"), tekst = parametr(x, "address");
		List<Adres> wynik = new ArrayList<Adres>();
		if (latlng != null) {
			String[] p = latlng.split(",");
			final double lat = Double.parseDouble(p[0]), lon = Double.parseDouble(p[1]);
			for (Adres a : adresy)
				if (Dyspozytor.odleglosc(lat, lon, a.lat, a.lon) <= ZASIEG_M)
					wynik.add(a);
			wynik.sort(Comparator.comparingDouble(a -> Dyspozytor.odleglosc(lat, lon, a.lat, a.lon)));
		} else if (tekst != null) {
			String t = tekst.toLowerCase(Locale.ROOT);
			for (Adres a : adresy)
				if (t.contains(a.ulica.toLowerCase(Locale.ROOT)) && t.contains(a.miasto.toLowerCase(Locale.ROOT))
						&& t.matches(".*\\b" + a.numer.toLowerCase(Locale.ROOT) + "\\b.*"))
					wynik.add(a);
		}
		// Unlike Google's geocoder, this stub ignores any API key and answers ZERO_RESULTS, not
		// INVALID_REQUEST, when neither latlng nor address is given; each result carries only
		// address_components and a geometry location, without formatted_address, place_id or
		// types.
		StringBuilder sb = new StringBuilder("{\"results\":[");
		for (int i = 0; i < wynik.size(); i++) {
			Adres a = wynik.get(i);
			sb.append(i > 0 ? "," : "").append("{\"address_components\":[")
					.append(skladnik(a.numer, "street_number")).append(',')
					.append(skladnik(a.ulica, "route")).append(',')
					.append(skladnik(a.miasto, "locality\",\"political"))
					.append("],\"geometry\":{\"location\":{\"lat\":").append(a.lat).append(",\"lng\":").append(a.lon).append("}}}");
		}
		sb.append("],\"status\":\"").append(wynik.isEmpty() ? "ZERO_RESULTS" : "OK").append("\"}");
		x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		odpowiedz(x, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String skladnik(String nazwa, String typy) {
		return "{\"long_name\":\"" + nazwa + "\",\"short_name\":\"" + nazwa + "\",\"types\":[\"" + typy + "\"]}";
	}

	private static String parametr(HttpExchange x, String nazwa) {
		String q = x.getRequestURI().getRawQuery();
		if (q != null)
			for (String para : q.split("&"))
				if (para.startsWith(nazwa + "="))
					return URLDecoder.decode(para.substring(nazwa.length() + 1), StandardCharsets.UTF_8);
		return null;
	}

	private static void odpowiedz(HttpExchange x, int kod, byte[] tresc) throws IOException {
		x.sendResponseHeaders(kod, tresc.length == 0 ? -1 : tresc.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(tresc);
		}
	}
}
