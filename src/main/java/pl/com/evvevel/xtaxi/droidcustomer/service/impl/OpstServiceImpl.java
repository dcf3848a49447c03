/*
 * Keeps a session with a dispatcher over the injected DroidClient. It downloads network parameters
 * over HTTP, loads the credentials and address into the client, registers reply callbacks, and
 * opens the connection with a timer that polls every 500 ms. The timer task sends the init request
 * while stanSesji is -2 and then calls ProcessMessages. The reply handlers update stanSesji, clear
 * a per-request waiting flag and start time, and pass results to the listeners set through the
 * setters. The public travel-time, order, status and cancel requests go out only when stanSesji is
 * 0 and no request of the same kind is pending. initializeDatabaseFile must run first, because it
 * supplies the application and parameters that every later step reads.
 */
package pl.com.evvevel.xtaxi.droidcustomer.service.impl;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import pl.com.evvevel.droid.utils.EOPUdpClientStatus;
import pl.com.evvevel.droid.utils.OPUtils;
import pl.com.evvevel.droid.utils.TOPUdpClient;
import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication;
import pl.com.evvevel.xtaxi.droidcustomer.Utils;
import pl.com.evvevel.xtaxi.droidcustomer.dto.CzasDojazdu;
import pl.com.evvevel.xtaxi.droidcustomer.dto.DroidAdressVO;
import pl.com.evvevel.xtaxi.droidcustomer.dto.OrderDetailsVO;
import pl.com.evvevel.xtaxi.droidcustomer.dto.OrderResultVO;
import pl.com.evvevel.xtaxi.droidcustomer.parametry.ParametrySieci;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidClient;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.impl.DroidClientImpl;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.CheckOrderRequest;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.CheckOrderResponse;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.InitRequest;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.InitResponse;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.OrderInfoUpdate;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.OrderTaxiRequest;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.OrderTaxiResponse;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowienieAnulowanie_0x48;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowienieAnulowanie_Wynik_0x49;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowieniePobierzInfo_0x44;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowieniePobierzInfo_Wynik_0x45;
import pl.com.evvevel.xtaxi.droidcustomer.service.OpstService;

/**
 * Singleton scope makes AndroidAnnotations hand out one shared instance, so the waiting flags and
 * session state below are common to every caller.
 */
@EBean(scope = Scope.Singleton)
public class OpstServiceImpl implements OpstService {

	/**
	 * Each field holds at most one listener; a setter replaces it, and a null listener makes the
	 * matching handler skip its callback.
	 */
	private OnZainicjowanoSesjeListener zainicjowanoSesjeListener = null;
	private OnCzasDojazduListener czasDojazduListener = null;
	private OnOdmowaCzasuDojazduListener odmowaCzasuDojazduListener = null;
	private OnZamowienieInfoListener zamowienieInfoListener = null;
	private OnWynikZamowienieListener wynikZamowienieListener = null;
	private OnStanZamowieniaListener stanZamowieniaListener = null;
	private OnAnulacjaZamowieniaListener anulacjaZamowieniaListener = null;

	/**
	 * Period of the polling task in milliseconds; the task's first run is delayed by 1000 ms in
	 * doConnect.
	 */
	private static final int TIMER_TASK_INTERVAL = 500;

	/**
	 * Both are created together in doConnect and cleared in release, which only cancels them when
	 * task is non-null.
	 */
	private Timer timer;
	private TimerTask task;
	
	/**
	 * Injected implementation; PoInicjacjiParametrowSieci casts it to TOPUdpClient, so any
	 * replacement must extend that class.
	 */
	@Bean(DroidClientImpl.class)
	DroidClient droidClient;

	// czy juz sie polaczono do sieci
	private Boolean opened = false;

	// stan sesji z dispatcherem
	// 0 : ok
	// -1 : zainicjowane polaczenie
	// -2 : niezainicjowane polaczenie
	private int stanSesji = -2;

	// czy oczekuje na wynik zamowienia
	private boolean oczekiwanieNaWynikZamowienia = false;

	// kiedy zaczal oczekiwac na wynik zamowienia
	private Date startOczekiwaniaNaWynikZamowienia = null;

