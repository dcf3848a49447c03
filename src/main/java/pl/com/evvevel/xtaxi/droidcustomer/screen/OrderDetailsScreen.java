/*
 * Form for reviewing an order before it is placed: it shows the address, comment, route and
 * vehicle criteria, and keeps the submit button disabled until a travel-time estimate arrives.
 * setVisibility(VISIBLE, view) gives the current order a server-time id and calls
 * UstalCzasDojazdu, which locks the form and asks opstService for the estimate.
 * OdebranoCzasDojazdu then turns the estimated minutes into the hour and mins fields, and
 * setArrivalTime unlocks the form. getOrderDetails packs the inputs, with a date built from hour
 * and mins, into an OrderDetailsVO for the submit listener. inicjujKryteriaWyboruWozu must run
 * before setCechy or any path reaching getOrderDetails, because both use the criteria object
 * without a null check.
 */
package pl.com.evvevel.xtaxi.droidcustomer.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.Bean;

import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.com.evvevel.xtaxi.droidcustomer.DeviceUtils;
import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication;
import pl.com.evvevel.xtaxi.droidcustomer.Jingle;
import pl.com.evvevel.xtaxi.droidcustomer.ZarzadzanieUI;
import pl.com.evvevel.xtaxi.droidcustomer.dto.CzasDojazdu;
import pl.com.evvevel.xtaxi.droidcustomer.dto.DroidAdressVO;
import pl.com.evvevel.xtaxi.droidcustomer.dto.OrderDetailsVO;
import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;
import pl.com.evvevel.xtaxi.droidcustomer.parametry.KryteriaWyboruWozu;
import pl.com.evvevel.xtaxi.droidcustomer.service.OpstService;
import pl.com.evvevel.xtaxi.droidcustomer.service.impl.OpstServiceImpl;

public class OrderDetailsScreen extends RelativeLayout {

	/**
	 * Application object supplying sounds, colours, settings, the current order and the selected
	 * address.
	 */
	DroidApplication droidApplication;

	/**
	 * Source of server time for every time calculation here, and the target of travel-time
	 * requests.
	 */
	@Bean(OpstServiceImpl.class)
	OpstService opstService;

	TextView orderDetails_AsapArrivalTimeLabel_maly_ekran;

	Button orderDetails_SubmitBtn;

	Button orderDetails_CancelBtn;

	TextView orderDetails_SelectedAdress;

	ProgressBar orderDetails_Oczekiwanie;

	EditText orderDetails_OrderCommentTxt;

	Button orderDetails_KryteriaBtn;

	View orderDetails_Kryteria;

	View OrderDetails_OrderComment;

	EditText orderDetails_OrderRouteTxt;

	View orderDetails_Window;

	String ASAP_ARRIVAL_TIME_MESSAGE;

	/**
	 * Shown in the arrival label instead of a time when asapArrivalTime is 0.
	 */
	String ORDER_DETAILS_NIEZNANA_PROGNOZA_CZASU_DOJAZDU;

	String PROGRESS_DIALOG_MESSAGE;

	/**
	 * Created once by inicjujKryteriaWyboruWozu and null until then.
	 */
	private KryteriaWyboruWozu _kryteriaWyboruWozu;
	/**
	 * Copy of the selection array taken at the last refresh in WybranoKryteria; null forces the
	 * next call to refresh.
	 */
	private boolean[] _zestawKryteriowWybranych;

	private ProgressDialog progressDialog;

	/**
	 * Arrival clock time (hour 0 to 23, minute), set by setAsap from server time plus the
	 * estimate; it is 0:00 before the first estimate.
	 */
	private int hour;
	private int mins;

	private ZarzadzanieUI _zarzadzanieUI;

	public static interface OnOrderDetailsSubmittedListener {
		void onOrderDetailsSubmitted(OrderDetailsVO orderdDetails);
	}

	public static interface OnOrderDetailsCancelledListener {
		void onOrderDetailsCancelled();
	}

	public static interface OnOrderDetailsKryteriaListener {
		void onOrderDetailsKryteria();
	}

