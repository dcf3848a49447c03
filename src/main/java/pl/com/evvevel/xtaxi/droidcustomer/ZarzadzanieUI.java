/*
 * Keeps the map screen's widgets in step with the network, server, location and arrival-time flags
 * and with the application's activity state. Widgets are injected through setters, and flag
 * setters call aktualizuj, which sets the info frame text, the pin's arrival-time label and the
 * visibility of the next button. zmianaStanu is meant to run after the application's state
 * changes: it resets flags and widgets for the new state, refreshes, then stores the state so the
 * two tracking states can tell which one they came from. The widget setters should run first,
 * since the state presenters dereference those widgets unguarded.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication.ActivityState;
import pl.com.evvevel.xtaxi.droidcustomer.widget.PinWidget;

public class ZarzadzanieUI {

	private DroidApplication _droidApplication;

	public ZarzadzanieUI(DroidApplication droidApplication) {
		_droidApplication = droidApplication;
	}

	// Elementy
	private Button _dalej;
	/**
	 * Gates the next button: aktualizuj ANDs it with the order permission, so the button can only
	 * show while this is true.
	 */
	private boolean _dalej_Zezwolenie = false;
	/**
	 * When true, aktualizuj shows the next button whatever the other flags say; every state
	 * presenter resets it to false.
	 */
	private boolean _dalej_Zakaz_ukrycia = false;

	private View _panelMenu;
	private PinWidget _pinezka;
	@SuppressWarnings("unused")
	View _logoOfflinePanel;
	@SuppressWarnings("unused")
	View _logoOnlinePanel;
	private TextView _informacja;
	View _ramkaInformacji;
	View _findMeBtn_ramka;
	/**
	 * pokazInformacje fills and shows the info frame only while this is true; only the GPS and
	 * initializing presenters set it true.
	 */
	private boolean _ramkaInformacji_Zezwolenie = false;
	private View orderDetails_SubmitBtn;

	public void set_dalej(Button _dalej) {
		this._dalej = _dalej;
	}

	public void set_dalej_zezwolenie(boolean zezwolenie) {
		this._dalej_Zezwolenie = zezwolenie;
		aktualizuj();
	}

	public void set_panelMenu(View _panelMenu) {
		this._panelMenu = _panelMenu;
	}

	public void set_pinezka(PinWidget _pinezka) {
		this._pinezka = _pinezka;
	}

	public void set_findMeBtn_ramka(View _findMeBtn_ramka) {
		this._findMeBtn_ramka = _findMeBtn_ramka;
	}

	public void set_logoOfflinePanel(View _logoOfflinePanel) {
		this._logoOfflinePanel = _logoOfflinePanel;
	}

	public void set_logoOnlinePanel(View _logoOnlinePanel) {
		this._logoOnlinePanel = _logoOnlinePanel;
	}

	public void set_informacja(TextView _informacja) {
		this._informacja = _informacja;
	}

	public void set_ramkaInformacji_Zewolenie(boolean zezwolenie) {
		this._ramkaInformacji_Zezwolenie = zezwolenie;
		aktualizuj();
	}

	public void set_ramkaInformacji(View _ramkaInformacji) {
		this._ramkaInformacji = _ramkaInformacji;
	}

	public void setOrderDetails_SubmitBtn(View orderDetails_SubmitBtn) {
		this.orderDetails_SubmitBtn = orderDetails_SubmitBtn;
		// The button is made visible as soon as it is assigned; null is accepted and simply
		// stored.
		if (this.orderDetails_SubmitBtn != null)
			this.orderDetails_SubmitBtn.setVisibility(View.VISIBLE);
	}

	// Stany
	private DroidApplication.ActivityState _stanPoprzedni = DroidApplication.ActivityState.INITIALIZING;
	private boolean _dokladnaLokalizacja = true;
	private boolean _internet = true;
	private boolean _xserwer = true;
	private boolean _lokalizacjaObslugiwana = true;
	/**
	 * Minutes until arrival; negative values are codes read by set_czasDojazdu: -1 waiting, -2
	 * location not served, -3 extended waiting.
	 */
	private int _czasDojazdu = -1;
	/**
	 * Lets the pin show the arrival time; only the GPS address presenter turns it on.
	 */
	private boolean _czasDojazdu_Zezwolenie = false;
	private boolean _oczekiwanieNaCzasDojazdu = true;

	public void set_dokladnaLokalizacja(boolean lokalizacja) {
		// Refreshes only on a real change, so repeated identical reports do no UI work.
		if (_dokladnaLokalizacja != lokalizacja) {
			_dokladnaLokalizacja = lokalizacja;
			aktualizuj();
		}
	}

	public Boolean get_internet() {
		return _internet;
	}

	public void set_internet(boolean internet) {
		if (_internet != internet) {
			_internet = internet;
			aktualizuj();
		}
	}

	public void set_xserwer(boolean xserwer) {
		// Unlike the location and internet setters, this refreshes even when the value is
		// unchanged.
		_xserwer = xserwer;
		aktualizuj();
	}

	public void set_lokalizacjaObslugiwana(boolean obslugiwana) {
		_lokalizacjaObslugiwana = obslugiwana;
		// The next-button gate follows service availability; set_dalej_zezwolenie already
		// refreshes, so the call below repeats the same computation.
		set_dalej_zezwolenie(obslugiwana);
		aktualizuj();
	}

	public boolean get_lokalizacjaObslugiwana() {
		return _lokalizacjaObslugiwana;
	}

	public void set_czasDojazdu(int czasDojazdu) {
		_czasDojazdu = czasDojazdu;

		// For example 7 falls to default, ending the wait, and aktualizuj then shows "7 min" on
		// the pin; -2 clears the served flag but leaves the next-button gate as it was.
		switch (_czasDojazdu) {
		case -1: // oczekiwanie na czas dojazdu
			_oczekiwanieNaCzasDojazdu = true;
			break;
		case -2: // brak obsługi lokalizacji
			_lokalizacjaObslugiwana = false;
			_oczekiwanieNaCzasDojazdu = false;
			break;
		case -3: // przedłużenie oczekiwania na czas dojazdu
			_oczekiwanieNaCzasDojazdu = true;
			break;
		default:
			_oczekiwanieNaCzasDojazdu = false;
			break;
		}

		aktualizuj();
	}

	/**
	 * Returns to the plain waiting code -1, so a pending extended-wait message is replaced by a
	 * hidden info frame.
	 */
	public void set_oczekiwanieNaCzasDojazdu() {
		_oczekiwanieNaCzasDojazdu = true;
		_czasDojazdu = -1;
		aktualizuj();
	}

	private void aktualizuj() {

		// Any exception, such as from a widget that was never injected, is printed and swallowed,
		// so the remaining widget updates are skipped.
		try {

			// Uprawnienie do złożenia zamówienia
			boolean zezwolenieZlozeniaZamowienia = _internet && _xserwer
					&& _lokalizacjaObslugiwana;

			// Czas dojazdu
			if (!(_droidApplication.get_state() == ActivityState.ORDER_TRACKING_MAXI || _droidApplication
					.get_state() == ActivityState.ORDER_TRACKING_MINI)) {

				// Outside the tracking states, a negative time or any missing condition hides the
				// pin's time and picks one message by priority: network, server, service area,
				// extended wait, then inaccurate position.
				if (!zezwolenieZlozeniaZamowienia || _czasDojazdu < 0) {

					if (_czasDojazdu_Zezwolenie)
						_pinezka.ukryjCzasDojazdu();

					if (!_internet) {
						pokazInformacje(
								_droidApplication.CANNOT_MAKE_ORDER_NO_NETWORK,
								false);
					} else if (!_xserwer) {
						pokazInformacje(_droidApplication.NO_NETWORK_MESSAGE,
								false);
					} else if (!_lokalizacjaObslugiwana) {
						pokazInformacje(
								_droidApplication.NO_CORPORATION_AVAILABLE_MESSAGE,
								true);
					} else if (_oczekiwanieNaCzasDojazdu) {
						if (_czasDojazdu == -3)
							pokazInformacje(
									_droidApplication.PRZEDLUZENIE_OCZEKIWANIA_NA_CZAS_DOJAZDU,
									true);
						else
							// zwykłe ukrycie informacji
							ukryjInformacje(true);

					} else if (!_dokladnaLokalizacja) {
						// Reached only when the waiting flag is false, so the inaccurate-position
						// message is what gets shown here.
						if (_oczekiwanieNaCzasDojazdu)
							ukryjInformacje(true);
						else
							pokazInformacje(
									_droidApplication.NIEDOKLADNA_POZYCJA_GPS_MESSAGE,
									true);
					} else {
						ukryjInformacje(true);
					}
				} else {
					// Here network, server and service are all up and the time is zero or more;
					// the info frame is settled before the time goes on the pin.
					zezwolenieZlozeniaZamowienia = true;

					if (_dokladnaLokalizacja) {
						ukryjInformacje(true);

					} else if (_oczekiwanieNaCzasDojazdu) {
						ukryjInformacje(true);

					} else {
						pokazInformacje(
								_droidApplication.NIEDOKLADNA_POZYCJA_GPS_MESSAGE,
								true);
					}
					pokazCzasDojazdu();
				}
			} else {
				// In the tracking states the info frame and the find-me button are both hidden.
				ukryjInformacje(false);
			}

			// Przycisk 'dalej'

			// Uprawnienie do pokazania przycisku 'dalej'.
			// Sprecyzowane poprzez metody 'set_dalej_zezwolenie'
			zezwolenieZlozeniaZamowienia &= _dalej_Zezwolenie;

			// Przycisk 'dalej' z zakazem ukrycia jest zawsze widoczny
			zezwolenieZlozeniaZamowienia |= _dalej_Zakaz_ukrycia;

			// INVISIBLE keeps the button's layout space; e.g. online, served, time 5 but gate
			// false gives INVISIBLE.
			if (zezwolenieZlozeniaZamowienia) {
				_dalej.setVisibility(View.VISIBLE);
			} else {
				_dalej.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Pokazanie czasu dojazdu o ile jest pozwolenie na wyświetlenie
	private void pokazCzasDojazdu() {
		if (_czasDojazdu_Zezwolenie) {
			// Only positive minutes are formatted; zero shows "?" like an unknown time.
			if (_czasDojazdu > 0) {
				_pinezka.pokazCzasDojazdu(String.format("%d min", _czasDojazdu));
			} else {
				_pinezka.pokazCzasDojazdu("?");
			}
		}
	}

	public void zmianaStanu() {

		ActivityState stan = _droidApplication.get_state();

		switch (stan) {
		case INITIALIZING:

			prezentacja_INITIALIZING();

			break;
		case SELECT_ADRESS_GPS:

			prezentacja_SELECT_ADRESS_GPS();

			break;
		case SELECT_ADRESS_MANUAL:

			prezentacja_SELECT_ADRESS_MANUAL();

			break;
		case ORDER_DETAILS:

			prezentacja_ORDER_DETAILS();

			break;
		case ORDER_TRACKING_MAXI:

			prezentacja_ORDER_TRACKING_MAXI();

			break;
		case ORDER_TRACKING_MINI:

			prezentacja_ORDER_TRACKING_MINI();

			break;
		default:
			break;
		}

		// Presenters change flags directly without refreshing, so this single call applies their
		// combined effect.
		aktualizuj();

		// Stored after the refresh so the next transition's presenters compare against this state.
		_stanPoprzedni = stan;
	}

	private void prezentacja_SELECT_ADRESS_GPS() {
		_ramkaInformacji_Zezwolenie = true;
		// Begins a fresh wait for the arrival time: the pin's label is cleared and the time code
		// reset to -1.
		_pinezka.ukryjCzasDojazdu();
		_czasDojazdu_Zezwolenie = true;
		_dokladnaLokalizacja = true;
		_lokalizacjaObslugiwana = true;
		_czasDojazdu = -1;
		_oczekiwanieNaCzasDojazdu = true;
		ukryjInformacje(false);
		// Stays hidden until set_dalej_zezwolenie grants it.
		_dalej.setVisibility(View.INVISIBLE);
		_dalej_Zezwolenie = false;
		_dalej_Zakaz_ukrycia = false;
		_panelMenu.setVisibility(View.VISIBLE);
	}

	private void prezentacja_SELECT_ADRESS_MANUAL() {
		_ramkaInformacji_Zezwolenie = false;
		_pinezka.ukryj();
		_czasDojazdu_Zezwolenie = false;
		_dokladnaLokalizacja = true;
		_lokalizacjaObslugiwana = true;
		ukryjInformacje(false);
		_dalej.setVisibility(View.VISIBLE);
		_dalej_Zezwolenie = false;
		_dalej_Zakaz_ukrycia = false;
		_panelMenu.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves the location and arrival-time flags as they were.
	 */
	private void prezentacja_INITIALIZING() {
		_ramkaInformacji_Zezwolenie = true;
		_pinezka.ukryj();
		ukryjInformacje(false);
		_dalej_Zezwolenie = false;
		_dalej_Zakaz_ukrycia = false;
		_panelMenu.setVisibility(View.VISIBLE);
	}

	private void prezentacja_ORDER_DETAILS() {
		_ramkaInformacji_Zezwolenie = false;
		_pinezka.ukryj();
		_czasDojazdu_Zezwolenie = false;
		_dokladnaLokalizacja = true;
		_lokalizacjaObslugiwana = true;
		ukryjInformacje(false);
		_dalej_Zezwolenie = false;
		_dalej_Zakaz_ukrycia = false;
		_panelMenu.setVisibility(View.VISIBLE);
	}

	private void prezentacja_ORDER_TRACKING_MAXI() {

		_ramkaInformacji_Zezwolenie = false;
		_pinezka.ukryj();
		_czasDojazdu_Zezwolenie = false;
		_dokladnaLokalizacja = true;
		_lokalizacjaObslugiwana = true;
		ukryjInformacje(false);
		_dalej.setVisibility(View.VISIBLE);
		// Coming from the mini tracking state keeps the gate, so the button survives switching
		// between the two tracking views.
		if (_stanPoprzedni != ActivityState.ORDER_TRACKING_MINI)
			_dalej_Zezwolenie = false;
		_dalej_Zakaz_ukrycia = false;
		_panelMenu.setVisibility(View.VISIBLE);
	}

	private void prezentacja_ORDER_TRACKING_MINI() {

		// Unlike the maxi view, the location flags are not reset here.
		_ramkaInformacji_Zezwolenie = false;
		_pinezka.ukryj();
		_czasDojazdu_Zezwolenie = false;
		ukryjInformacje(false);
		_dalej.setVisibility(View.VISIBLE);
		if (_stanPoprzedni != ActivityState.ORDER_TRACKING_MAXI)
			_dalej_Zezwolenie = false;
		_dalej_Zakaz_ukrycia = false;
		_panelMenu.setVisibility(View.VISIBLE);
	}

	/**
	 * The find-me button is set even when the frame itself may not be shown.
	 */
	private void pokazInformacje(String komunikat, boolean pokazFindMeBtn) {
		if (pokazFindMeBtn)
			_findMeBtn_ramka.setVisibility(View.VISIBLE);
		else
			_findMeBtn_ramka.setVisibility(View.GONE);

		// With permission off or a widget missing, the frame keeps its current text and
		// visibility.
		if (_ramkaInformacji != null && _informacja != null
				&& _ramkaInformacji_Zezwolenie) {
			_informacja.setText(komunikat);

			if (_ramkaInformacji_Zezwolenie)
				_ramkaInformacji.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the frame whatever the permission flag, so hiding always works once the frame is
	 * injected.
	 */
	private void ukryjInformacje(boolean pokazFindMeBtn) {
		if (pokazFindMeBtn)
			_findMeBtn_ramka.setVisibility(View.VISIBLE);
		else
			_findMeBtn_ramka.setVisibility(View.GONE);

		if (_ramkaInformacji != null) {
			_ramkaInformacji.setVisibility(View.GONE);
		}
	}

	/**
	 * Blocks repeated submits while a send is in progress; AnulacjaProbyWyslaniaZlecenia enables
	 * the button again.
	 */
	public void ProbaWyslaniaZlecenia() {
		if (orderDetails_SubmitBtn != null)
			orderDetails_SubmitBtn.setEnabled(false);

	}

	public void AnulacjaProbyWyslaniaZlecenia() {
		if (orderDetails_SubmitBtn != null)
			orderDetails_SubmitBtn.setEnabled(true);

	}

}
