/*
 * Runs the customer's taxi-ordering flow on one map screen: picking a pickup address from the map
 * position or by hand, filling in order details, sending the order, and tracking it until it ends.
 * The current step is kept in droidApplication's state (INITIALIZING, SELECT_ADRESS_GPS,
 * SELECT_ADRESS_MANUAL, ORDER_DETAILS, ORDER_TRACKING_MAXI, ORDER_TRACKING_MINI). Most handlers
 * branch on that state before acting, and state moves end with _zarzadzanieUI.zmianaStanu() so the
 * widgets are redrawn. A main-thread Handler runs updateStatusTask every 2 s for connectivity,
 * idle shutdown and deferred geocoding. During tracking a Timer ticks once a second to poll the
 * order's status. Replies from opstService arrive through the listeners registered in afterInject
 * and drive the next state move.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.googlecode.androidannotations.annotations.Bean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication.ActivityState;
import pl.com.evvevel.xtaxi.droidcustomer.Jingle.RodzajeJingli;
import pl.com.evvevel.xtaxi.droidcustomer.archiwa.FavoriteAdress;
import pl.com.evvevel.xtaxi.droidcustomer.dialog.DialogFactory;
import pl.com.evvevel.xtaxi.droidcustomer.dialog.DialogType;
import pl.com.evvevel.xtaxi.droidcustomer.dialog.impl.DialogFactoryImpl;
import pl.com.evvevel.xtaxi.droidcustomer.dto.CzasDojazdu;
import pl.com.evvevel.xtaxi.droidcustomer.dto.DroidAdressVO;
import pl.com.evvevel.xtaxi.droidcustomer.dto.OrderDetailsVO;
import pl.com.evvevel.xtaxi.droidcustomer.dto.OrderResultVO;
import pl.com.evvevel.xtaxi.droidcustomer.enums.OrderStatus;
import pl.com.evvevel.xtaxi.droidcustomer.geocoder.Geocoder;
import pl.com.evvevel.xtaxi.droidcustomer.geocoder.impl.DroidGeocoder;
import pl.com.evvevel.xtaxi.droidcustomer.geocoder.impl.LokalizacjaGPS;
import pl.com.evvevel.xtaxi.droidcustomer.mapview.ObservableMapView;
import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;
import pl.com.evvevel.xtaxi.droidcustomer.overlay.DroidItemizedOverlay;
import pl.com.evvevel.xtaxi.droidcustomer.parametry.BiezaceZlecenie;
import pl.com.evvevel.xtaxi.droidcustomer.parametry.KryteriaWyboruWozu;
import pl.com.evvevel.xtaxi.droidcustomer.parametry.ParametrySieci;
import pl.com.evvevel.xtaxi.droidcustomer.screen.OrderDetailsScreen;
import pl.com.evvevel.xtaxi.droidcustomer.screen.OrderProgressScreen;
import pl.com.evvevel.xtaxi.droidcustomer.screen.SelectAdressScreen;
import pl.com.evvevel.xtaxi.droidcustomer.service.OpstService;
import pl.com.evvevel.xtaxi.droidcustomer.service.impl.OpstServiceImpl;
import pl.com.evvevel.xtaxi.droidcustomer.widget.PinWidget;

/**
 * Map screen for the ordering flow; isRouteDisplayed is the abstract hook MapActivity requires.
 * afterInject must register the service callbacks, and afterViews must wire the screens and start
 * the status loop, before the user can act.
 */
public class NewOrderActivity extends MapActivity {
	
  /**
   * Runs once a second on the Timer's own thread while an order is tracked, advancing the
   * countdown and deciding on which ticks to ask opstService for the order's status.
   */
  private class OrderTrackingTimerTask extends TimerTask
  {
    /**
     * sekundy counts ticks since the last resync with the countdown; podsekundy cycles 0..4 to
     * space out polls after the first few seconds.
     */
    int sekundy=0;
    int podsekundy=0;
    Timer timer;

    /**
     * Keeps the Timer that schedules this task; moveToOrderTrackingState builds a new Timer and
     * task pair for each tracked order.
     */
    OrderTrackingTimerTask(Timer timer)
    {
      this.timer = timer;
    }

    @Override
    public void run()
    {
      // Outside the two tracking states a tick does nothing, so a timer left running after
      // tracking ends has no effect.
      if(droidApplication.get_state()==ActivityState.ORDER_TRACKING_MAXI || droidApplication.get_state()==ActivityState.ORDER_TRACKING_MINI)
      {
        // The countdown changes views, so it runs on the main thread.
        runOnUiThread(new Runnable() { public void run() { orderProgressScreen.secondElapsed(); } });

        // Trace: ticks 1 to 5 poll every second while podsekundy rises to 5. Tick 6 takes the else
        // branch, reloads sekundy from the countdown and wraps podsekundy to 0. The next tick
        // polls because podsekundy is 0, and the one after that starts another 4 silent ticks, so
        // polling settles at every fifth second.
        sekundy++;
        //co 5 sekund
        if((sekundy<6 && sekundy>0) || podsekundy==0)
        {
          podsekundy++;
          opstService.pobierzStanZamowienia(droidApplication.get_biezaceZlecenie().getId());
        }
        else
        {
          // Overwriting the tick count with the remaining seconds means that once the countdown is
          // at 0 to 4, the next tick's count lands in 1 to 5 and polls. Polling then repeats every
          // second until the count passes 5 again.
          sekundy = orderProgressScreen.getRemainingSeconds();
          podsekundy++;
          if(podsekundy>4)
            podsekundy = 0;
        }
      }
    }
  }

  /**
   * Period of OrderTrackingTimerTask, in milliseconds; it is also the delay before the first tick.
   */
  private static final int TIMER_TASK_INTERVAL = 1000; //ms

  /**
   * Period of the Handler status loop, in milliseconds. Each run also adds this amount to the idle
   * counter czasyPracyJalowej, so the idle limits below are counted in steps of 2000.
   */
  private static int CONST_CZAS_UPDATE_STATUS_TASK = 2000; // czas w milisekundach pomiedzy uruchomieniem

  /**
   * Idle limit outside tracking: 5*60*1000 = 300000 ms, i.e. 150 status ticks without a state
   * move.
   */
  private static int CONST_DOPUSZCZALNY_CZAS_PRACY_JALOWEJ = 5*60*1000;
  /**
   * Once a limit is passed, this many milliseconds of warning toasts come before the process
   * exits; see WarunkoweWylaczenieProgramu.
   */
  private static int CONST_CZAS_PREZENTACJI_DYMKA_O_ZAKONCZENIU_PRACY = 5000;
  /**
   * How far past the deadline, in milliseconds (20*60*1000 = 1200000), a tracked order may stay on
   * screen before the shutdown warning starts.
   */
  private static int CONST_DOPUSZCZALNY_CZAS_OBSERWACJI_ZLECENIA = 20 * 60 * 1000;

  /**
   * Display texts and defaults used by this screen. BEZWARUNKOWE_ZAMKNIECIE_PROGRAMU is a format
   * string filled with Nazwa_korporacji, and Etykieta_korporacji is lower-cased into the
   * version-check path.
   */
  String Etykieta_korporacji, NO_NETWORK_MESSAGE, PROGRESS_DIALOG_MESSAGE, UNKNOWN_ADRESS, LOCATION_PROVIDER_UNAVAILABLE, APP_ERROR,
    BEZWARUNKOWE_ZAMKNIECIE_PROGRAMU, OPST_UNAVAILABLE_WARNING, NO_CORPORATION_AVAILABLE_MESSAGE, DEFAULT_CITY,
    DEFAULT_STREET_NAME, DEFAULT_STREET_NUMBER, Nazwa_korporacji;

  /**
   * Default map point in integer microdegrees, as taken by GeoPoint (DEFAULT_GPSN is the latitude,
   * DEFAULT_GPSE the longitude), plus the zoom level used on start and by doFindMe.
   */
  int DEFAULT_GPSE, DEFAULT_GPSN, DEFAULT_ZOOM;

  @Bean(OpstServiceImpl.class)
  OpstService opstService;

  @Bean(DroidGeocoder.class)
  Geocoder geocoder;
  
  @Bean(DialogFactoryImpl.class)
  DialogFactory dialogFactory;

  /**
   * The three screens shown one at a time over the map; the state moves below switch their
   * visibility.
   */
  SelectAdressScreen selectAdressScreen;

  OrderDetailsScreen orderDetailsScreen;

  OrderProgressScreen orderProgressScreen;

  Button nextStepBtn;

  ImageButton makeCallBtn;

  ImageButton settingsBtn;

  /**
   * Widgets handed to _zarzadzanieUI in afterViews, which shows or enables them per state.
   * logoOnlinePanel and logoOfflinePanel are also toggled directly by setOnlineMode.
   */
  PinWidget pinWidget;

  View buttonPanel;

  View logoOnlinePanel;

  View logoOfflinePanel;
  
  View findMeBtn_ramka;

  ObservableMapView mapView;
  
  FrameLayout ramkaInformacji_FrameLayout;
  
  TextView informacja_TextView;

  private MapController mapController;

  DroidApplication droidApplication;
  /**
   * Shared UI-state manager taken from droidApplication in afterViews. Any listener that calls it
   * before afterViews has run would hit a null field.
   */
  private ZarzadzanieUI _zarzadzanieUI;

  /**
   * Single overlay holding the passenger and car markers; it is re-added to overlays after each
   * change so the map draws it.
   */
  private DroidItemizedOverlay itemizedOverlay;

  private LokalizacjaGPS _lokalizacjaGPS;
  /**
   * Last GPS fix taken by doFindMe. onZmianaPolozeniaMapy compares the new map centre against it
   * to tell a GPS jump from a manual drag.
   */
  private GeoPoint _biezacaLokalizacja;