	// czy oczekuje na odpowiedz o stan zamowienia
	private boolean oczekiwanieNaStanZamowienia = false;
	// kiedy zaczal oczekiwac na stan zamowienia
	private Date startOczekiwaniaNaStanZamowienia = null;

	// czy oczekuje na wynik anulacji zamowienia
	private boolean oczekiwanieNaWynikAnulacji = false;
	/**
	 * Set with the flag when a cancellation is sent; AwaryjneRestartowanieKomunikacji measures the
	 * timeout from it.
	 */
	private Date startOczekiwaniaNaWynikAnulacji = null;

	// czy oczekuje na wynik zapytania o czas dojazdu
	private Boolean oczekiwanieNaCzasuDojazdu = false;
	/**
	 * A null here makes AwaryjneRestartowanieKomunikacji treat the timeout as already expired.
	 */
	private Date startOczekiwaniaCzasDojazdu = null;

	private DroidApplication droidApplication;
	/**
	 * Assigned in initializeDatabaseFile; every request builder reads corporation data from it, so
	 * nothing may be sent before that call.
	 */
	private ParametrySieci _parametrySieci;
	// wygenerowane przez dispatcher-a podczas Init-a
	private String _sessionId;

	String CLIENT_PSW;

	String TAXI_CORPO_DB_URL;

	String CLIENT_KEY;

	String CLIENT_ID;

	/**
	 * All seven setters only store the reference; callbacks fire on whichever thread runs the
	 * reply handlers.
	 */
	public void setOnZainicjowanoSesjeListener(
			OnZainicjowanoSesjeListener listener) {
		zainicjowanoSesjeListener = listener;
	}

	public void setOnCzasDojazduListener(OnCzasDojazduListener listener) {
		czasDojazduListener = listener;
	}

	public void setOnOdmowaCzasuDojazduListener(
			OnOdmowaCzasuDojazduListener listener) {
		odmowaCzasuDojazduListener = listener;
	}

	public void setOnZamowienieInfoListener(OnZamowienieInfoListener listener) {
		zamowienieInfoListener = listener;
	}

	public void setOnWynikZamowienieListener(
			OnWynikZamowienieListener listener) {
		wynikZamowienieListener = listener;
	}

	public void setOnStanZamowieniaListener(OnStanZamowieniaListener listener) {
		stanZamowieniaListener = listener;
	}

	public void setOnAnulacjaZamowieniaListener(
			OnAnulacjaZamowieniaListener listener) {
		anulacjaZamowieniaListener = listener;
	}

	public int get_stanSesji() {
		return stanSesji;
	}

	/**
	 * Only -2 counts here; the intermediate -1 set by the timer task is neither uninitialised nor
	 * initialised.
	 */
	public boolean isSesjaNiezainicjowana() {
		return stanSesji == -2;
	}

	public boolean isSesjaZainicjowana() {
		return stanSesji == 0;
	}

	public void afterInject() {
	}

	/**
	 * Runs on the download thread at the end of synchronizeDroidDatabase. It first loads the
	 * credentials and endpoint into the client, then wires each client callback to its handler,
	 * and connects last, so the timer cannot poll before the handlers exist.
	 */
	private void PoInicjacjiParametrowSieci() {
		TOPUdpClient impl = (TOPUdpClient) droidClient;
		impl.Identyfikator = CLIENT_ID;
		impl.Haslo = CLIENT_PSW;
		// The key text is read as hexadecimal, for example "ff" becomes 255.
		impl.KluczSystemowy = Long.parseLong(CLIENT_KEY, 16);
		impl.IPAddress = _parametrySieci.getIP();
		impl.IPPort = _parametrySieci.getIPPort();

		droidClient
				.setOnWynikInicjacjiSesjiListener(new DroidClient.OnWynikInicjacjiSesjiListener() {

					@Override
					public void onWynikInicjacjiSesji(InitResponse wynik) {
						WynikInicjacjiSesji(wynik);
					}
				});

		droidClient
				.setOnWynikCzasuDojazduListener(new DroidClient.OnWynikCzasuDojazduListener() {
					@Override
					public void onWynikCzasuDojazdu(CheckOrderResponse wynik,
							CheckOrderRequest zapytanie) {
						WynikCzasuDojazdu(wynik, zapytanie);
					}
				});

		droidClient
				.setOnWynikZamowienieListener(new DroidClient.OnWynikZamowienieListener() {

					@Override
					public void onWynikZamowienie(OrderTaxiResponse wynik,
							OrderTaxiRequest zapytanie) {
						WynikZamowienie(wynik, zapytanie);
					}
				});

		droidClient
				.setOnZamowienieInfoListener(new DroidClient.OnZamowienieInfoListener() {

					@Override
					public void onZamowienieInfo(OrderInfoUpdate info) {
						ZamowienieInfo(info);
					}
				});

		droidClient
				.setOnWynikStanZamowieniaListener(new DroidClient.OnWynikStanZamowieniaListener() {

					@Override
					public void onWynikStanZamowienia(
							ZamowieniePobierzInfo_Wynik_0x45 wynik,
							ZamowieniePobierzInfo_0x44 zapytanie) {
						WynikStanZamowienia(wynik, zapytanie);
					}
				});

		droidClient
				.setOnWynikAnulacjiZamowieniaListener(new DroidClient.OnWynikAnulacjiZamowieniaListener() {

					@Override
					public void onWynikAnulacjiZamowienia(
							ZamowienieAnulowanie_Wynik_0x49 wynik,
							ZamowienieAnulowanie_0x48 zapytanie) {
						WynikAnulacjiZamowienia(wynik, zapytanie);
					}
				});

		connect();
	}