	/**
	 * Any listener may be null; each click handler checks before notifying.
	 */
	private OnOrderDetailsSubmittedListener onOrderDetailsSubmittedListener;
	private OnOrderDetailsCancelledListener onOrderDetailsCancelledListener;
	private OnOrderDetailsKryteriaListener onOrderDetailsKryteriaListener;

	/**
	 * Stores the ASAP arrival time; if set to -1 the order is for later
	 */
	private int asapArrivalTime = 0;

	public KryteriaWyboruWozu get_kryteriaWyboruWozu() {
		return _kryteriaWyboruWozu;
	}

	public OrderDetailsScreen(Context context) {
		super(context);
	}

	public OrderDetailsScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderDetailsScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnOrderDetailsSubmittedListener(
			OnOrderDetailsSubmittedListener onOrderDetailsSubmittedListener) {
		this.onOrderDetailsSubmittedListener = onOrderDetailsSubmittedListener;
	}

	public void setOnOrderDetailsCancelledListener(
			OnOrderDetailsCancelledListener onOrderDetailsCancelledListener) {
		this.onOrderDetailsCancelledListener = onOrderDetailsCancelledListener;
	}

	public void setOnOrderDetailsKryteriaListener(
			OnOrderDetailsKryteriaListener onOrderDetailsKryteriaListener) {
		this.onOrderDetailsKryteriaListener = onOrderDetailsKryteriaListener;
	}

	/**
	 * Also applies the address comment and criteria, so it may trigger a new estimate through
	 * setCechy.
	 */
	public void setAdressUwagiCechy(DroidAdressVO adress) {
		orderDetails_SelectedAdress.setText(adress.getPelnyAdres());
		setUwagi(adress.getUwagi());
		setCechy(adress.getCechy());
	}

	public void setAdress(String adress) {
		orderDetails_SelectedAdress.setText(adress);
	}

	public void setUwagi(String uwagi) {
		orderDetails_OrderCommentTxt.setText(uwagi);
	}

	/**
	 * Applies the criteria string, then lets WybranoKryteria decide whether the selection changed
	 * enough to relabel the button and request a new estimate.
	 */
	public void setCechy(String cechy) {
		_kryteriaWyboruWozu.ustaw_selekcje(cechy);
		WybranoKryteria();
	}

	/**
	 * Minutes of travel: -1 marks an order for later, and 0 makes setArrivalTime show the
	 * unknown-estimate text.
	 */
	public void setAsapArrivalTime(int arrivalTime) {
		this.asapArrivalTime = arrivalTime;
	}

	
	/**
	 * Odbiera czas dojazdu i ustawia na jego podstawie czas przyjazdu
	 */
	public void OdebranoCzasDojazdu(CzasDojazdu czasDojazdu) {

		// The minutes must be stored before setAsap(true), because setAsap adds them to server
		// time.
		setAsapArrivalTime(czasDojazdu.getCzasDojazdu());
		setAsap(true);

	}

	/**
	 * Runs when an estimate arrives: it formats the gap between server time and hour:mins, then
	 * undoes each lock that UstalCzasDojazdu applied, re-enabling submit.
	 */
	private synchronized void setArrivalTime() {

		GregorianCalendar c = opstService.getServerTime();
		int h_now = c.get(GregorianCalendar.HOUR_OF_DAY);
		int min_now = c.get(GregorianCalendar.MINUTE);

		String s = setArrivalTime(hour, mins, h_now, min_now, true);

		orderDetails_Oczekiwanie.setVisibility(View.INVISIBLE);
		orderDetails_AsapArrivalTimeLabel_maly_ekran
				.setText(asapArrivalTime == 0 ? ORDER_DETAILS_NIEZNANA_PROGNOZA_CZASU_DOJAZDU
						: s);
		orderDetails_AsapArrivalTimeLabel_maly_ekran.setVisibility(View.VISIBLE);
		orderDetails_Kryteria.setVisibility(View.VISIBLE);
		orderDetails_SubmitBtn.setEnabled(true);

	}