  /**
   * Live overlay list of mapView; clearing it and adding to it changes what the map draws.
   */
  private List<Overlay> overlays;

  /**
   * Self-reposting status loop and its Handler. The Handler is created in afterViews, so the loop
   * runs on that thread's looper, and onDestroy removes the pending run.
   */
  private Runnable fUpdateStatusTask = null;
  private Handler fHandler = null;

  /**
   * Tracking timer and its task; both are cancelled and replaced together, and task being non-null
   * marks a timer that is still scheduled.
   */
  private Timer timer;
  private TimerTask task;

  /**
   * Idle milliseconds accumulated by WarunkoweWylaczenieProgramu; reset to 0 by
   * moveToSelectAdressState and moveToOrderDetailsState.
   */
  private int czasyPracyJalowej = 0;

  /**
   * Set once the shutdown warning has started, so the warning jingle plays only on the first
   * warning tick; cleared by the state moves.
   */
  private boolean zamykanieProgramu = false;

  /**
   * True from doAnulujZlecenie until the cancellation is settled; while set, a terminal status or
   * a success result runs the cancelled-order path.
   */
  private boolean _trwaAnulacjaZamowienia = false;

  /**
   * Set by map moves in the GPS state and consumed on the next online status tick, so a drag is
   * geocoded at most once per 2 s tick rather than on every move.
   */
  Boolean oczekiwanieNaNowyAdres = false;

  /**
   * Time of the last arrival-time reply; the status loop asks again only when it is null or more
   * than 10 s old.
   */
  private Date lastArrivalTimesUpdate = null;
  /**
   * Arrival time shown to the user. -1 means none yet, -2 means service refused and blocks
   * moveToOrderDetailsState, and -3 is set after refusal reason 51.
   */
  protected int arrivalTime = -1;

  /**
   * Handles an address picked in manual entry; non-null addresses are acted on only while the
   * state is SELECT_ADRESS_MANUAL.
   */
  private final SelectAdressScreen.OnAdressSelectedListener onAdressSelectedListener = new SelectAdressScreen.OnAdressSelectedListener() {

    @Override
    public void onAdressSelected(final FavoriteAdress adress, boolean wymaganyNr) {
      // An address outside the served area is rejected first. Street, city and, unless wymaganyNr
      // is false, a street number are then required; an incomplete address does nothing.
      if (adress != null && droidApplication.get_state()==ActivityState.SELECT_ADRESS_MANUAL) {
        if(!isAdresObslugiwany(adress))
        {
          showDialogInMainThread(DialogType.SELECT_ADRESS_ADRES_HISTORYCZNY_POZA_OBSLUGIWANYM_OBSZAREM);
        }
        else if (!Utils.isEmpty(adress.getStreetName()) && (!Utils.isEmpty(adress.getStreetNumber()) || !wymaganyNr) && !Utils.isEmpty(adress.getCity())) {
          // Comparing full-address text lets a re-pick of the selected address keep the stored
          // order details instead of rebuilding them from the address's notes and features.
          if(droidApplication.getSelectedAdress()!=null && adress.getPelnyAdres().equals(droidApplication.getSelectedAdress().getPelnyAdres()))
          {
            //ten sam co ostatnio: tylko zamknij okno adresu i otworz detale zlecenia
            ZamknijDialogEdycjiAdresuOtworzOknoSzczegolowZlecenia();
          }
          else if(adress.getDokladnoscGPS()<SelectAdressScreen.DOKLADNOSC_ADRESU_BEZ_POZYCJI)
          {
            //adres z wystarczajaca dokladnoscia pozycji
            ZamknijDialogEdycjiAdresuOtworzOknoSzczegolowZlecenia(adress);
          }
          else
          {
            //adres bez dokladnej pozycji: przyjmij domyslny punkt mapy
            adress.setLatitude(DomyslnyPunktMapy().getLatitudeE6()/1E6);
            // Latitude and longitude come from microdegrees divided by 1E6, e.g. 52000000 becomes
            // 52.0.
            adress.setLongitude(DomyslnyPunktMapy().getLongitudeE6()/1E6);
            ZamknijDialogEdycjiAdresuOtworzOknoSzczegolowZlecenia(adress);
          }
        }
      }
    }
  };

  /**
   * Enables the next-step button only when street name, street number and city are all filled.
   * Unlike onAdressSelected, the number is always required here.
   */
  private final SelectAdressScreen.OnZmianaPolaAdresuListener onZmianaPolaAdresuListener = new SelectAdressScreen.OnZmianaPolaAdresuListener() {

    @Override
    public void onZmianaPolaAdresu(FavoriteAdress adress) {
      if (!Utils.isEmpty(adress.getStreetName()) && !Utils.isEmpty(adress.getStreetNumber()) && !Utils.isEmpty(adress.getCity()))
          _zarzadzanieUI.set_dalej_zezwolenie(true);
        else
          _zarzadzanieUI.set_dalej_zezwolenie(false);
    }
  };

  /**
   * Opening the manual address dialog switches the state to SELECT_ADRESS_MANUAL, so the next-step
   * button and map moves are handled as manual entry.
   */
  private final SelectAdressScreen.OnTextDialogDisplayedListener onTextDialogDisplayedListener = new SelectAdressScreen.OnTextDialogDisplayedListener() {

    @Override
    public void onTextDialogDisplayed(boolean show) {
      if (show) {
        ustawSelectAdressManualState();
      }
    }
  };

  private final OrderDetailsScreen.OnOrderDetailsCancelledListener onOrderDetailsCancelledListener = new OrderDetailsScreen.OnOrderDetailsCancelledListener() {

    @Override
    public void onOrderDetailsCancelled() {
      // Cancelling the details form behaves like the back key, which in ORDER_DETAILS returns to
      // address selection.
      onBackPressed();
    }
  };

  private final OrderDetailsScreen.OnOrderDetailsSubmittedListener onOrderDetailsSubmittedListener = new OrderDetailsScreen.OnOrderDetailsSubmittedListener() {

    @Override
    public void onOrderDetailsSubmitted(OrderDetailsVO orderDetails) {

      // An address with no street number needs a comment of at least 3 characters: e.g. comment
      // "ab" (2 chars) shows NIEWYPELNIONE_UWAGI and nothing is sent.
      if(Utils.isEmpty(droidApplication.getSelectedAdress().getStreetNumber()) && (Utils.isEmpty(orderDetails.getComment()) || orderDetails.getComment().length()<3))
      {
        showDialogInMainThread(DialogType.NIEWYPELNIONE_UWAGI);
      }
      else
      {
        // Details, features and notes are stored on the selected address before sending, so
        // doOrderTaxi and the saved address list both see them.
        _zarzadzanieUI.ProbaWyslaniaZlecenia();
        droidApplication.setOrderDetails(orderDetails);
        droidApplication.getSelectedAdress().setCechy(orderDetails.get_Cechy());
        droidApplication.getSelectedAdress().setUwagi(orderDetails.getComment());
        // A next-day order that is not ASAP is not sent here; only NEXT_DAY_WARNING is shown.
        if(orderDetails.isNextDay() && !orderDetails.isAsap()) {
          showDialogInMainThread(DialogType.NEXT_DAY_WARNING);
        } else {
          DodajAdresZleceniaDoListyAdresow(droidApplication.getSelectedAdress());
          doOrderTaxi();
        }
      }
    }
  };

  private final OrderDetailsScreen.OnOrderDetailsKryteriaListener onOrderDetailsKryteriaListener = new OrderDetailsScreen.OnOrderDetailsKryteriaListener() {

    @Override
    public void onOrderDetailsKryteria() {
      showDialogInMainThread(DialogType.KRYTERIA_ZLECENIA);
    }


  };

  private final OrderProgressScreen.OnTimeElapsedListener onTimeElapsedListener = new OrderProgressScreen.OnTimeElapsedListener() {

    @Override
    public void onTimeElapsed() {
      // The countdown reached its end: plays the deadline jingle and shows the finished-tracking
      // dialog.
      droidApplication.Play(RodzajeJingli.wybilTerminRealizacji);
      showDialogInMainThread(DialogType.ORDER_TRACKING_FINISHED);

    }
  };

  private final OrderProgressScreen.OnFindMeListener onFindMeListener = new OrderProgressScreen.OnFindMeListener() {

    @Override
    public void onFindMe() {
      doFindMeOrderProgress();
    }
  };

  private final OrderProgressScreen.OnAnulujListener onAnulujListener = new OrderProgressScreen.OnAnulujListener() {

    @Override
    public void onAnuluj() {
      showDialogInMainThread(DialogType.ORDER_TRACKING_ZEZWOLENIE_NA_ANULACJE);
    }
  };

  private final OrderProgressScreen.OnStanMaxiListener onStanMaxiListener = new OrderProgressScreen.OnStanMaxiListener() {

    @Override
    public void onStanMaxi() {
      // Switching between the large and small tracking layouts only changes the state. The status
      // loop follows the car on the map only in ORDER_TRACKING_MINI.
      droidApplication.set_state(ActivityState.ORDER_TRACKING_MAXI);
      _zarzadzanieUI.zmianaStanu();
    }
  };
  private final OrderProgressScreen.OnStanMiniListener onStanMiniListener = new OrderProgressScreen.OnStanMiniListener() {

    @Override
    public void onStanMini() {
      droidApplication.set_state(ActivityState.ORDER_TRACKING_MINI);

      _zarzadzanieUI.zmianaStanu();
    }
  };

  /**
   * Builds the default map point from the microdegree fields; a new GeoPoint is made on each call.
   */
  private GeoPoint DomyslnyPunktMapy()
  {
    return new GeoPoint(DEFAULT_GPSN, DEFAULT_GPSE);
  }