	/**
	 * A reply copies the session id and raw result into the service, and the listener fires only
	 * for result 0. A null reply re-sends the init request straight away.
	 */
	private void WynikInicjacjiSesji(InitResponse wynik) {
		if (wynik != null) {
			_sessionId = wynik.getSessionId();
			stanSesji = wynik.getResult();
			if (stanSesji == 0 && zainicjowanoSesjeListener != null)
				zainicjowanoSesjeListener.onZainicjowanoSesje();
		} else {
			WyslijInitRequest();
		}
	}

	/**
	 * Any reply clears the pending flag before the result is inspected. Result 0 with first code 0
	 * reports the travel time, code 10 repeats the same query, and codes 11, 12, 20 and 50 reach
	 * the refusal listener unchanged. Result 53 re-sends init and then the query.
	 */
	private void WynikCzasuDojazdu(CheckOrderResponse wynik,
			CheckOrderRequest zapytanie) {
		if (wynik != null) {
			Log.d("", "checkOrderResponse.getResults() = " + wynik.getWynik());
			oczekiwanieNaCzasuDojazdu = false;
			startOczekiwaniaCzasDojazdu = null;

			switch (wynik.getWynikOperacji()) {
			// wynik operacji
			case 0:
				// Only the first element of the result and time lists is read, matching the single
				// corporation id put into the request.
				switch (wynik.getWynik().get(0)) {
				// wynik pozytywny
				case 0:
					if (czasDojazduListener != null)
						czasDojazduListener
								.onCzasDojazdu(new CzasDojazdu(wynik
										.getCzasDojazdu().get(0), zapytanie
										.getAdress(), zapytanie.getCechy()));
					break;

				// pytaj jeszcze raz
				case 10:
					// The private overload skips the session and pending checks, so this repeat
					// goes out even while stanSesji is not 0.
					pobierzCzasDojazdu(zapytanie);
					break;

				// odmowa
				case 11:
				case 12:
				case 20:
				case 50:
					if (odmowaCzasuDojazduListener != null)
						odmowaCzasuDojazduListener.onOdmowaCzasuDojazdu(wynik
								.getWynik().get(0));
					break;

				}

				break;

			// nie zainicjowano sesji
			case 53:
				WyslijInitRequest();
				pobierzCzasDojazdu(zapytanie);
				break;
			}
		} else {
			// After more than 5 s without a reply (or with no start time) the wait is abandoned
			// and the refusal listener receives 51. Otherwise the same query is sent again.
			if (AwaryjneRestartowanieKomunikacji(startOczekiwaniaCzasDojazdu)) {
				oczekiwanieNaCzasuDojazdu = false;
				startOczekiwaniaCzasDojazdu = null;
				if (odmowaCzasuDojazduListener != null)
					odmowaCzasuDojazduListener.onOdmowaCzasuDojazdu(51);
			} else {
				Log.d("", "checkOrderRequest = " + zapytanie);
				droidClient.AskMessageAndNil(zapytanie);
			}
		}
	}

