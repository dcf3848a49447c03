/*
 * Holds application-wide state for the process: resource-driven strings and flags, the network and
 * user parameter stores, the current order, the UI manager, the screen state, and the selected
 * address and order details. onCreate builds the shared objects once and decides whether an update
 * module exists; every update method falls back to a neutral result when it does not. The resource
 * fields are not assigned in this class and stay null unless a subclass such as DroidApplication_
 * sets them before onCreate runs.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EApplication;

import pl.com.evvevel.xtaxi.droidcustomer.dto.DroidAdressVO;
import pl.com.evvevel.xtaxi.droidcustomer.dto.OrderDetailsVO;
import pl.com.evvevel.xtaxi.droidcustomer.parametry.BiezaceZlecenie;
import pl.com.evvevel.xtaxi.droidcustomer.parametry.ParametrySieci;
import pl.com.evvevel.xtaxi.droidcustomer.parametry.ParametryUzytkownika;
import pl.com.evvevel.xtaxi.droidcustomer.service.OpstService;
import pl.com.evvevel.xtaxi.droidcustomer.service.impl.OpstServiceImpl;

/**
 * Klasa zarzadza dostepem do obiektow globalnych aplikacji:
 * parametrow sieci, parametrow uzytkownika, biezacego zlecenia i obiektu zarzadzajacego UI.
 */
@EApplication
public class DroidApplication extends Application {
	// wartosci wczytywane z zasobow aplikacji
	public static String DB_INI;
	String Nazwa_korporacji;
	/**
	 * Passed as the only argument to the update module in Aktualizacja.
	 */
	String Etykieta_korporacji;
	/**
	 * Descriptions for the criterion codes '6', 'B', 'K', 'P', 'Z', 'a', 'k', 'n' and 'o', joined
	 * by getOpisZestawuKryteriow.
	 */
	public String Kryterium_6;
	public String Kryterium_B;
	public String Kryterium_K;
	public String Kryterium_P;
	public String Kryterium_Z;
	public String Kryterium_a;
	public String Kryterium_k;
	public String Kryterium_n;
	public String Kryterium_o;
	public String PRZEDLUZENIE_OCZEKIWANIA_NA_CZAS_DOJAZDU;		
	public String NO_CORPORATION_AVAILABLE_MESSAGE;
	public String NO_NETWORK_MESSAGE;
	public String CANNOT_MAKE_ORDER_NO_NETWORK;
	public String NIEDOKLADNA_POZYCJA_GPS_MESSAGE;
	/**
	 * These are Boolean objects, and the getters return them as they are, so they stay null unless
	 * a subclass assigns them; unboxing a null into a boolean throws a NullPointerException.
	 */
	Boolean Prezentacja_statusu_Weryfikacja;
	Boolean Obsluga_zlecen_terminowych;
	Boolean Cykliczne_odswiezanie_czasu_dojazdu;
	Boolean Zmiana_nazwy_miasta;
	Boolean Odliczanie_czasu_od_chwili_zlozenia;
	Boolean orderDetails_OrderCommentTxt_Visible;
	
	// modul zarzadzajacy aktualizacja aplikacji
	private UaktualnienieProgramu _uaktualnienie=null;
	//flaga wskazujaca na pierwsze uruchomienie aplikacji
	private boolean firstRun=false;
	/**
	 * Starts true and only changes through setOnline.
	 */
	private boolean isOnline = true;
	
	// zarzadza zapisem/odczytem zestawu parametrow sieci
	private ParametrySieci _parametrySieci;
	// zarzadza zapisem/odczytem zestawu parametrow uzytkownika
	private ParametryUzytkownika _parametryUzytkownika;
	// przechowuje informacje o przetwarzanym/ostatnim zleceniu uzytkownika
	private BiezaceZlecenie _biezaceZlecenie;
	// okresla status przetwarzanej aktywnosci
	private ActivityState _state;
	// zarzadza wygladem interfejsu uzytkownika
	private ZarzadzanieUI _zarzadzanieUI;
	
	/**
	 * DroidApplication_ assigns this field in init_ through OpstServiceImpl_.getInstance_.
	 */
	@Bean(OpstServiceImpl.class)
	OpstService opstService;
	
	// JINGLE
	private Jingle jingle;
	private AudioManager audio;
	
    private DroidAdressVO selectedAdress;
    private OrderDetailsVO orderDetails;
	
	/**
	 * Screen state stored in _state; onCreate always starts it at INITIALIZING.
	 */
	public enum ActivityState {
		INITIALIZING,
		SELECT_ADRESS_GPS,
		SELECT_ADRESS_MANUAL,
		ORDER_DETAILS,
		ORDER_TRACKING_MAXI,
		ORDER_TRACKING_MINI
	}
	