  /**
   * Puts the UI into its waiting-for-arrival-time look after the map centre changes.
   */
  public void ustawUczekiwanieNaCzasDojazdu()
  {
    _zarzadzanieUI.set_oczekiwanieNaCzasDojazdu();
  }

  /** Wyswietla czas dojazdu. */
  public void pokazCzasDojazdu(int czas) {
    // Shows the arrivalTime field rather than the parameter, and only in SELECT_ADRESS_GPS. Both
    // callers pass that field, so the two agree.
    switch(droidApplication.get_state()) {
      case SELECT_ADRESS_GPS: {
        _zarzadzanieUI.set_czasDojazdu(arrivalTime);
        break;
      }
    }
  }

  /**
   * A served point marks the location as served and requests a fresh arrival time. An unserved
   * point marks it unserved and enables the information frame instead of asking the service.
   */
  public void odswiezCzasDojazdu(double latitude, double longitude) {

    if(isAdresObslugiwany(latitude, longitude)) {
      _zarzadzanieUI.set_lokalizacjaObslugiwana(true);
      updateArrivalTimesInBackground();
    }
    else {
      _zarzadzanieUI.set_lokalizacjaObslugiwana(false);
      _zarzadzanieUI.set_ramkaInformacji_Zewolenie(true);
    }
  }

  /** Zleca pobranie czasu dojazdu dla wybranego adresu. */
  public void updateArrivalTimesInBackground()
  {
    // Requests are made only in SELECT_ADRESS_GPS and ORDER_DETAILS. The reply comes back
    // asynchronously through OdebranoCzasDojazdu, which routes it by the state at that moment.
    if(droidApplication.get_state()==ActivityState.SELECT_ADRESS_GPS || droidApplication.get_state()==ActivityState.ORDER_DETAILS)
    {
      DroidAdressVO adress = droidApplication.getSelectedAdress();
      opstService.pobierzCzasDojazdu(adress, null);
    }
  }

  public void powrotToOrderDetailsState()
  {
    // Returns the UI from its sending-order look to the editable details form; used when there are
    // no order details to send.
    _zarzadzanieUI.AnulacjaProbyWyslaniaZlecenia();
  }

  private void UstalVerProgramuDoPobrania()
  {
    // The version check runs only while the recorded download version is 0. A failed parse resets
    // it to 0, so a later call tries again.
    if(droidApplication.get_VerDoPobrania()==0)
    {
           // The HTTP request runs on a new thread, and its result is handed to the main thread
           // through runOnUiThread.
           new Thread() {
              public void run() {
                   //Create a URL object holding our url
                   String path = "http://wersje-programu.example/" + Etykieta_korporacji.toLowerCase() + "/VerDoPobrania.txt";

                   try {
                     URL url;
                     url = new URL(path);

                        //Create a new HttpURLConnection
                        HttpURLConnection connection;
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.connect();

                        // Get InputStream from URL
                        InputStream is;
                        is = connection.getInputStream();

                      // Read a single buffer of bytes
                      final ByteArrayOutputStream bab = new ByteArrayOutputStream();
                      // A single read of at most 1024 bytes. The whole buffer is written out, so
                      // unread bytes stay zero and become NUL characters after the text, which
                      // trim() in UstalonoVerProgramuDoPobrania removes.
                      byte[] baf = new byte[1024];
                      is.read(baf);
                      bab.write(baf);
                      runOnUiThread(new Runnable() {
                        public void run() {
                          UstalonoVerProgramuDoPobrania(bab.toString());

                          try {
                            bab.close();
                          } catch (IOException e) {
                            e.printStackTrace();
                          }
                        }
                      });

                   } catch (MalformedURLException e1) {
                     e1.printStackTrace();
                   } catch (ProtocolException e1) {
                     e1.printStackTrace();
                   } catch (IOException e1) {
                     e1.printStackTrace();
                   }

              }
           }.start();
    }
  }

  /**
   * Parses the downloaded text as an int, e.g. "12\n" trims to 12. A value that is nonzero and
   * differs from the running version is recorded, and the new-version dialog is shown unless a
   * download is already running.
   */
  private void UstalonoVerProgramuDoPobrania(String iVerDoPobrania)
  {
    try
    {
      int ver = Integer.valueOf(iVerDoPobrania.trim());
      if(ver!=0 && ver!=droidApplication.getNrWersjiProgramu())
      {
        droidApplication.set_VerDoPobrania(ver);
        if(!droidApplication.is_Pobieranie_Uaktualnienia())
          showDialogInMainThread(DialogType.NOWA_WERSJA_DO_POBRANIA);
      }
    }
    catch(NumberFormatException e)
    {
      droidApplication.set_VerDoPobrania(0);
    }
  }

  @Override
  public void onBackPressed() {
    droidApplication.Play(RodzajeJingli.beep);
    // Back acts per state: leaving the address steps asks to exit, details return to address
    // selection, and tracking asks to exit and stop tracking. An unlisted state throws.
    switch (droidApplication.get_state()) {
      case INITIALIZING:
      case SELECT_ADRESS_GPS:
      case SELECT_ADRESS_MANUAL:
        exitApplication();
        break;

      case ORDER_DETAILS:
        moveToSelectAdressState(false);
        break;

      case ORDER_TRACKING_MAXI:
      case ORDER_TRACKING_MINI:
        exitApplicationAndStopTracking();
        break;

      default:
        throw new IllegalStateException("Unknown application state: " + droidApplication.get_state());
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Back and the volume keys are consumed (return true); any other key returns false without
    // passing through super.
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        onBackPressed();
        break;

      case KeyEvent.KEYCODE_VOLUME_UP:
        droidApplication.volumeUp();
        break;

      case KeyEvent.KEYCODE_VOLUME_DOWN:
        droidApplication.volumeDown();
        break;

      default:
        return false;
    }

    return true;
  }

  private void exitApplication() {
    showDialogInMainThread(DialogType.EXIT_APPLICATION);
  }

  private void exitApplicationAndStopTracking() {
    showDialogInMainThread(DialogType.EXIT_APPLICATION_AND_STOP_TRACKING);
  }

  /**
   * Button handler: plays the click sound, then centres on the GPS fix with animation.
   */
  public void findMeBtn() {
    droidApplication.Play(RodzajeJingli.beep);
    doFindMe(true);
  }

  public void nextStepBtn() {
    droidApplication.Play(RodzajeJingli.beep);

    // In SELECT_ADRESS_MANUAL the manual screen validates and reports back through
    // onAdressSelected. In ORDER_DETAILS the button does nothing here, and during tracking it asks
    // to abort tracking.
    switch (droidApplication.get_state()) {
      case SELECT_ADRESS_GPS:
        moveToOrderDetailsState();
        break;

      case SELECT_ADRESS_MANUAL:
        selectAdressScreen.selectAdress_nextStepBtn();
        break;

      case ORDER_DETAILS:
        break;

      case ORDER_TRACKING_MAXI:
      case ORDER_TRACKING_MINI:
        showDialogInMainThread(DialogType.ABORT_ORDER_TRACKING);
        break;

      default:
        throw new IllegalStateException("Unknown application state: " + droidApplication.get_state());
    }
  }

  public void settingsBtn() {
    droidApplication.Play(RodzajeJingli.beep);
    startActivity(new Intent(this, UserSettingsActivity_.class));
  }

  public void makeCallBtn() {
    droidApplication.Play(RodzajeJingli.beep);
    String phone;
    // The phone number is looked up by the selected address's position, or by the default map
    // point when none is selected. When no exact match is found, the nearest phone is used.
    ParametrySieci ps = droidApplication.get_parametrySieci();
    try {

      if(droidApplication.getSelectedAdress()!=null)
      {
        phone = ps.getPhoneForLatAndLang(droidApplication.getSelectedAdress().getLatitude(), droidApplication.getSelectedAdress().getLongitude());
        if(phone==null)
          phone = ps.getNearestPhoneForLatAndLang(droidApplication.getSelectedAdress().getLatitude(), droidApplication.getSelectedAdress().getLongitude());
      }
      else
      {
        phone = ps.getPhoneForLatAndLang(DomyslnyPunktMapy().getLatitudeE6()/1E6, DomyslnyPunktMapy().getLongitudeE6()/1E6);
        if(phone==null)
          phone = ps.getNearestPhoneForLatAndLang(DomyslnyPunktMapy().getLatitudeE6()/1E6, DomyslnyPunktMapy().getLongitudeE6()/1E6);
      }

      if (phone != null) {
        // ACTION_CALL dials immediately without a confirmation screen; with no number at all,
        // NO_CORPORATION_AVAILABLE is shown.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone));
        startActivity(callIntent);
      } else {
        showDialogInMainThread(DialogType.NO_CORPORATION_AVAILABLE);
      }

    } catch (Exception ex) {
      // Any failure in the lookup or the call is logged and shown as the generic error toast.
      Log.e(this.getClass().getCanonicalName(), ex.getMessage(), ex);
      PokazDymek(APP_ERROR, Toast.LENGTH_LONG);
    }
  }