	/**
	 * A reply with result 0 is turned into an OrderResultVO, combining the order date from the
	 * request with the updated date, costs and address from the reply. Result 53 re-sends init and
	 * restarts the wait with the same order. Other results only clear the wait.
	 */
	private void WynikZamowienie(OrderTaxiResponse wynik,
			OrderTaxiRequest zapytanie) {
		if (wynik != null) {
			startOczekiwaniaNaWynikZamowienia = null;
			oczekiwanieNaWynikZamowienia = false;

			// wynik operacji
			switch (wynik.getResult()) {
			// zamowiono taxi
			case 0:
				if (wynikZamowienieListener != null) {
					OrderResultVO orderStatus = new OrderResultVO();
					orderStatus.setId(wynik.getOrderId());
					orderStatus.setResult(wynik.getResult());
					orderStatus.setOrderStatus(wynik.getOrderStatus());
					orderStatus.setOriginalDate(zapytanie.getDateTime());
					orderStatus.setUpdatedDate(wynik.getUpdatedDateTime());

					orderStatus.setCostPerKM(wynik.getCostPerKM());
					orderStatus.setTotalCost(wynik.getTotalCost());

					DroidAdressVO selectedAdress = new DroidAdressVO();
					selectedAdress.setCity(wynik.getUpdatedCity());
					selectedAdress.setStreetName(wynik.getUpdatedAdress());
					orderStatus.setSelectedAdress(selectedAdress);

					wynikZamowienieListener.onWynikZamowienie(orderStatus);
				}
				break;

			// nie zainicjowano sesji
			case 53:
				WyslijInitRequest();
				// ponowna proba, poniewaz nie zainicjowano wczesniej sesji to
				// nie wiemy czy nie przerwala transakcji
				oczekiwanieNaWynikZamowienia = true;
				startOczekiwaniaNaWynikZamowienia = new Date();
				droidClient.AskMessageAndNil(zapytanie);
				break;
			}
		} else {
			// A null reply is retried only while the client counts as connected; on timeout the
			// listener receives null instead of a result object.
			if (isOpstClientConnected()) {
				if (AwaryjneRestartowanieKomunikacji(startOczekiwaniaNaWynikZamowienia)) {
					oczekiwanieNaWynikZamowienia = false;
					startOczekiwaniaNaWynikZamowienia = null;

					if (wynikZamowienieListener != null)
						wynikZamowienieListener.onWynikZamowienie(null);
				} else
					droidClient.AskMessageAndNil(zapytanie);

			}
		}
	}

	/**
	 * Pushed updates need no pending request, and the result is always reported as 0. City and
	 * address are trimmed, so they must be non-null.
	 */
	protected void ZamowienieInfo(OrderInfoUpdate info) {
		if (zamowienieInfoListener != null) {
			OrderResultVO orderStatus = new OrderResultVO();
			orderStatus.setResult(0);
			orderStatus.setOrderStatus(info.getStatusZamowienia());
			orderStatus.setId(info.getUIDZamowienie());
			orderStatus.setUpdatedDate(info.getZmTerminRealizacjiGregorian());

			DroidAdressVO selectedAdress = new DroidAdressVO();
			selectedAdress.setCity(info.getZmMiasto().trim());
			selectedAdress.setStreetName(info.getZmAdres().trim());
			orderStatus.setSelectedAdress(selectedAdress);

			orderStatus.setNrWozu(info.getWoz_Nr());
			orderStatus.setKolorWozu(info.getWoz_Kolor());
			orderStatus.setMarkaWozu(info.getWoz_Marka());
			orderStatus.setWozGpsE(info.getWoz_iGPSE());
			orderStatus.setWozGpsN(info.getWoz_iGPSN());

			zamowienieInfoListener.onZamowienieInfo(orderStatus);
		}
	}