	public Boolean get_prezentacja_statusu_Weryfikacja() {
		return Prezentacja_statusu_Weryfikacja;
	}

	public Boolean get_odliczanie_czasu_od_chwili_zlozenia() {
		return Odliczanie_czasu_od_chwili_zlozenia;
	}

	public Boolean get_obsluga_zlecen_terminowych() {
		return Obsluga_zlecen_terminowych;
	}

	public Boolean get_cykliczne_odswiezanie_czasu_dojazdu() {
		return Cykliczne_odswiezanie_czasu_dojazdu;
	}
	
	public Boolean get_zmiana_nazwy_miasta() {
		return Zmiana_nazwy_miasta;
	}
	
	public Boolean get_orderDetails_OrderCommentTxt_Visible() {
		return orderDetails_OrderCommentTxt_Visible;
	}
	
	public ActivityState get_state() {
		return _state;
	}
	
	public void set_state(ActivityState iState) {
		_state = iState;
	}

	/**
	 * Zwraca obiekt odpowiedzialny za wystrój UI.
	 */
	public ZarzadzanieUI get_zarzadzanieUI() {
		return _zarzadzanieUI;
	}
	
	/**
	 * Raises or lowers the music stream by one step and shows the system volume UI; audio is only
	 * set at the end of onCreate, so calling these earlier throws a NullPointerException.
	 */
	public void volumeUp(){
		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}
	public void volumeDown(){
		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}
	
	/**
	 * Zwraca obiekt odpowiedzialny za przetrzymywanie parametrow sieci.
	 */
	public ParametrySieci get_parametrySieci() {
		return _parametrySieci;
	}
	
	/**
	 * Zwraca obiekt odpowiedzialny za przetrzymywanie informacji o uzytkowniku.
	 */
	public ParametryUzytkownika get_parametryUzytkownika() {
		return _parametryUzytkownika;
	}
	
	/**
	 * Zwraca obiekt odpowiedzialny za przetrzymywanie informacji o przetwarzanym/ostatnio przetwarzanym zleceniu.
	 */
	public BiezaceZlecenie get_biezaceZlecenie() {
		return _biezaceZlecenie;
	}
	
	@Override
    public void onCreate() {
		try {
			// Loads the AsyncTask class on the main thread at startup, so its static
			// initialisation happens there and not on a background thread; a failure is only
			// logged.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
		}

		
		super.onCreate();
		
		set_state(ActivityState.INITIALIZING);
		
		// Each store receives this application as its Context. The user store has to exist before
		// the first-run check below reads the saved name.
		_parametrySieci=new ParametrySieci(this);
		_parametryUzytkownika=new ParametryUzytkownika(this);
		_biezaceZlecenie=new BiezaceZlecenie(this);
		_zarzadzanieUI=new ZarzadzanieUI(this);
		
		// The update module is only created when no installer package is recorded; otherwise it
		// stays null.
		if (is_ProgramPobranyZeSklepu()){
			_uaktualnienie = null;
		} else{
			_uaktualnienie = new UaktualnienieProgramu(this,getNrWersjiProgramu());
		}
		
		// brak zapisanej nazwy uzytkownika oznacza pierwsze uruchomienie
      if (_parametryUzytkownika.getNazwa() == null){
        firstRun = true; 
      }

		jingle=new Jingle(this);
		
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Jezeli funkcja z poziomu API zwroci jako 'InstallerName' cokolwiek innego niz NULL,
	 *  oznacza to, ze aplikacja zostala pobrana ze sklepu Play.
	 */
	public boolean is_ProgramPobranyZeSklepu() {
		// getInstallerPackageName returns null when the system recorded no installer, for example
		// when the package was installed directly from a file.
		return getPackageManager().getInstallerPackageName(getPackageName()) != null;
	}
	
	public boolean is_Pobieranie_Uaktualnienia() {
		if (_uaktualnienie == null) return false;
		return _uaktualnienie.is_Pobieranie_Uaktualnienia();
	}
	
	/**
	 * Starts the update module with the corporation label; does nothing when no module exists.
	 */
	public void Aktualizacja() {
		if (_uaktualnienie == null) return;
		_uaktualnienie.execute(Etykieta_korporacji);
	}
	
	/**
	 * Pobiera - jezeli jest dostepny - numer wersji programu, ktory nalezy pobrac z repozytorium
	 * @return -1, jezeli nie ma nowej wersji programu lub jego pobranie nie jest mozliwe.
	 */
	public int get_VerDoPobrania() {
		if (_uaktualnienie == null) return -1;
		return _uaktualnienie.get_VerDoPobrania();
	}
	
	/**
	 * Ustawia wartosc numeru wersji programu, ktory nalezy pobrac z repozytorium
	 * @param iVer - nowy numer wersji aplikacji, ktory nalezy pobrac z repozytorium
	 */
	public void set_VerDoPobrania(int iVer) {
		if (_uaktualnienie == null) return;
		_uaktualnienie.set_VerDoPobrania(iVer);
	}
	
	/**
	 * Returns versionCode, or 0 if this package cannot be found.
	 */
	public int getNrWersjiProgramu(){
    	int v = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            v = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        return v;
    }
	
	/**
	 * With versionName "1.2" this gives "v.1.2", or the corporation name followed by ", v.1.2"
	 * when nazwa is true; it falls back to "??" if the package lookup fails.
	 */
	public String getWersjaProgramuString(boolean nazwa){
    	String v;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            v = "v."+pInfo.versionName;
            if(nazwa) v = this.Nazwa_korporacji+", "+v;
        } catch (PackageManager.NameNotFoundException e) {
        	v="??";
        }
        return v;
    }
		