  /**
   * Converts the DialogType to its int id for showDialog; onCreateDialog converts it back. The
   * dialog is built on the first request for an id and reused afterwards.
   */
  void showDialogInMainThread(final DialogType dialogType) {
    showDialog(dialogType.getType());
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Wires the views once they exist: map, screen listeners, overlays and the UI manager. It then
   * starts the version check, GPS checks and the status loop. The UI manager must get its widgets
   * before the first zmianaStanu call.
   */
  @SuppressWarnings("unchecked")
  public void afterViews() {

    mapController = mapView.getController();

    // Starts on the default address's point, converted from degrees to microdegrees by multiplying
    // by 1E6.
    mapController.setCenter(new GeoPoint( (int) (getDefaultDroidAdress().getLatitude() * 1E6), (int) (getDefaultDroidAdress().getLongitude() * 1E6)));
    mapController.setZoom(DEFAULT_ZOOM);

    mapView.setOnChangeListener(new ObservableMapView.OnChangeListener() {
      public void onChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter, int newZoom, int oldZoom) {
        // Both branches do the same thing, so any change of centre triggers onZmianaPolozeniaMapy.
        // A zoom-only change does nothing.
        if (!newCenter.equals(oldCenter)&&newZoom!=oldZoom)
        {
          onZmianaPolozeniaMapy(newCenter);
        }
        else if (!newCenter.equals(oldCenter))
        {
          onZmianaPolozeniaMapy(newCenter);
        }
      }
    });

    _lokalizacjaGPS = new LokalizacjaGPS(this);

    selectAdressScreen.setOnAdressSelectedListener(onAdressSelectedListener);
    selectAdressScreen.setOnZmianaPolaAdresuListener(onZmianaPolaAdresuListener);
    selectAdressScreen.setOnTextDialogDisplayedListener(onTextDialogDisplayedListener);
    // All three screens start hidden; moveToSelectAdressState makes the first one visible once the
    // session is up.
    selectAdressScreen.setVisibility(View.GONE);

    orderDetailsScreen.setOnOrderDetailsCancelledListener(onOrderDetailsCancelledListener);
    orderDetailsScreen.setOnOrderDetailsSubmittedListener(onOrderDetailsSubmittedListener);
    orderDetailsScreen.setOnOrderDetailsKryteriaListener(onOrderDetailsKryteriaListener);
    orderDetailsScreen.setVisibility(View.GONE);

    orderProgressScreen.setOnTimeElapsedListener(onTimeElapsedListener);
    orderProgressScreen.setOnFindMeListener(onFindMeListener);
    orderProgressScreen.setOnAnulujListener(onAnulujListener);
    orderProgressScreen.setOnStanMaxiListener(onStanMaxiListener);
    orderProgressScreen.setOnStanMiniListener(onStanMiniListener);
    orderProgressScreen.setVisibility(View.GONE, mapView);

    overlays = mapView.getOverlays();
    itemizedOverlay = new DroidItemizedOverlay(getResources().getDrawable(R.drawable.polozenie_klienta), getApplicationContext());

    _zarzadzanieUI = droidApplication.get_zarzadzanieUI();

    _zarzadzanieUI.set_dalej(nextStepBtn);
    _zarzadzanieUI.set_panelMenu(buttonPanel);
    _zarzadzanieUI.set_informacja(informacja_TextView);
    _zarzadzanieUI.set_pinezka(pinWidget);
    _zarzadzanieUI.set_findMeBtn_ramka(findMeBtn_ramka);
    _zarzadzanieUI.set_logoOfflinePanel(logoOfflinePanel);
    _zarzadzanieUI.set_logoOnlinePanel(logoOnlinePanel);
    _zarzadzanieUI.set_ramkaInformacji(ramkaInformacji_FrameLayout);
    _zarzadzanieUI.zmianaStanu();
    
    UstalVerProgramuDoPobrania();

    // The GPS-off dialog takes priority. The location-service dialog is shown only when GPS is on.
    if(!_lokalizacjaGPS.isLokalizacjaGPS())
      showDialogInMainThread(DialogType.WYLACZONY_GPS);
    else if (!_lokalizacjaGPS.isGoogleLocationServiceEnabled())
      showDialogInMainThread(DialogType.WYLACZONY_SERVIS_LOKALIZACYJNY_GOOGLE);

    fHandler = new Handler();
    fUpdateStatusTask = new Runnable() {
      public void run() {
            updateStatusTask();
            // Reposting from inside run keeps a 2 s loop going until onDestroy removes it.
            fHandler.postDelayed(this, CONST_CZAS_UPDATE_STATUS_TASK);
      }
    };

    // Removing first ensures only one copy of the loop is pending when it is started.
    fHandler.removeCallbacks(fUpdateStatusTask);
    fHandler.postDelayed(fUpdateStatusTask, CONST_CZAS_UPDATE_STATUS_TASK);
  }

  /**
   * Registers the service callbacks. Only the cancellation result is moved to the main thread
   * here; the other handlers run on whatever thread the service calls them from.
   */
  public void afterInject() {
    opstService.setOnZainicjowanoSesjeListener(new OpstService.OnZainicjowanoSesjeListener() {
      public void onZainicjowanoSesje() {
        ZainicjowanoSesje();
      }
    });

    opstService.setOnCzasDojazduListener(new OpstService.OnCzasDojazduListener() {
      public void onCzasDojazdu(CzasDojazdu czasDojazdu) {
        OdebranoCzasDojazdu(czasDojazdu);
      }
    });

    opstService.setOnWynikZamowienieListener(new OpstService.OnWynikZamowienieListener() {
      public void onWynikZamowienie(OrderResultVO wynik) {
        OdebranoWynikZamowienia(wynik);
      }
    });

    opstService.setOnZamowienieInfoListener(new OpstService.OnZamowienieInfoListener() {
      @Override
      public void onZamowienieInfo(OrderResultVO info) {
        OdebranoStanZamowienia(info);
      }
    });

    // Info messages and polled status replies share one handler, so both update tracking the same
    // way.
    opstService.setOnStanZamowieniaListener(new OpstService.OnStanZamowieniaListener() {
      @Override
      public void onWynikStanZamowienia(OrderResultVO stan) {
        OdebranoStanZamowienia(stan);
      }
    });

    opstService.setOnOdmowaCzasuDojazduListener(new OpstService.OnOdmowaCzasuDojazduListener() {
      @Override
      public void onOdmowaCzasuDojazdu(int przyczyna) {
        OdebranoOdmowaCzasuDojazdu(przyczyna);
      }
    });

    opstService.setOnAnulacjaZamowieniaListener(new OpstService.OnAnulacjaZamowieniaListener() {
      @Override
      public void onWynikAnulacjaZamowienia(final int wynik) {
        // The result arrives on the service's thread and changes views, so it is handled on the
        // main thread.
        runOnUiThread(new Runnable() { public void run() { OdebranoWynikAnulacjaZamowienia(wynik); } });
      }
    });
  }

  protected synchronized void ZainicjowanoSesje() {
  }

  /**
   * Opens the system location settings so the user can turn location on; reached from the
   * location-service dialog.
   */
  public void WlaczGoogleLocationService() {
    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }

  public void UstawAdresSrodkaMapy() {

    // The pending flag is cleared before the synchronous geocode, so the next tick does not repeat
    // it unless the map moves again.
    oczekiwanieNaNowyAdres = false;
    DroidAdressVO adres = getDroidAdressForLatLong(mapView.getMapCenter().getLatitudeE6(), mapView.getMapCenter().getLongitudeE6());
    setSelectedAdress(adres);
    // A null geocode result was already handled by setSelectedAdress, so only a real address
    // refreshes the arrival time.
    if (droidApplication.get_state()==ActivityState.SELECT_ADRESS_GPS && adres!=null)
    {
      odswiezCzasDojazdu(adres.getLatitude(), adres.getLongitude());
    }    
  }
  
  /**
   * Runs every 2 s on the Handler. Order of work: idle-shutdown check, car-following in the small
   * tracking layout, then connectivity, session start and online-mode switching.
   */
  private void updateStatusTask() {
    
    WarunkoweWylaczenieProgramu();
    
    if(droidApplication.get_state()==ActivityState.ORDER_TRACKING_MINI)
    {
      if(orderProgressScreen.isSledzMnieIWoz())
        sledzWozIPasazeraOrderProgress();
      else
        pokazWozIPasazeraMapa();
    }

    if (!Utils.isOnline(this)) {
      _zarzadzanieUI.set_internet(false);
      if (droidApplication.isOnline()) {
        setOnlineMode(false);
      }
    } else {

      // The first online tick after being offline only sets the internet flag; geocoding and
      // arrival refresh wait for the following tick.
      if (!_zarzadzanieUI.get_internet())
        _zarzadzanieUI.set_internet(true);
      else if (droidApplication.get_state()==ActivityState.SELECT_ADRESS_GPS) {
        if(oczekiwanieNaNowyAdres)
        {
          UstawAdresSrodkaMapy();
        }
        else if(droidApplication.get_cykliczne_odswiezanie_czasu_dojazdu() && (lastArrivalTimesUpdate==null || Utils.getDatesDiffInSeconds(new Date(), lastArrivalTimesUpdate)>10) && opstService.isOpstClientConnected() && _zarzadzanieUI.get_lokalizacjaObslugiwana())
          updateArrivalTimesInBackground();
      }

      // An uninitialised session triggers database setup and a move to address selection, which
      // also ends INITIALIZING.
      if (opstService.isSesjaNiezainicjowana()) {
		    opstService.initializeDatabaseFile(droidApplication);
        moveToSelectAdressState(true);
      }

      // Online mode is switched on only when the client is connected and the session is
      // initialised. Going offline is detected above from the device's network state.
      if (!droidApplication.isOnline() && opstService.isOpstClientConnected() && opstService.isSesjaZainicjowana()) {
        setOnlineMode(true);
      }
    }
  }