	/**
	 * Zwraca czas dojazdu w postaci x min lub x h y min Parametry: h_arrival -
	 * czas przybycia - godzina m_arrival - czas przybycia - minuta h_now -
	 * teraz - godzina m_now - teraz - minuta
	 */
	public static String setArrivalTime(int h_arrival, int m_arrival,
			int h_now, int min_now, boolean jednaLinia) {

		String at;

		// Hour and minute differences are taken separately, then normalised into a forward gap
		// within one day. Arrival 14:05 at 13:50 gives 1 and -45; the else branch borrows an hour,
		// giving 15 min. Arrival 01:30 at 23:10 gives -22 and 20; adding 24 gives 2 h 20 min.
		// Arrival 00:10 at 23:50 gives -23 and -40; adding 23 and 60 gives 20 min. Equal hours
		// with an earlier arrival minute, such as 10:05 at 10:20, become 23 h 45 min.
		int h_delta = h_arrival - h_now;
		int m_delta = m_arrival - min_now;

		if (h_delta <= 0) { // przy równych godzinach i różnych minutach może
							// być ujemny
			if (m_delta < 0) { // jeśli ujemne to obliczenie wbijemy (+60) i
								// zmniejszymy o 1 godzinę po cofaniu się w
								// czasie
				h_delta += 24 - 1;
				m_delta += 60;
			} else if (h_delta < 0) {
				h_delta += 24;
			}
		}

		// jeśli ujemne to obliczenie wbijemy (+60) i zmniejszymy o 1 godzinę po
		// cofaniu się w czasie
		else {
			if (m_delta < 0) {
				h_delta--;
				m_delta += 60;
			}
		}

		// The hour part is prefixed only when it is non-zero; jednaLinia chooses a space or a line
		// break between the two parts.
		at = m_delta + " min";
		if (h_delta != 0) {
			if (jednaLinia)
				at = h_delta + " h " + at;
			else
				at = h_delta + " h\n" + at;
		}

		return at;
	}

	public static String RoznicaCzasow() {

		return "";
	}

	/**
	 * Clears the route, the comment and the criteria button text, and empties the selection when
	 * the criteria object exists.
	 */
	public void resetForm(int ASAP_ARRIVAL_TIME) {
		orderDetails_OrderRouteTxt.setText(null);
		orderDetails_OrderCommentTxt.setText(null);
		orderDetails_KryteriaBtn.setText(null);
		if (_kryteriaWyboruWozu != null)
			_kryteriaWyboruWozu.skasuj_selekcje();
		// The button text was cleared, so the next selection must be shown even if it equals the
		// last one.
		_zestawKryteriowWybranych = null;
	}

	/**
	 * show(false) dismisses the dialog from the last show(true), so it must follow one; the
	 * message text is recoloured from the application palette.
	 */
	public void showProgressDialog(boolean show) {
		if (show) {
			progressDialog = ProgressDialog.show(getContext(), "",
					PROGRESS_DIALOG_MESSAGE, true);
			TextView tvm = ((TextView) progressDialog
					.findViewById(android.R.id.message));
			tvm.setTextColor(droidApplication
					.getKolor(R.color.Okno_kolor_napisow));
		} else {
			progressDialog.dismiss();
		}
	}

	/**
	 * Click handler that beeps, then hands control to the criteria listener if one is set.
	 */
	void orderDetails_KryteriaBtn() {
		droidApplication.Play(Jingle.RodzajeJingli.beep);
		if (onOrderDetailsKryteriaListener != null) {
			onOrderDetailsKryteriaListener.onOrderDetailsKryteria();
		}
	}

	public void WybranoKryteria() {
		// Refreshes only on the first call after a reset, or when the selection differs from the
		// snapshot. Cloning keeps the snapshot from following later edits to the same array, and
		// each real change requests a new estimate.
		if ((_kryteriaWyboruWozu != null)
				&& (_zestawKryteriowWybranych == null || _kryteriaWyboruWozu
						.isSelectionsNotEqual(_zestawKryteriowWybranych))) {
			_zestawKryteriowWybranych = _kryteriaWyboruWozu.get_selections()
					.clone();
			orderDetails_KryteriaBtn.setText(_kryteriaWyboruWozu
					.zestawKryteriowWybranych());

			UstalCzasDojazdu();
		}
	}