	/**
	 * On result 0 a status object is built the same way as in ZamowienieInfo and passed on. Result
	 * 53 re-sends init and the query. On timeout the wait is cleared silently, without calling the
	 * listener.
	 */
	protected void WynikStanZamowienia(ZamowieniePobierzInfo_Wynik_0x45 wynik,
			ZamowieniePobierzInfo_0x44 zapytanie) {
		if (wynik != null) {
			startOczekiwaniaNaStanZamowienia = null;
			oczekiwanieNaStanZamowienia = false;

			// bez bledu operacji
			if (wynik.getWynikOperacji() == 0) {
				OrderResultVO orderStatus = new OrderResultVO();
				orderStatus.setResult(wynik.getWynikOperacji());
				orderStatus.setOrderStatus(wynik.getStatusZamowienia());
				orderStatus.setId(wynik.getUIDZamowienie());
				orderStatus.setUpdatedDate(wynik
						.getZmTerminRealizacjiGregorian());

				DroidAdressVO selectedAdress = new DroidAdressVO();
				selectedAdress.setCity(wynik.getZmMiasto().trim());
				selectedAdress.setStreetName(wynik.getZmAdres().trim());
				orderStatus.setSelectedAdress(selectedAdress);

				orderStatus.setNrWozu(wynik.getWoz_Nr());
				orderStatus.setKolorWozu(wynik.getWoz_Kolor());
				orderStatus.setMarkaWozu(wynik.getWoz_Marka());
				orderStatus.setWozGpsE(wynik.getWoz_iGPSE());
				orderStatus.setWozGpsN(wynik.getWoz_iGPSN());

				if (stanZamowieniaListener != null)
					stanZamowieniaListener.onWynikStanZamowienia(orderStatus);

			} else if (wynik.getWynikOperacji() == 53) { // nie zainicjowano sesji
				WyslijInitRequest();
				// ponowna proba, poniewaz nie zainicjowano wczesniej sesji to
				// nie wiemy czy nie przerwala transakcji
				oczekiwanieNaStanZamowienia = true;
				startOczekiwaniaNaStanZamowienia = new Date();
				droidClient.AskMessageAndNil(zapytanie);
			}
		} else {
			if (AwaryjneRestartowanieKomunikacji(startOczekiwaniaNaStanZamowienia)) {
				startOczekiwaniaNaStanZamowienia = null;
				oczekiwanieNaStanZamowienia = false;
			} else {
				droidClient.AskMessageAndNil(zapytanie);
			}
		}
	}