  /**
   * Two limits: idle time outside tracking, and time past the deadline while tracking. Past
   * either, the first 5000 ms only show a warning toast, then the process exits.
   */
  private void WarunkoweWylaczenieProgramu()
  {
    switch (droidApplication.get_state()) {
      case INITIALIZING:
      case SELECT_ADRESS_GPS:
      case SELECT_ADRESS_MANUAL:
      case ORDER_DETAILS:

        czasyPracyJalowej+=CONST_CZAS_UPDATE_STATUS_TASK;
        // Trace: ticks bring the counter to 302000 and 304000 (over 300000, below 305000), and
        // each shows a toast. At 306000 the condition makes tylkoDymek false and the process
        // exits.
        if(czasyPracyJalowej>CONST_DOPUSZCZALNY_CZAS_PRACY_JALOWEJ)
        {
          BezwarunkoweZamkniecieProgramu(czasyPracyJalowej>=CONST_DOPUSZCZALNY_CZAS_PRACY_JALOWEJ+CONST_CZAS_PREZENTACJI_DYMKA_O_ZAKONCZENIU_PRACY ? false : true);
        }

        break;

      case ORDER_TRACKING_MAXI:
      case ORDER_TRACKING_MINI:
        // The countdown goes negative after the deadline. Example: -1201 s gives rs = -1201000,
        // below -1200000, so a toast is shown; at -1205 s or less the process exits.
        int rs = orderProgressScreen.getRemainingSeconds()*1000;
        if(rs<-CONST_DOPUSZCZALNY_CZAS_OBSERWACJI_ZLECENIA)
        {
          BezwarunkoweZamkniecieProgramu(rs<=-CONST_DOPUSZCZALNY_CZAS_OBSERWACJI_ZLECENIA-CONST_CZAS_PREZENTACJI_DYMKA_O_ZAKONCZENIU_PRACY ? false : true);
        }
        break;

      default:
        break;
    }
  }

  /**
   * When tylkoDymek is false, System.exit(0) ends the whole process straight after the toast,
   * without the usual activity teardown.
   */
  private void BezwarunkoweZamkniecieProgramu(boolean tylkoDymek)
  {
    if(!zamykanieProgramu) {
      droidApplication.Play(RodzajeJingli.zmianaStatusuZlecenia);
      zamykanieProgramu = true;
    }

    PokazDymek(String.format(BEZWARUNKOWE_ZAMKNIECIE_PROGRAMU, Nazwa_korporacji), Toast.LENGTH_LONG);

    if(!tylkoDymek)
    {
      System.exit(0);
    }
  }

  public void PokazDymek(String tekstDymka, int czasTrwania)
  {
    // Inflates the custom toast layout and sets its text; the toast is shown at the bottom of the
    // screen for the given duration.
    LayoutInflater inflater = getLayoutInflater();
    View layout = inflater.inflate(R.layout.layout_toast,
                                   (ViewGroup) findViewById(R.id.layout_toast_root));

    TextView tekst = (TextView) layout.findViewById(R.id.tekst);
    tekst.setText(tekstDymka);

    Toast toast = new Toast(getApplicationContext());
    toast.setGravity(Gravity.BOTTOM, 0, 0);
    toast.setDuration(czasTrwania);
    toast.setView(layout);
    toast.show();
  }

  /**
   * A null reply is ignored. Otherwise the reply is routed by the state at arrival time, and
   * replies in other states are dropped.
   */
  protected synchronized void OdebranoCzasDojazdu(CzasDojazdu czasDojazdu) {

    if (czasDojazdu != null) {
      switch (droidApplication.get_state()) {
        case SELECT_ADRESS_GPS:
          OdebranoCzasDojazdu_SELECT_ADRESS(czasDojazdu);
          break;

        case ORDER_DETAILS:
          OdebranoCzasDojazdu_ORDER_DETAILS(czasDojazdu);
          break;

        default:
          break;
      }

    }
  }

  private void OdebranoCzasDojazdu_SELECT_ADRESS(CzasDojazdu czasDojazdu) {

    DroidAdressVO da = droidApplication.getSelectedAdress();

    // The reply is used only when czasDojazdu.isAdekwatny accepts the selected address's street.
    // Otherwise the time is requested again for the address now selected, so a late reply for an
    // earlier map position never shows.
    if (da != null && czasDojazdu.isAdekwatny(da.getStreet())) {
      arrivalTime = czasDojazdu.getCzasDojazdu();
      lastArrivalTimesUpdate = new Date();
      pokazCzasDojazdu(arrivalTime);
    } else {
      opstService.pobierzCzasDojazdu(da, null);
    }
  }

  /**
   * In the details step the order details screen gets the raw arrival time.
   */
  private void OdebranoCzasDojazdu_ORDER_DETAILS(CzasDojazdu czasDojazdu) {
    orderDetailsScreen.OdebranoCzasDojazdu(czasDojazdu);
  }

  public void OdebranoOdmowaCzasuDojazdu(int przyczyna)
  {
    // Refusal reason 51 stores -3. In the GPS step the time is requested again, and in the details
    // step a communication-problem dialog is shown.
    if(przyczyna==51)
    {
      arrivalTime = -3;
      switch (droidApplication.get_state()) {
        case SELECT_ADRESS_GPS: {
          updateArrivalTimesInBackground();
          break;
        }
        case ORDER_DETAILS: {
          showDialogInMainThread(DialogType.ORDER_DEATAILS_PROBLEM_KOMUNIKACYJNY_CZAS_DOJAZDU);
          break;
        }
        default:
          break;
      }
    }
    else
    {
      // Any other reason stores -2, which blocks moving to details. In the details step, chosen
      // car criteria show a dialog and the criteria; without criteria the user is sent back to
      // address selection.
      arrivalTime = -2;
      if(droidApplication.get_state() == ActivityState.ORDER_DETAILS)
      {
        if(orderDetailsScreen.isZestawKryteriow())
        {
          showDialogInMainThread(DialogType.ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA_Z_POWODU_CECH);
          orderDetailsScreen.pokazKryteria();
        }
        else
        {
          onBackPressed();
          showDialogInMainThread(DialogType.ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA);
        }
      }
    }

    // The refusal counts as a reply for the 10 s refresh limit, so the status loop does not ask
    // again at once.
    lastArrivalTimesUpdate = new Date();
    pokazCzasDojazdu(arrivalTime);
  }

  /**
   * Result codes: 0 means cancelled, 1 means it cannot be cancelled, and 2 means a communication
   * problem; any other value only hides the progress dialog.
   */
  private synchronized void OdebranoWynikAnulacjaZamowienia(int wynik)
  {
    showProgressDialog(false);

    switch(wynik)
    {
      case 0:

        // Runs while the in-progress flag is still set, so abortedOrderAndMoveToSelectAdressState
        // carries out the cancellation.
        abortedOrderAndMoveToSelectAdressState();
        break;

      case 1:
        showDialogInMainThread(DialogType.ORDER_TRACKING_ANULACJA_NIEWYKONALNA);
        break;

      case 2:
        showDialogInMainThread(DialogType.ORDER_TRACKING_PROBLEM_KOMUNIKACYJNY_ANULACJA);
        break;

      default:
        break;
    }

    // Cleared only after the switch, because the success path above checks it.
    _trwaAnulacjaZamowienia = false;
  }

  /**
   * Applies a status update to the tracked order. It acts only in the two tracking states and only
   * when the update's id matches the current order's id.
   */
  public void OdebranoStanZamowienia(OrderResultVO stan) {

    try {
      if ((droidApplication.get_state()==ActivityState.ORDER_TRACKING_MAXI || droidApplication.get_state()==ActivityState.ORDER_TRACKING_MINI) && stan!=null) {
        BiezaceZlecenie bz = droidApplication.get_biezaceZlecenie();
        if (stan.getId().contentEquals(bz.getId())) {

          Boolean zmianaTerminu = false;
          Boolean zmianaNaProcessing = false;
          Boolean zmianaNaNieProcessing = false;
          Boolean zmianaWozu = false;

          GregorianCalendar cal = new GregorianCalendar();
          // The change flags compare the stored order with the update, so they must be computed
          // before set_zlecenie overwrites the stored order.
          if (stan!=null) {
            cal.setTime(stan.getUpdatedDate().getTime());
            zmianaTerminu  = Utils.getDatesDiffInSeconds(bz.getTerminRealizacji(), cal) != 0;
            boolean nieBylProcessing = !(bz.getStatus() == OrderStatus.PROCESSING);
            // Becoming PROCESSING means the update says PROCESSING and the stored order was not.
            // Leaving it means the stored order was PROCESSING and the update is not.
            zmianaNaProcessing = stan.getOrderStatus() == OrderStatus.PROCESSING & nieBylProcessing;

            //obsluga zjazdu z PROCESSING
            boolean biezacyProcessing = !zmianaNaProcessing & bz.getStatus()==OrderStatus.PROCESSING;
            zmianaNaNieProcessing = stan.getOrderStatus() != OrderStatus.PROCESSING & biezacyProcessing;

            zmianaWozu = !(bz.getWoz() == stan.getNrWozu());
            bz.set_zlecenie(stan.getId(), stan, droidApplication.getOrderDetails());
          }

          // On becoming PROCESSING with counting from placement enabled, the countdown is reset
          // and the map is focused once. Clearing zmianaWozu stops a second focus below.
          if (zmianaNaProcessing) {
            _zarzadzanieUI.set_dalej_zezwolenie(true);
            if(droidApplication.get_odliczanie_czasu_od_chwili_zlozenia())
            {
              UstawLicznikTerminuRealizacjiZlecenia();
              doFindMeOrderProgress(); //ogniskuj na wozie
              zmianaWozu = false;
            }
          }
          else if(zmianaNaNieProcessing) {
            _zarzadzanieUI.set_dalej_zezwolenie(false);
          }



          if(zmianaWozu)
          {
            // A car number below 1 removes the car marker before the map is refocused.
            if(stan.getNrWozu()<1) {
              usunWozMapa();
            }
            doFindMeOrderProgress();
          }

          if(bz.isZmiana())
          {
            //powiadomienie akustyczne o zmianie
            OrderStatus orderStatus = bz.getStatus();
            // Any status outside VERIFYING, ACCEPTED, PROCESSING, FINISHED and UNKNOWN ends
            // tracking. The timer stops, and the cancellation path or the status dialogs of
            // moveToSelectAdressState follow.
            if(orderStatus!=OrderStatus.VERIFYING && orderStatus!=OrderStatus.ACCEPTED && orderStatus!=OrderStatus.PROCESSING && orderStatus!=OrderStatus.FINISHED && orderStatus!=OrderStatus.UNKNOWN)
            {
              timer.cancel();
              if(_trwaAnulacjaZamowienia)
              {
                abortedOrderAndMoveToSelectAdressState();
                _trwaAnulacjaZamowienia = false;
              }
              else
                moveToSelectAdressState(true);
            }
            else
            {
              OrderTrackingPowiadomieniaAkustyczne(orderStatus);

              // The car text joins make and colour: make M with colour C gives "M, C", make M with
              // no colour gives "M", and no make with colour C gives "C".
              orderProgressScreen.setOrderStatus(String.format(orderStatus.toFormattedString(this, droidApplication.get_prezentacja_statusu_Weryfikacja()),
                                                bz.getWoz(),
                                                (!"".equals(bz.getMarkaWozu()) ? bz.getMarkaWozu() : "")+(!"".equals(bz.getMarkaWozu()) && !"".equals(bz.getKolorWozu()) ? ", " + bz.getKolorWozu() : bz.getKolorWozu())));

              orderProgressScreen.setDaneZlecenia(bz);

              // With counting from placement on, the countdown is left alone unless the deadline
              // changed without a switch to PROCESSING. With it off, every change resets it.
              if((!zmianaTerminu || zmianaNaProcessing) && droidApplication.get_odliczanie_czasu_od_chwili_zlozenia() ) {

              } else {
                UstawLicznikTerminuRealizacjiZlecenia();
              }
            }
          }
        }
      }

    } catch (Exception e) {
    }
  }