	/**
	 * Needs the criteria object to exist, so inicjujKryteriaWyboruWozu must have run.
	 */
	public boolean isZestawKryteriow() {
		return _kryteriaWyboruWozu.rozmiarSelekcji() > 0;
	}

	public void pokazKryteria() {
		this.orderDetails_Kryteria.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the keyboard first, then notifies the cancel listener.
	 */
	void orderDetails_CancelBtn() {
		onExit();
		if (onOrderDetailsCancelledListener != null)
			onOrderDetailsCancelledListener.onOrderDetailsCancelled();
	}

	void orderDetails_SubmitBtn() {

		droidApplication.Play(Jingle.RodzajeJingli.beep);

		// Details are built at click time, so the order date is checked against the server time of
		// that moment; the keyboard is hidden afterwards.
		if (onOrderDetailsSubmittedListener != null)
			onOrderDetailsSubmittedListener
					.onOrderDetailsSubmitted(getOrderDetails());

		onExit();
	}

	void afterViews() {

		// The arrival label is hidden only on non-small screens with scheduled orders enabled;
		// small screens always show it.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL
				&& droidApplication.get_obsluga_zlecen_terminowych()) {
			orderDetails_AsapArrivalTimeLabel_maly_ekran
					.setVisibility(View.INVISIBLE);
		} else {
			orderDetails_AsapArrivalTimeLabel_maly_ekran
					.setVisibility(View.VISIBLE);
		}

		if (droidApplication.get_orderDetails_OrderCommentTxt_Visible()) {
			OrderDetails_OrderComment.setVisibility(View.VISIBLE);
		} else {
			OrderDetails_OrderComment.setVisibility(View.GONE);
		}

		orderDetails_Window.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DeviceUtils.manageVirtualKeybord(getContext(),
						orderDetails_OrderCommentTxt, DeviceUtils.KEYBORD_HIDE);
				// Returning false leaves the touch to other handlers; this listener only hides the
				// keyboard.
				return false;
			}
		});

		this.orderDetails_OrderRouteTxt.requestFocus();
		_zarzadzanieUI = droidApplication.get_zarzadzanieUI();
		// Hands the submit button to the application's ZarzadzanieUI.
		_zarzadzanieUI.setOrderDetails_SubmitBtn(orderDetails_SubmitBtn);
	}

	private void setAsap(boolean asap) {
		if (asap) {
			GregorianCalendar c = opstService.getServerTime();
			// -1 means an order for later, so hour and mins take the current server time
			// unchanged. Otherwise the minutes are added: 23:50 plus 25 gives 00:15, because
			// Calendar rolls the date.
			if (asapArrivalTime != -1) {
				c.add(Calendar.MINUTE, asapArrivalTime);
			}

			hour = c.get(Calendar.HOUR_OF_DAY);
			mins = c.get(Calendar.MINUTE);
			setArrivalTime();

		} else {
			// Only the flag changes; hour, mins and the label keep their last values.
			asapArrivalTime = -1;
		}
	}

	private void setOrderDateAndNextDay(OrderDetailsVO orderDetails) {
		GregorianCalendar c = opstService.getServerTime();
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		// if time selected already passed add a day
		if ((h > hour) || (h == hour && m > mins)) {
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, mins);
			c.add(Calendar.DAY_OF_YEAR, 1);
			orderDetails.setNextDay(true);
		} else {
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, mins);
		}
		orderDetails.setOriginalDate(c);
	}

	public OrderDetailsVO getOrderDetails() {
		OrderDetailsVO orderDetails = new OrderDetailsVO();

		// Needs a current order in the application; its id was set from server time when the form
		// was shown.
		orderDetails.setIdZamowienie(droidApplication.get_biezaceZlecenie()
				.getIdZlecenie());

		orderDetails.setComment(orderDetails_OrderCommentTxt.getText()
				.toString());
		orderDetails.set_Cechy(_kryteriaWyboruWozu
				.zestawSymboliKryteriowWybranych());

		orderDetails.setRoute(orderDetails_OrderRouteTxt.getText().toString());

		// Any value other than -1, including 0, counts as an immediate order.
		orderDetails.setAsap(asapArrivalTime != -1);

		setOrderDateAndNextDay(orderDetails);

		return orderDetails;
	}

	private void onExit() {
		DeviceUtils.manageVirtualKeybord(getContext(),
				orderDetails_OrderCommentTxt, DeviceUtils.KEYBORD_HIDE);
	}

	/**
	 * Animacja pojawienia się okna
	 */
	private void AnimacjaOtwierajaca(final View viewDoUkrycia) {

		// If already visible, there is no fade and the other view is hidden at once. Otherwise it
		// scrolls to the top and fades in over 200 ms, hiding the other view only when the fade
		// ends.
		if (getVisibility() == View.VISIBLE) {

			if (viewDoUkrycia != null)
				viewDoUkrycia.setVisibility(View.GONE);
		} else {
			this.scrollTo(0, 0);

			AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
			alpha.setDuration(200); // milisekundy
			setVisibility(View.VISIBLE);
			startAnimation(alpha);

			alpha.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (viewDoUkrycia != null)
						viewDoUkrycia.setVisibility(View.GONE);
					clearAnimation();
				}
			});
		}
	}

	/**
	 * Animacja znikania okna, widoczna jest wcześniejsza zawartość tła
	 */
	private void AnimacjaZamykajaca(View viewDoPokazania) {
		// The view beneath is shown first so it is visible through the fade-out. Nothing animates
		// when the form is not visible, and it becomes GONE only when the fade ends.
		if (viewDoPokazania != null)
			viewDoPokazania.setVisibility(View.VISIBLE);

		if (getVisibility() == View.VISIBLE) {
			AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
			alpha.setDuration(200);
			startAnimation(alpha);

			alpha.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Ustawia widoczność
	 * 
	 * @param visible
	 *            Widoczność
	 */
	public void setVisibility(int visible, View viewDoUkrycia) {
		// Overload taking a second view, separate from View.setVisibility(int). VISIBLE gives the
		// current order a new id from server milliseconds and requests an estimate before fading
		// in; any other value fades out.
		if (visible == View.VISIBLE) {
			// unikalny numer zlecenia z czasu serwera
			droidApplication.get_biezaceZlecenie().setIdZlecenie(
					opstService.getServerTime().getTimeInMillis());
			UstalCzasDojazdu();
			AnimacjaOtwierajaca(viewDoUkrycia);
		}
		else {
			AnimacjaZamykajaca(viewDoUkrycia);
		}
	}

	/***
	 * Blokuje zamówienie do czasu otrzymania czasu dojazdu i wysyła zapytanie
	 * o czas dojazdu dla wybranego adresu
	 */
	private void UstalCzasDojazdu() {

		// Locks the form until setArrivalTime runs. getOrderDetails is called here, so the
		// criteria must be initialised, and hour and mins still hold the previous estimate.
		orderDetails_Kryteria.setVisibility(View.INVISIBLE);
		orderDetails_AsapArrivalTimeLabel_maly_ekran
				.setVisibility(View.INVISIBLE);
		orderDetails_Oczekiwanie.setVisibility(View.VISIBLE);
		orderDetails_SubmitBtn.setEnabled(false);

		DroidAdressVO adress = droidApplication.getSelectedAdress();

		opstService.pobierzCzasDojazdu(adress, getOrderDetails());

	}

	public void inicjujKryteriaWyboruWozu() {
		// Built only once; the criteria panel is removed from the layout when there is no criteria
		// list.
		if (_kryteriaWyboruWozu == null) {
			_kryteriaWyboruWozu = new KryteriaWyboruWozu(droidApplication,
					droidApplication.get_parametrySieci().getCechy());
			orderDetails_Kryteria
					.setVisibility(_kryteriaWyboruWozu.is_listaKryteriow() ? View.VISIBLE
							: View.GONE);
		}
	}
}