	/**
	 * If the model already starts with the manufacturer, as with manufacturer "acme" and model
	 * "acme One", only the capitalised model is appended after the OS release; otherwise the
	 * capitalised manufacturer, a space and the model are appended.
	 */
	public String getDeviceName() {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  String vOs="Android "+android.os.Build.VERSION.RELEASE;
	  if (model.startsWith(manufacturer)) {
	    return vOs+", "+Utils.capitalize(model);
	  } else {
	    return vOs+", "+Utils.capitalize(manufacturer) + " " + model;
	  }
	}
	
	/**
	 * Appends the description after ", " unless the text built so far is empty according to
	 * Utils.isEmpty.
	 */
	private String getIteracjaOpisuKryterium(String poprzednieIteracje,String opisKryterium){
		if(!Utils.isEmpty(poprzednieIteracje)){
			return poprzednieIteracje+", "+opisKryterium;
		}else{
			return opisKryterium;
		}
	}
	
	/**
	 * Goes through the code string one character at a time and adds the matching description.
	 * Unknown characters are skipped, and repeated ones add their description again. For example,
	 * "Bxk" gives Kryterium_B + ", " + Kryterium_k. An empty string gives "", and a null string
	 * throws on length().
	 */
	public String getOpisZestawuKryteriow(String cechy){
		String opisZestawuKryteriow="";
		for(int i=0;i<=cechy.length()-1;i++){
			char cecha=cechy.charAt(i);
			switch (cecha) {
				case '6':
					opisZestawuKryteriow=getIteracjaOpisuKryterium(opisZestawuKryteriow,Kryterium_6);
					break;
				case 'B':
					opisZestawuKryteriow=getIteracjaOpisuKryterium(opisZestawuKryteriow,Kryterium_B);
					break;
				case 'K':
					opisZestawuKryteriow=getIteracjaOpisuKryterium(opisZestawuKryteriow,Kryterium_K);
					break;
				case 'P':
					opisZestawuKryteriow=getIteracjaOpisuKryterium(opisZestawuKryteriow,Kryterium_P);
					break;
				case 'Z':
					opisZestawuKryteriow=getIteracjaOpisuKryterium(opisZestawuKryteriow,Kryterium_Z);
					break;
				case 'a':
					opisZestawuKryteriow=getIteracjaOpisuKryterium(opisZestawuKryteriow,Kryterium_a);
					break;
				case 'k':
					opisZestawuKryteriow=getIteracjaOpisuKryterium(opisZestawuKryteriow,Kryterium_k);
					break;
				case 'n':
					opisZestawuKryteriow=getIteracjaOpisuKryterium(opisZestawuKryteriow,Kryterium_n);
					break;
				case 'o':
					opisZestawuKryteriow=getIteracjaOpisuKryterium(opisZestawuKryteriow,Kryterium_o);
					break;
					
			}
		}
		return opisZestawuKryteriow;
	}
	
	public String ResToString(int iRes){
		return getResources().getString(iRes);
	}
	
	public int getKolor(int resColor){
		return getResources().getColor(resColor);
	}

	public boolean isFirstRun() {
		return firstRun;
	}

   public DroidAdressVO getSelectedAdress() {
     return selectedAdress;
   }
   
   public void setSelectedAdress(DroidAdressVO selectedAdress) {
     this.selectedAdress = selectedAdress;
   }

   public OrderDetailsVO getOrderDetails() {
     return orderDetails;
   }

   public void setOrderDetails(OrderDetailsVO orderDetails) {
     this.orderDetails = orderDetails;
   }

   public boolean isOnline() {
     return isOnline;
   }

   public void setOnline(boolean isOnline) {
     this.isOnline = isOnline;
   }

	
	//JINGLE
	public void Play(Jingle.RodzajeJingli rodzaj){
		jingle.Play(rodzaj);
	}


}