  private void OrderTrackingPowiadomieniaAkustyczne(OrderStatus status)
  {
    // ACCEPTED makes a sound only when verification display is enabled; without it VERIFYING is
    // shown as accepted and makes the sound. Every other status always makes a sound.
    if(status==OrderStatus.VERIFYING && droidApplication.get_prezentacja_statusu_Weryfikacja())
      droidApplication.Play(RodzajeJingli.zmianaStatusuZlecenia);
    else if(status!=OrderStatus.ACCEPTED || droidApplication.get_prezentacja_statusu_Weryfikacja())
        droidApplication.Play(RodzajeJingli.zmianaStatusuZlecenia);
  }

  /**
   * The reply to sending an order. A null reply shows the sending-failure dialog; otherwise the
   * current order is rebuilt from the reply.
   */
  protected synchronized void OdebranoWynikZamowienia(OrderResultVO wynik) {
    showProgressDialog(false);
    if (wynik==null)
      NieudanaWysylkaZlecenia();
    else {
      BiezaceZlecenie bz = droidApplication.get_biezaceZlecenie();
      bz.skasujZlecenie();
      bz.set_zlecenie(wynik, droidApplication.getOrderDetails());
      // A nonzero result, or a status other than ACCEPTED, PROCESSING, FINISHED or VERIFYING,
      // counts as refused: a dialog is shown and the user goes back to address selection.
      if(wynik.getResult()!=0)
      {
        showDialogInMainThread(DialogType.ODMOWA_PRZYJECIA_ZLECENIA);
        moveToSelectAdressState(false);
      }
      else if(!(wynik.getOrderStatus()==OrderStatus.ACCEPTED || wynik.getOrderStatus()==OrderStatus.PROCESSING || wynik.getOrderStatus()==OrderStatus.FINISHED || wynik.getOrderStatus()==OrderStatus.VERIFYING))
      {
        showDialogInMainThread(DialogType.ODMOWA_PRZYJECIA_ZLECENIA);
        moveToSelectAdressState(false);
      }
      else
      {
        moveToOrderTrackingState();
        // Once the order is accepted, its city becomes the default city for later manual entry
        // before the countdown is set.
        selectAdressScreen.UstawDomyslneMiasto(wynik.getSelectedAdress().getCity(), true);
        UstawLicznikTerminuRealizacjiZlecenia();
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    
  }

  /**
   * Acts only in the GPS state; the address is geocoded on the next status tick via
   * oczekiwanieNaNowyAdres.
   */
  void onZmianaPolozeniaMapy(GeoPoint newCenter) {
    if (droidApplication.get_state()==ActivityState.SELECT_ADRESS_GPS) {
      selectAdressScreen.setAdressJestRozpoznawany(opstService.get_stanSesji());

      try
      {
        boolean dokladna;

        // A centre other than the last GPS fix was chosen by hand and counts as accurate. At the
        // GPS fix, accuracy depends on the fix being both precise and current, and any exception
        // counts as accurate.
        if(!newCenter.equals(_biezacaLokalizacja))
          dokladna = true;
        else
          dokladna = _lokalizacjaGPS.isDokladnaBiezacaLokalizacja() & _lokalizacjaGPS.isAktualnaBiezacaLokalizacja();

        _zarzadzanieUI.set_dokladnaLokalizacja(dokladna);
      }
      catch(Exception e)
      {
        _zarzadzanieUI.set_dokladnaLokalizacja(true);
      }

      oczekiwanieNaNowyAdres = true;
      ustawUczekiwanieNaCzasDojazdu();
    }
  }

  /**
   * A null address also marks the location as unserved and enables the information frame, so the
   * UI shows why no order can be made.
   */
  void setSelectedAdress(DroidAdressVO adress) {
    if(adress!=null)
    {
      droidApplication.setSelectedAdress(adress);
      selectAdressScreen.setAdress(adress, "");
    }
    else
    {
      _zarzadzanieUI.set_lokalizacjaObslugiwana(false);
      _zarzadzanieUI.set_ramkaInformacji_Zewolenie(true);

      droidApplication.setSelectedAdress(null);
      selectAdressScreen.setAdress(null, "");
    }
  }

  /**
   * Gets a GPS fix; with none, a toast is shown. A fix closes any manual dialog and switches to
   * the GPS state.
   */
  public void doFindMe(boolean animuj) {

    _biezacaLokalizacja = _lokalizacjaGPS.podajLokalizacjeGeoPoint();

    if (_biezacaLokalizacja!=null) {
      if (droidApplication.get_state()==ActivityState.SELECT_ADRESS_MANUAL) {
        selectAdressScreen.closeDialog(true);
      }

      ustawSelectAdressGPSState();

      // When the map is already exactly at the fix, no centre change will fire the map listener,
      // so the change handler is called directly.
      if (mapView.getMapCenter().getLatitudeE6() == _biezacaLokalizacja.getLatitudeE6() &&
        mapView.getMapCenter().getLongitudeE6() == _biezacaLokalizacja.getLongitudeE6())  {
        onZmianaPolozeniaMapy(_biezacaLokalizacja);
      }
      else {
        if(animuj)
          mapController.animateTo(_biezacaLokalizacja);
        else
          mapController.setCenter(_biezacaLokalizacja);

        mapController.setZoom(DEFAULT_ZOOM);
      }
    }
    else {
      _zarzadzanieUI.set_dokladnaLokalizacja(true);
      PokazDymek(LOCATION_PROVIDER_UNAVAILABLE, Toast.LENGTH_LONG);
    }
  }

  /**
   * An address without a precise position has no coordinates worth checking and is treated as
   * served; the out-of-area check applies only to precisely placed addresses.
   */
  private boolean isAdresObslugiwany(FavoriteAdress adress)
  {
    if(adress.getDokladnoscGPS()<SelectAdressScreen.DOKLADNOSC_ADRESU_BEZ_POZYCJI)
      return isAdresObslugiwany(adress.getLatitude(), adress.getLongitude());
    else
      return true;
  }

  /**
   * The network parameters decide whether online ordering is available at the point; any exception
   * counts as not available.
   */
  private boolean isAdresObslugiwany(double latitude, double longitude)
  {
    boolean onlineOrderModeAvaliableForLatAndLang;

    try {
      onlineOrderModeAvaliableForLatAndLang = droidApplication.get_parametrySieci().isOnlineOrderModeAvaliableForLatAndLang(latitude, longitude);
    } catch (Exception e) {
      e.printStackTrace();
      onlineOrderModeAvaliableForLatAndLang=false;
    }

    return onlineOrderModeAvaliableForLatAndLang;
  }

  /**
   * Redraws the passenger's GPS fix and the current car position as one overlay. Returns their
   * distance from LokalizacjaGPS.Dystans, or -1 when either point is missing, and shows it on the
   * progress screen.
   */
  private int pokazWozIPasazeraMapa() {
    GeoPoint gpPasazer = _lokalizacjaGPS.podajLokalizacjeGeoPoint();
    GeoPoint gpWoz = null;
    int d;
    if(droidApplication.get_biezaceZlecenie()!=null)
      gpWoz = new GeoPoint(droidApplication.get_biezaceZlecenie().getWozGpsn(), droidApplication.get_biezaceZlecenie().getWozGpse());

    itemizedOverlay.dodajWozIPasazera(gpWoz, gpPasazer);
    overlays.clear();
    overlays.add(itemizedOverlay);
    mapView.invalidate();

    if(gpWoz!=null && gpPasazer!=null)
      d = LokalizacjaGPS.Dystans(gpPasazer.getLatitudeE6(), gpPasazer.getLongitudeE6(), gpWoz.getLatitudeE6(), gpWoz.getLongitudeE6());
    else
      d = -1;

    orderProgressScreen.setDystans(d);
    return d;
  }

  /**
   * Removes only the car marker and keeps the passenger marker.
   */
  public void usunWozMapa() {

    itemizedOverlay.usunWoz();
    overlays.clear();
    overlays.add(itemizedOverlay);

    mapView.invalidate();

  }

  /**
   * Removes all markers and empties the map's overlay list.
   */
  public void wyczyscMape() {

    itemizedOverlay.usunWoz();
    itemizedOverlay.clearOverlays();
    overlays.clear();
    mapView.invalidate();

  }

  /**
   * Returns to manual address selection from any state. When the flag is true and tracking is
   * being left, a cancelled or refused order, or a lost connection, gets its sound and dialog.
   */
  void moveToSelectAdressState(boolean obslugaStatusuBiezacegoZlecenia) {

    wyczyscMape();

    arrivalTime = -1;
    _zarzadzanieUI.set_czasDojazdu(-1);

    if (droidApplication.get_state()==ActivityState.ORDER_TRACKING_MAXI || droidApplication.get_state()==ActivityState.ORDER_TRACKING_MINI ) {
      orderProgressScreen.setVisibility(View.GONE, mapView);

      if(obslugaStatusuBiezacegoZlecenia) {
        OrderStatus status = droidApplication.get_biezaceZlecenie().getStatus();
        if(status==OrderStatus.CANCELED || status.isKindOfRefused()) {
          droidApplication.Play(RodzajeJingli.anulacja);

          if(status==OrderStatus.CANCELED)
            showDialogInMainThread(DialogType.ORDER_TRACKING_CANCELLED);
          else
            showDialogInMainThread(DialogType.ORDER_TRACKING_ABORTED);
        }
        else if(!opstService.isOpstClientConnected()) {
          droidApplication.Play(RodzajeJingli.utrataLacznosci);
          showDialogInMainThread(DialogType.OPST_UNAVAILABLE);
        }
      }
      
      // Tells the service that order execution is finished; this happens only when leaving a
      // tracking state.
      opstService.orderExecutionFinished();
    }

    droidApplication.get_biezaceZlecenie().skasujZlecenie();

    boolean startProgramu;
    // Read before ustawSelectAdressManualState changes the state; afterwards it would never be
    // INITIALIZING.
    startProgramu = droidApplication.get_state() == ActivityState.INITIALIZING;
    czasyPracyJalowej = 0;
    zamykanieProgramu = false;

    ustawSelectAdressManualState();
    selectAdressScreen.setVisibility(View.VISIBLE);

    // On first start the details screen is hidden with the one-argument setVisibility; later
    // returns use the two-argument form with null.
    if (startProgramu)
      orderDetailsScreen.setVisibility(View.GONE);
    else
      orderDetailsScreen.setVisibility(View.GONE, null);
  }

  /**
   * Sets the state and redraws; no visibility changes.
   */
  void ustawSelectAdressManualState() {
    droidApplication.set_state(ActivityState.SELECT_ADRESS_MANUAL);
    _zarzadzanieUI.zmianaStanu();
  }

  void ustawSelectAdressGPSState() {
    droidApplication.set_state(ActivityState.SELECT_ADRESS_GPS);
    _zarzadzanieUI.zmianaStanu();
  }

  /**
   * Entering details needs online mode and a selected address. arrivalTime -2 blocks the move
   * silently, with no dialog.
   */
  void moveToOrderDetailsState() {

    if(!droidApplication.isOnline()) {
      showDialogInMainThread(DialogType.CANNOT_MAKE_ORDER_NO_NETWORK);
    }
    else
    {
      final DroidAdressVO selectedAdress = droidApplication.getSelectedAdress();
      if(selectedAdress != null)
      {
        if(arrivalTime!=-2)
        {
          if (droidApplication.get_state()==ActivityState.SELECT_ADRESS_MANUAL) {
        	    selectAdressScreen.closeDialog(false);
          }
      	  
          // A move into details resets idle time, so the 5-minute limit restarts.
          czasyPracyJalowej = 0;
          zamykanieProgramu = false;
          
          droidApplication.set_state(ActivityState.ORDER_DETAILS);
          // Order matters: criteria are initialised before the form reset and before the address's
          // notes and features are applied.
          orderDetailsScreen.inicjujKryteriaWyboruWozu();
          orderDetailsScreen.resetForm(arrivalTime);
          orderDetailsScreen.setAdressUwagiCechy(selectedAdress);
          orderDetailsScreen.setVisibility(View.VISIBLE, selectAdressScreen);
          _zarzadzanieUI.zmianaStanu();
        }
      }
      else
      {
        showDialogInMainThread(DialogType.NO_ADRESS_SPECIFIED);
      }
    }
  }

  /**
   * Sets the countdown from the difference between the order's deadline and the server time.
   */
  void UstawLicznikTerminuRealizacjiZlecenia()
  {
    BiezaceZlecenie bz = droidApplication.get_biezaceZlecenie();
    int seconds = (int)Utils.getDatesDiffInSeconds(bz.getTerminRealizacji(), opstService.getServerTime());

    // PROCESSING and FINISHED always count down the real seconds. With counting from placement
    // off, other statuses get setRemainingSeconds(0, true); otherwise the real seconds are used.
    if(bz.getStatus()==OrderStatus.PROCESSING || bz.getStatus()==OrderStatus.FINISHED)
      orderProgressScreen.setRemainingSeconds(seconds, false);
    else if(bz.getStatus()==OrderStatus.PROCESSING || !droidApplication.get_odliczanie_czasu_od_chwili_zlozenia())
    {
      orderProgressScreen.setRemainingSeconds(0, true);
    }
    else
      orderProgressScreen.setRemainingSeconds(seconds, false);
  }

  /**
   * Enters the large tracking layout, fills the progress screen from the current order and starts
   * a fresh 1 s tracking timer.
   */
  void moveToOrderTrackingState() {

    zamykanieProgramu = false;
    
    droidApplication.set_state(ActivityState.ORDER_TRACKING_MAXI);
    _zarzadzanieUI.zmianaStanu();

    BiezaceZlecenie bz = droidApplication.get_biezaceZlecenie();
    
    UstawLicznikTerminuRealizacjiZlecenia();
    orderProgressScreen.setOrderStatus(bz.getStatus().toFormattedString(this, droidApplication.get_prezentacja_statusu_Weryfikacja()));
    orderProgressScreen.setDaneZlecenia(bz);
    orderProgressScreen.setVisibility(View.VISIBLE, mapView);

    orderDetailsScreen.setVisibility(View.GONE, null);

    // A cancelled Timer cannot schedule again, so the old pair is cancelled and a new Timer and
    // task are built for each tracked order.
    if(task!=null) {
      task.cancel();
      timer.cancel();
    }

    timer = new Timer();
    task = new OrderTrackingTimerTask(timer);
    try {
      timer.schedule(task, TIMER_TASK_INTERVAL, TIMER_TASK_INTERVAL);
    }
    catch (java.lang.IllegalStateException ex) {
    	// IllegalStateException from schedule is only logged; tracking then runs without polling.
    	Log.e("", ex.getMessage(), ex);
    }
  }

  /**
   * Converts microdegrees to degrees, e.g. 52000000 becomes 52.0, then geocodes.
   */
  private DroidAdressVO getDroidAdressForLatLong(int latitude, int longitude) {
    return getDroidAdressForLatLong(latitude / 1.0E6, longitude / 1.0E6);
  }

  private DroidAdressVO getDroidAdressForLatLong(double latitude, double longitude) {
    List<DroidAdressVO> addresses;
    try {
      // Asks for at most one result. IO or JSON errors, a null list or an empty list all give
      // null.
      addresses = geocoder.getFromLocation(latitude, longitude, 1);
    } catch (IOException ex) {
      Log.e("", ex.getMessage(), ex);
      return null;
    } catch (JSONException ex) {
      Log.e("", ex.getMessage(), ex);
      return null;
    }

    return (addresses != null && addresses.size() > 0 ? addresses.get(0) : null);
  }

  /**
   * Going offline shows the no-network toast; going online only swaps the logo panels.
   */
  void setOnlineMode(boolean isOnline) {
    droidApplication.setOnline(isOnline);
    if (isOnline) {
      logoOnlinePanel.setVisibility(View.VISIBLE);
      logoOfflinePanel.setVisibility(View.GONE);
    } else {
      PokazDymek(NO_NETWORK_MESSAGE, Toast.LENGTH_LONG);
      logoOfflinePanel.setVisibility(View.VISIBLE);
      logoOnlinePanel.setVisibility(View.GONE);
    }
  }

  /**
   * Moves to the details step using the details already stored; used when the chosen address
   * equals the selected one.
   */
  private void ZamknijDialogEdycjiAdresuOtworzOknoSzczegolowZlecenia()
  {
    moveToOrderDetailsState();
  }

  /**
   * Makes the address the selected one and starts new order details from its notes and features
   * before moving to details.
   */
  private void ZamknijDialogEdycjiAdresuOtworzOknoSzczegolowZlecenia(FavoriteAdress adress)
  {
    droidApplication.setSelectedAdress(adress);

    OrderDetailsVO od = new OrderDetailsVO();
    od.setComment(adress.getUwagi());

    od.set_Cechy(adress.getCechy());
    droidApplication.setOrderDetails(od);

    ZamknijDialogEdycjiAdresuOtworzOknoSzczegolowZlecenia();
  }

  private DroidAdressVO AdressGPSSelected(Location location) {
    return (location==null ? null : AdressGPSSelected(location.getLatitude(), location.getLongitude()));
  }

  /**
   * Geocodes a point to one address, animates the map to it and selects it. In the GPS state it
   * also refreshes the arrival time. No match shows the unknown-address toast; errors give null.
   */
  private DroidAdressVO AdressGPSSelected(double latitude, double longitude) {
    DroidAdressVO vo;
    try {
      List<DroidAdressVO> addresses = geocoder.getFromLocation(latitude, longitude, 1);

      if (addresses != null && addresses.size() > 0) {
        vo = addresses.get(0);

        GeoPoint geoPoint = Utils.addressToGeoPoint(vo);

        mapController.animateTo(geoPoint);
        selectAdressScreen.setAdress(vo, "");
        droidApplication.setSelectedAdress(vo);

        if(droidApplication.get_state()==ActivityState.SELECT_ADRESS_GPS) {
          ustawUczekiwanieNaCzasDojazdu();
          odswiezCzasDojazdu(vo.getLatitude(), vo.getLongitude());
        }
      }
      else {
        PokazDymek(UNKNOWN_ADRESS, Toast.LENGTH_LONG);
        vo = null;
      }
    } catch (IOException e) {
      e.printStackTrace();
      vo = null;
    } catch (JSONException e) {
      e.printStackTrace();
      vo = null;
    }

    return vo;
  }

  public void WybranoKryteria() {
    orderDetailsScreen.WybranoKryteria();
  }

  private void DodajAdresZleceniaDoListyAdresow(DroidAdressVO selectedAdress) {
    selectAdressScreen.DodajAdresZleceniaDoListyAdresow(selectedAdress);
  }

  /**
   * Only in the small tracking layout: draws both markers, then zooms to their span scaled by 2.0
   * in latitude and 1.2 in longitude.
   */
  public void doFindMeOrderProgress() {
    if(droidApplication.get_state() == ActivityState.ORDER_TRACKING_MINI)
    {
      pokazWozIPasazeraMapa();

      int latSpan, lonSpan;

      latSpan = itemizedOverlay.getLatSpanE6();
      lonSpan = itemizedOverlay.getLonSpanE6();

      double latm=2.0;
      double lonm=1.2;

      // The zoom is applied only when the spans differ from those two values. Example: a latitude
      // span of 10000 and a longitude span of 8000 zoom to 20000 by 9600.
      if(latSpan != -180000000 && lonSpan != -360000000)
          mapController.zoomToSpan((int)(latSpan * latm),(int) (lonSpan * lonm));

      GeoPoint s;

      // The first argument is latSpan*(2.0-1)/2, e.g. 5000 for a span of 10000. A null point falls
      // back to centring on the GPS fix with animation.
      s = itemizedOverlay.srodek((int)(latSpan * (latm-1)/2.0), 0);
      if(s!=null)
        mapController.animateTo(s);
      else
        doFindMe(true);
    }
  }

  /**
   * Same framing as doFindMeOrderProgress, run every status tick. A distance below 10, including
   * -1 when a point is missing, jumps the map instead of animating it.
   */
  public void sledzWozIPasazeraOrderProgress() {

    if(droidApplication.get_state() == ActivityState.ORDER_TRACKING_MINI)
    {
      int dystans = pokazWozIPasazeraMapa();

      int latSpan, lonSpan;

      latSpan = itemizedOverlay.getLatSpanE6();
      lonSpan = itemizedOverlay.getLonSpanE6();

      double latm=2;
      double lonm=1.2;

      if(latSpan != -180000000 && lonSpan != -360000000)
          mapController.zoomToSpan((int)(latSpan * latm),(int) (lonSpan * lonm));

      GeoPoint s;
      s = itemizedOverlay.srodek((int)(latSpan * (latm-1)/2.0), 0);
      if(s!=null) {
        if(dystans<10)
          mapController.setCenter(s);
        else
          mapController.animateTo(s);
      }
      else
        doFindMe(false);
    }
  }

  /**
   * The flag is set before the request, so a terminal status or a success result arriving
   * afterwards runs the cancelled-order path.
   */
  public void doAnulujZlecenie() {

    showProgressDialog(true);
    _trwaAnulacjaZamowienia = true;
    opstService.anulujZamowienie(droidApplication.get_biezaceZlecenie().getId());
  }

  public void doOrderTaxi() {
    OrderDetailsVO orderDetails = droidApplication.getOrderDetails();
    // Without stored details nothing is sent and the form is made editable again. Otherwise a
    // progress dialog stays up until OdebranoWynikZamowienia hides it.
    if (orderDetails == null) {
      Log.e(this.getClass().getCanonicalName(), "OrderDetailsVO is null.");
      powrotToOrderDetailsState();
    } else {
    	  final DroidAdressVO selectedAdress = droidApplication.getSelectedAdress();
        showProgressDialog(true);
        opstService.doOrderTaxi(droidApplication, selectedAdress, orderDetails);
    }
  }

  public void NieudanaWysylkaZlecenia()
  {
    showDialogInMainThread(DialogType.ORDER_DEATAILS_PROBLEM_KOMUNIKACYJNY_ZAMOWIENIE);
  }

  /**
   * The progress dialog always belongs to the details screen, including during cancellation in
   * tracking.
   */
  void showProgressDialog(boolean show) {
    orderDetailsScreen.showProgressDialog(show);
  }

  public KryteriaWyboruWozu get_kryteriaWyboruWozu() {
    return orderDetailsScreen.get_kryteriaWyboruWozu();
  }

  /**
   * Builds the fallback address from the default texts. The street-number text is split into its
   * leading number and its trailing letter.
   */
  private DroidAdressVO getDefaultDroidAdress() {
    DroidAdressVO droidAdress = new DroidAdressVO();
    droidAdress.setStreetName(DEFAULT_STREET_NAME);
    droidAdress.setStreetNumber(Utils.getLiczbaWiodacaPrzedLitera(DEFAULT_STREET_NUMBER));
    droidAdress.setStreetNumberLitera(Utils.getLiteraZaLiczbaWiodaca(DEFAULT_STREET_NUMBER));
    droidAdress.setCity(DEFAULT_CITY);
    droidAdress.setLatitude(DomyslnyPunktMapy().getLatitudeE6()/1E6);
    droidAdress.setLongitude(DomyslnyPunktMapy().getLongitudeE6()/1E6);
    return droidAdress;
  }

  /**
   * Acts only while a cancellation started here is in progress; otherwise a terminal status or
   * cancel result is ignored.
   */
  public void abortedOrderAndMoveToSelectAdressState() {
    if(_trwaAnulacjaZamowienia)
    {
      showDialogInMainThread(DialogType.ORDER_TRACKING_ANULACJA_WYKONANA);
      abortOrderTrackingAndMoveToSelectAdressState();
    }
  }

  public void abortOrderTrackingAndMoveToSelectAdressState()
  {
    // The timer is stopped first, so no tick polls a cleared order.
    if(task!=null) {
      task.cancel();
      timer.cancel();
      task = null;
    }

    // Called while the state is still a tracking one, so the progress screen is hidden and the
    // service is told execution finished. The flag false skips the status dialogs.
    moveToSelectAdressState(false);
    opstService.cancelCurrentOrderTracking();

    orderProgressScreen.setRemainingSeconds(0, true);
    orderProgressScreen.setVisibility(View.GONE, mapView);
  }

  @Override
  protected void onDestroy() {
    // Stops the tracking timer and the status loop, releases the service and disconnects GPS.
    // super.onDestroy runs even if one of these throws.
    try {
      if(task!=null) {
        task.cancel();
        timer.cancel();
        task=null;
      }
      fHandler.removeCallbacks(fUpdateStatusTask);

      opstService.release();

      _lokalizacjaGPS.disconnect();
    } finally {
      super.onDestroy();
    }
  }

  @Override
  protected Dialog onCreateDialog(int type) {

    // Info-only types get an OK dialog, and types that need a decision get a yes/no dialog. An
    // unlisted type is logged and returns null.
    DialogType dialogType = DialogType.valueOf(type);

    Dialog dialog = null;
    switch (dialogType) {
      case USER_REGISTERED:
      case CANNOT_MAKE_ORDER_NO_NETWORK:
      case NO_ADRESS_SPECIFIED:
      case OPST_UNAVAILABLE:
      case ORDER_SUCCEEDED:
      case NO_CORPORATION_AVAILABLE:
      case ORDER_TRACKING_ABORTED:
      case ORDER_TRACKING_FINISHED:
      case ONLINE_ORDER_UNAVAILABLE:
      case KRYTERIA_ZLECENIA:
      case NIEWYPELNIONE_UWAGI:
      case NIEDOKLADNA_POZYCJA_GPS:
      case WYLACZONY_GPS:
      case ORDER_TRACKING_CANCELLED:
      case ODMOWA_PRZYJECIA_ZLECENIA:
      case ORDER_TRACKING_ANULACJA_NIEWYKONALNA:
      case ORDER_TRACKING_PROBLEM_KOMUNIKACYJNY_ANULACJA:
      case ORDER_TRACKING_ANULACJA_WYKONANA:
      case SELECT_ADRESS_ADRES_HISTORYCZNY_POZA_OBSLUGIWANYM_OBSZAREM:
      case ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA:
      case ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA_Z_POWODU_CECH:
        dialog = dialogFactory.createOkDialog(dialogType, this);
        break;

      case EXIT_APPLICATION:
      case EXIT_APPLICATION_AND_STOP_TRACKING:
      case NEXT_DAY_WARNING:
      case ABORT_ORDER_TRACKING:
      case NOWA_WERSJA_DO_POBRANIA:
      case ORDER_DEATAILS_PROBLEM_KOMUNIKACYJNY_CZAS_DOJAZDU:
      case ORDER_DEATAILS_PROBLEM_KOMUNIKACYJNY_ZAMOWIENIE:
      case ORDER_TRACKING_ZEZWOLENIE_NA_ANULACJE:
      case WYLACZONY_SERVIS_LOKALIZACYJNY_GOOGLE:
        dialog = dialogFactory.createYesOrNoDialog(dialogType, this);
        break;

      default:
        Log.e("", "Unknown dialog type: " + type);
    }
    return dialog;
  }


  /**
   * The map never shows route information, so MapActivity's required hook reports false.
   */
  protected boolean isRouteDisplayed() {
        return false;
    }
}