	/**
	 * Any reply clears the wait. With result 0 the order status picks the outcome: 0, 2 and 3 send
	 * the cancellation again; 4 and 11 report 1; 10 reports 2; 1, 20, 21, 23 and 50 report 0.
	 * Other statuses end with no callback. A timeout also reports 2.
	 */
	protected void WynikAnulacjiZamowienia(
			ZamowienieAnulowanie_Wynik_0x49 wynik,
			ZamowienieAnulowanie_0x48 zapytanie) {
		if (wynik != null) {
			startOczekiwaniaNaWynikAnulacji = null;
			oczekiwanieNaWynikAnulacji = false;

			switch (wynik.getWynikOperacji()) {
			// bez bledu operacji
			case 0:
				switch (wynik.getStatusZamowienia()) {
				// ponow anulacje
				case 0:

				case 2:
				case 3:
					anulujZamowienie(zapytanie);

					break;

				// PoprawnaAnulacja
				case 11:
				case 4:
					if (anulacjaZamowieniaListener != null)
						anulacjaZamowieniaListener.onWynikAnulacjaZamowienia(1);
					break;

				case 10:
					if (anulacjaZamowieniaListener != null)
						anulacjaZamowieniaListener.onWynikAnulacjaZamowienia(2);
					break;

				case 1:
				case 20:
				case 21:
				case 23:
				case 50:
					if (anulacjaZamowieniaListener != null)
						anulacjaZamowieniaListener.onWynikAnulacjaZamowienia(0);
					break;

				}
				break;

			case 53: // nie zainicjowano sesji

				WyslijInitRequest();
				// ponowna proba, poniewaz nie zainicjowano wczesniej sesji to
				// nie wiemy czy nie przerwala transakcji
				anulujZamowienie(zapytanie);
				break;
			}
		} else {
			if (AwaryjneRestartowanieKomunikacji(startOczekiwaniaNaWynikAnulacji)) {
				startOczekiwaniaNaWynikAnulacji = null;
				oczekiwanieNaWynikAnulacji = false;

				if (anulacjaZamowieniaListener != null)
					anulacjaZamowieniaListener.onWynikAnulacjaZamowienia(2);
			} else {
				droidClient.AskMessageAndNil(zapytanie);
			}
		}

	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (task != null)
				task.cancel();
			// The task is cancelled here, but the timer itself is not.
			droidClient.Close();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Blocks on the same monitor as the request methods while opening; a timeout is only logged,
	 * so callers must check the state afterwards.
	 */
	@Override
	public synchronized void connect() {
		try {
			doConnect();
		} catch (TimeoutException ex) {
			Log.e(getClass().getCanonicalName(), ex.getMessage(), ex);
		}
	}

	@Override
	public void initializeDatabaseFile(DroidApplication iDroidApplication) {
		this.droidApplication = iDroidApplication;
		this._parametrySieci = iDroidApplication.get_parametrySieci();

		// Blocks the caller until the parameters are stored and the connection attempt has
		// finished.
		synchronizeDroidDatabase();

	}

	@Override
	public void WyslijInitRequest() {
		InitRequest initRequest = new InitRequest();
		initRequest.setDeviceType(0);
		initRequest.setDeviceVersion(droidApplication
				.getWersjaProgramuString(true)
				+ ", "
				+ droidApplication.getDeviceName());
		initRequest.setSoftVersion(droidApplication.getNrWersjiProgramu());
		initRequest.setRequestOrderInfoUpdateFlag(1);
		initRequest.setDbVersion(1);

		// zainicjowana sesja z Dispatcherem
		initRequest.setSessionId(_sessionId);

		try {
			int fromWhom = _parametrySieci.getFromWhom();
			initRequest.setCorpo(fromWhom);

		} catch (Exception ex) {
			Log.e(getClass().getCanonicalName(), ex.getMessage(), ex);
			initRequest.setCorpo(0);
		}

		droidClient.AskMessageAndNil(initRequest);
	}

	@Override
	public void cancelCurrentOrderTracking() {
	}

	@Override
	public void doOrderTaxi(DroidApplication droidApplication,
			DroidAdressVO adress, OrderDetailsVO orderDetails) {
		// Nothing is sent, and nothing is reported, when an argument is null, the session is not
		// ready or an order is pending.
		if (adress != null && orderDetails != null && stanSesji == 0
				&& !oczekiwanieNaWynikZamowienia) {
			OrderTaxiRequest orderTaxiRequest = new OrderTaxiRequest();
			orderTaxiRequest.setOrderId(orderDetails.getIdZamowienie());
			// Only the text before the first comma is kept, for example "Main 5, Springfield"
			// becomes "Main 5".
			orderTaxiRequest.setAdress(adress.getStreet().split(",")[0]);
			orderTaxiRequest.setCity(adress.getCity());
			// Degrees are scaled by 10^7 and truncated, for example longitude 21.0122 becomes
			// 210122000. The int range limits inputs to about ±214.7 degrees.
			orderTaxiRequest.setIGPSE((int) (adress.getLongitude() * 10000000));
			orderTaxiRequest.setIGPSN((int) (adress.getLatitude() * 10000000));
			// typ GPS zalezny od dokladnosci pozycji
			if (adress.getDokladnoscGPS() < 50)
				orderTaxiRequest.setGpsTyp(0);
			else if (adress.getDokladnoscGPS() < 500)
				orderTaxiRequest.setGpsTyp(2);
			else
				orderTaxiRequest.setGpsTyp(1);

			orderTaxiRequest.setComment(orderDetails.getRoute());
			orderTaxiRequest.setComment1(orderDetails.getComment());
			// A null date marks an as-soon-as-possible order.
			orderTaxiRequest.setDateTime(orderDetails.isAsap() ? null
					: orderDetails.getOriginalDate());
			orderTaxiRequest.setPhoneNumber(droidApplication
					.get_parametryUzytkownika().get_nr_telefonu());
			orderTaxiRequest.setUserName(droidApplication
					.get_parametryUzytkownika().getNazwa());
			orderTaxiRequest.setDbVersion(1);
			try {
				int corporationId = _parametrySieci.getCorporationId();
				Log.d("", "extracted corpo id = " + corporationId);
				orderTaxiRequest.setCorporationId(corporationId);
			} catch (Exception ex) {
				Log.e(getClass().getCanonicalName(), ex.getMessage(), ex);
			}
			orderTaxiRequest.setCechy(orderDetails.get_Cechy());

			Log.d("", "orderTaxiRequest = " + orderTaxiRequest);
			// The flag is set before sending, so a reply handled at once finds it set; this method
			// is not synchronized, so two quick calls can both pass the check above.
			oczekiwanieNaWynikZamowienia = true;
			startOczekiwaniaNaWynikZamowienia = new Date();
			droidClient.AskMessageAndNil(orderTaxiRequest);
		}
	}

	@Override
	public synchronized void pobierzCzasDojazdu(DroidAdressVO adress,
			OrderDetailsVO detale) {
		// Unlike the order path, details are optional here; without them no features are sent. The
		// date is always null.
		if (adress != null && stanSesji == 0 && !oczekiwanieNaCzasuDojazdu) {
			CheckOrderRequest checkOrderRequest = new CheckOrderRequest();
			checkOrderRequest.setDateTime(null);
			checkOrderRequest.setAdress(adress.getStreet().split(",")[0]);
			checkOrderRequest.setCity(adress.getCity());
			if (detale != null)
				checkOrderRequest.setCechy(detale.get_Cechy());
			try {
				int corporationId = _parametrySieci.getCorporationId();
				checkOrderRequest.setCorporationIds(Arrays
						.asList(new Integer[] { corporationId }));
			} catch (Exception ex) {
				Log.e(getClass().getCanonicalName(), ex.getMessage(), ex);
			}
			try {
				checkOrderRequest
						.setIGPSE((int) (adress.getLongitude() * 10000000));
				checkOrderRequest
						.setIGPSN((int) (adress.getLatitude() * 10000000));
				checkOrderRequest.setDbVersion(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The private overload is shared with the retry paths in WynikCzasuDojazdu, which
			// reuse the already-built request.
			pobierzCzasDojazdu(checkOrderRequest);
		}
	}

	private void pobierzCzasDojazdu(CheckOrderRequest checkOrderRequest) {
		Log.d("", "checkOrderRequest = " + checkOrderRequest);
		// The flag is set before sending, which blocks further public calls until a reply or
		// timeout clears it.
		oczekiwanieNaCzasuDojazdu = true;
		startOczekiwaniaCzasDojazdu = new Date();

		droidClient.AskMessageAndNil(checkOrderRequest);
	}

	@Override
	public synchronized void pobierzStanZamowienia(String UIDZamowienie) {
		// The UID is passed on as given; a second status query is ignored while one is pending.
		if (stanSesji == 0 && !oczekiwanieNaStanZamowienia) {
			ZamowieniePobierzInfo_0x44 zamowieniePobierzInfo = new ZamowieniePobierzInfo_0x44();
			zamowieniePobierzInfo.setUIDZamowienie(UIDZamowienie);
			oczekiwanieNaStanZamowienia = true;
			startOczekiwaniaNaStanZamowienia = new Date();
			droidClient.AskMessageAndNil(zamowieniePobierzInfo);
		}
	}

	/**
	 * Shared by the public entry point and the resend branches of WynikAnulacjiZamowienia; each
	 * send restarts the 5 s timeout.
	 */
	private void anulujZamowienie(ZamowienieAnulowanie_0x48 zapytanie) {
		oczekiwanieNaWynikAnulacji = true;
		startOczekiwaniaNaWynikAnulacji = new Date();
		droidClient.AskMessageAndNil(zapytanie);
	}

	@Override
	public synchronized void anulujZamowienie(String UIDZamowienie) {
		if (stanSesji == 0 && !oczekiwanieNaWynikAnulacji) {
			ZamowienieAnulowanie_0x48 zamowienieAnulowanie = new ZamowienieAnulowanie_0x48();
			zamowienieAnulowanie.setUIDZamowienie(UIDZamowienie);
			anulujZamowienie(zamowienieAnulowanie);
		}
	}

	/**
	 * Connecting and DNS-lookup states count as connected, so the timer task may send init before
	 * the link is fully up. Status() is queried up to three times.
	 */
	public boolean isOpstClientConnected() {
		return droidClient.Status() == EOPUdpClientStatus.statConnected
				|| droidClient.Status() == EOPUdpClientStatus.statConnecting
				|| droidClient.Status() == EOPUdpClientStatus.statConnectingDNS;
	}

	@Override
	public void orderExecutionFinished() {
	}

	/**
	 * Resetting stanSesji to -2 makes the timer task send a fresh init request after a later
	 * connect.
	 */
	@Override
	public void release() {
		if (task != null) {
			task.cancel();
			timer.cancel();
			task = null;
		}
		droidClient.Close();
		opened = false;
		stanSesji = -2;
	}

	/**
	 * The opened flag makes repeat calls do nothing until release clears it. A timeout is logged
	 * and rethrown. Any other failure calls release, which closes the client and resets the state.
	 */
	private synchronized void doConnect() throws TimeoutException {
		try {
			if (!opened) {
				droidClient.Open();

				Log.d("", "After open!");

				timer = new Timer();
				task = new OpstServiceTask(timer);

				try {
					timer.schedule(task, 1000, TIMER_TASK_INTERVAL);
				} catch (IllegalStateException ex) {
					Log.e("", ex.getMessage(), ex);
				}

				// Set even if scheduling failed, in which case no polling will happen until
				// release.
				opened = true;
			}
		} catch (TimeoutException ex) {
			Log.e("", ex.getMessage(), ex);
			throw ex;
		} catch (Throwable t) {
			Log.e("", t.getMessage(), t);
			release();
		}
	}

	/**
	 * Runs on the Timer thread. The move from -2 to -1 keeps the init request from being repeated
	 * every 500 ms while the reply is pending.
	 */
	private class OpstServiceTask extends TimerTask {

		private Timer timer;

		OpstServiceTask(Timer timer) {
			this.timer = timer;
		}

		@Override
		public void run() {
			if (isOpstClientConnected()) {
				if (stanSesji == -2) {
					stanSesji = -1;
					WyslijInitRequest();
				}

				// Messages are processed only while connected, so replies wait in the client while
				// it is disconnected.
				droidClient.ProcessMessages();
			}
		}
	}

	// po ponad 5 s oczekiwania (lub bez czasu startu) ponawia inicjacje sesji
	private synchronized Boolean AwaryjneRestartowanieKomunikacji(
			Date czasStartuOczekiwania) {
		// Elapsed time is taken from Utils.getDatesDiffInSeconds with the current time first. A
		// wait begun 3 s ago returns false, so the caller resends; one begun 6 s ago sends init
		// and returns true. If init throws, false is returned and the caller resends its query
		// instead.
		if (czasStartuOczekiwania == null
				|| Utils.getDatesDiffInSeconds((new Date()),
						czasStartuOczekiwania) > 5) {
			try {
				WyslijInitRequest();
                return true;
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
        return false;
	}

	private void synchronizeDroidDatabase() {
		Log.i("", "Synchronizing droid database - START");
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on a separate thread because Android forbids network access on the main
				// thread; join below still makes the caller wait.
				HttpGet httpGet = new HttpGet(TAXI_CORPO_DB_URL);
				HttpClient client = new DefaultHttpClient();
				String fileContent = "";

				Log.i("", TAXI_CORPO_DB_URL);

				try {
					HttpResponse response = client.execute(httpGet);
					fileContent = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					// The downloaded text replaces the stored parameters. On any failure the
					// built-in DB_INI is stored, but only when nothing was stored before.
					_parametrySieci.zapiszParametry(fileContent);
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), e.getMessage(), e);
					if (_parametrySieci.isEmpty())
						_parametrySieci.zapiszParametry(DroidApplication.DB_INI);
				}

				// Reached on success and on failure alike, so a connection is attempted with
				// whichever parameters are stored.
				PoInicjacjiParametrowSieci();
			}
		});

		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
		}
		Log.i("", "Synchronizing droid database - FINISHED");
	}

	/**
	 * TimeSys is called twice, so the logged and returned values come from separate readings of
	 * the OLE date.
	 */
	public GregorianCalendar getServerTime() {
		Log.d("", "Czas na serwerze : "
				+ OPUtils.OleDateTimeToDate(droidClient.TimeSys()).getTime());
		return OPUtils.OleDateTimeToDate(droidClient.TimeSys());
	}

}
