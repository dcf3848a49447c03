/*
 * Shows a FrameLayout panel with the progress of the current order in two modes: an expanded Maxi
 * view and a compact Mini view, each with status text, countdown text and a progress indicator.
 * The owner seeds the countdown with setRemainingSeconds and calls secondElapsed once per second.
 * Each tick decrements the counter, rewrites both countdown texts, and at exactly zero notifies
 * OnTimeElapsedListener, switches to the overdue colour and disables the cancel button. Button
 * handlers play a beep, switch between the modes and forward to whichever optional listeners are
 * set. setVisibility(int, ObservableMapView) resets the panel and scales it in, or scales it out
 * and hides it when the animation ends. The view fields and droidApplication are used without null
 * checks, so they must be bound before any method runs.
 */
package pl.com.evvevel.xtaxi.droidcustomer.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication;
import pl.com.evvevel.xtaxi.droidcustomer.Jingle;
import pl.com.evvevel.xtaxi.droidcustomer.Utils;
import pl.com.evvevel.xtaxi.droidcustomer.mapview.ObservableMapView;
import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;
import pl.com.evvevel.xtaxi.droidcustomer.parametry.BiezaceZlecenie;

public class OrderProgressScreen extends FrameLayout  {
	
	TextView orderProgress_Maxi_Status_TextView;
	TextView orderProgress_Maxi_Adres_TextView;
	TextView orderProgress_Maxi_Czas_oczekiwania_TextView;
	TextView orderProgress_Mini_Status_TextView;
	
	ProgressBar orderProgress_Maxi_Oczekiwanie;
	ProgressBar orderProgress_Mini_Oczekiwanie;
	
	TextView orderProgress_Mini_Czas_oczekiwania_TextView;
	
	TextView orderProgress_mini_dystans;
	
	View orderProgress_mini_findMeBtn_ramka;
	ToggleButton orderProgress_mini_sledz_zmiany_polozenia;
		
	DroidApplication droidApplication;
	
	/**
	 * Positive means time left before the deadline. It keeps decrementing past zero, so negative
	 * values count the overdue time.
	 */
	private int remainingSeconds;
	private OnTimeElapsedListener onTimeElapsedListener;
	private OnAnulujListener onAnulujListener;
	private OnStanMaxiListener onStanMaxiListener;
	private OnStanMiniListener onStanMiniListener;
	private OnFindMeListener onFindMeListener;
		
	ObservableMapView _mapView;
	
	public interface OnTimeElapsedListener { 
        void onTimeElapsed();
    }
	
	public interface OnAnulujListener { 
        void onAnuluj();
    }
	
	public interface OnStanMaxiListener { 
        void onStanMaxi();
    }
	
	public interface OnStanMiniListener { 
        void onStanMini();
    }
	
	public interface OnFindMeListener { 
        void onFindMe();
    }

	public void setOnTimeElapsedListener(OnTimeElapsedListener listener) {
	    onTimeElapsedListener = listener;
	  }
	
	public void setOnAnulujListener(OnAnulujListener listener) {
	    onAnulujListener = listener;
	  }
	
	public void setOnStanMiniListener(OnStanMiniListener listener) {
	    onStanMiniListener = listener;
	  }
	
	public void setOnFindMeListener(OnFindMeListener listener) {
	    onFindMeListener = listener;
	}
	
	public void setOnStanMaxiListener(OnStanMaxiListener listener) {
	    onStanMaxiListener = listener;
	  }
	
	/**
	 * The zero branch fires only when the counter lands on exactly 0. Going from 1 to 0 notifies
	 * the listener once; the following ticks (-1, -2, …) do not.
	 */
	public void secondElapsed()    {
		remainingSeconds--;
		if (remainingSeconds == 0 ) {
			
			if(onTimeElapsedListener != null)
				onTimeElapsedListener.onTimeElapsed();
			
			// Runs after the listener, so the listener sees the old colour and a still-enabled
			// cancel button.
			setKolorCzasuOczekiwania(true);
			orderDetails_Anuluj_Button.setEnabled(false);
			
		}
		
		// Refreshed on every tick, including overdue ones, where the shown time grows again.
		setCzasOczekiwania();
        

    }
		
	private void setKolorCzasuOczekiwania(boolean poTerminie){
		if(poTerminie){
			orderProgress_Mini_Czas_oczekiwania_TextView.setTextColor(getResources().getColor(R.color.Czas_kolor_po));
			orderProgress_Maxi_Czas_oczekiwania_TextView.setTextColor(getResources().getColor(R.color.Czas_kolor_po));
			}
		else {
			orderProgress_Mini_Czas_oczekiwania_TextView.setTextColor(getResources().getColor(R.color.Czas_kolor_przed));
			orderProgress_Maxi_Czas_oczekiwania_TextView.setTextColor(getResources().getColor(R.color.Czas_kolor_przed));
			}
	}
	
	private void setCzasOczekiwania(){
		String czas = czasDoTerminuRealizacji();
		orderProgress_Mini_Czas_oczekiwania_TextView.setText(czas); 
		orderProgress_Maxi_Czas_oczekiwania_TextView.setText(czas);
	}
	
	/**
	 * The sign is dropped, and the colour alone marks overdue time. For example, -3725 gives hours
	 * 1 and minutes (3725-3600)/60 = 1, leaving 5 seconds, so it shows "1:01:05". 125 shows
	 * "2:05".
	 */
	private String czasDoTerminuRealizacji() {
        int seconds = Math.abs(remainingSeconds);
        int hours = seconds / 60 / 60;
        int minutes = (seconds - hours * 60 * 60) / 60;
        seconds = seconds - hours * 60 * 60 - minutes * 60;
        
        if (Math.abs(hours) > 0)
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format("%d:%02d", minutes, seconds);
    }
	
	public void setOrderStatus(String orderStatus){
		orderProgress_Mini_Status_TextView.setText(orderStatus);
		orderProgress_Maxi_Status_TextView.setText(orderStatus);
	}
	
	public void setAdress(String adress){
		orderProgress_Maxi_Adres_TextView.setText( adress );
	}
	
	Button orderDetails_Mapa_Button;
	Button orderDetails_Anuluj_Button;
	View orderProgress_Window;
	
	View orderProgress_Maxi;
	View orderProgress_Mini;
	
	View orderProgress_Maxi_Kryteria;
	TextView orderProgress_Maxi_Kryteria_TextView;
	
	View orderProgress_Maxi_Uwagi;
	TextView orderProgress_Maxi_Uwagi_TextView;
	
	/**
	 * Shows "adres, miasto" and hides the criteria and remarks sections when their text is empty
	 * according to Utils.isEmpty.
	 */
	public void setDaneZlecenia(BiezaceZlecenie bz){
		
		setAdress(bz.getAdres() + ", " + bz.getMiasto());
		
		String opisKryteriow = droidApplication.getOpisZestawuKryteriow(bz.getCechy());
		if(Utils.isEmpty(opisKryteriow)){
			orderProgress_Maxi_Kryteria.setVisibility(View.GONE);
		}else{
			orderProgress_Maxi_Kryteria_TextView.setText(opisKryteriow);
			orderProgress_Maxi_Kryteria.setVisibility(View.VISIBLE);
		}
		
		if(Utils.isEmpty(bz.getUwagi())){
			orderProgress_Maxi_Uwagi.setVisibility(View.GONE);
		}else{
			orderProgress_Maxi_Uwagi_TextView.setText(bz.getUwagi());
			orderProgress_Maxi_Uwagi.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 *  
	 * @param iRemainingSeconds pozostały czas do terminu realizacji zlecenia w sekundach
	 * @param ukryj ukrywa czas oczekiwania i pokazuje wskaźnik oczekiwania
	 */
	public void setRemainingSeconds(int iRemainingSeconds, Boolean ukryj) {
		
		// A positive value shows the countdown in the normal colour with cancel enabled. A value
		// of zero or less either clamps to 0 and hides the text (ukryj) or stays negative in the
		// overdue colour with cancel disabled. For example, (-30, false) shows "0:30" in the
		// overdue colour.
		remainingSeconds = iRemainingSeconds;

		if (remainingSeconds > 0) {
			remainingSeconds = iRemainingSeconds;
			setCzasOczekiwania();
			setKolorCzasuOczekiwania(false); 
			orderDetails_Anuluj_Button.setEnabled(true);
			
		} else {
			
			
			
			// ukryj is unboxed here, so it must not be null.
			if(ukryj){
				remainingSeconds = 0;
				// ukryj czas oczekiwania, pokaż wskaźnik oczekiwania
				setVisibility_orderProgress_Czas_oczekiwania(View.INVISIBLE);
			}else{
				setKolorCzasuOczekiwania(true);
				orderDetails_Anuluj_Button.setEnabled(false);
			}
		}
		
		// The text is refreshed on every path. The final visibility follows ukryj alone, so ukryj
		// true also hides a positive countdown behind the indicators.
		setCzasOczekiwania();
		
		if(ukryj){
			setVisibility_orderProgress_Czas_oczekiwania(View.INVISIBLE);
		}else{
			setVisibility_orderProgress_Czas_oczekiwania(View.VISIBLE);
		}
	}
	
	public int getRemainingSeconds() {
		return remainingSeconds;
	}
	
	/**
	 * 0 hides the distance and -1 shows "?". Values above 1000 are shown in km with one decimal in
	 * the default locale, so 1500 gives "1.5 km". Anything else is shown in metres, so 1000 gives
	 * "1000 m".
	 */
	public void setDystans(int iDystans){
		if(iDystans == 0){
			orderProgress_mini_dystans.setVisibility(View.INVISIBLE);
		}else{
			orderProgress_mini_dystans.setVisibility(View.VISIBLE);
			if(iDystans == -1){
				orderProgress_mini_dystans.setText("?");
			}else{
				orderProgress_mini_dystans.setText(	iDystans > 1000 ? String.format("%.1f km", iDystans/1000.0) : iDystans + " m");
			}
		}
	}
	
	public boolean isSledzMnieIWoz(){
		return orderProgress_mini_sledz_zmiany_polozenia.isChecked();
	}
	
    /**
     * VISIBLE shows both countdown texts and hides both indicators. Any other value shows the
     * indicators and applies that value to the texts.
     */
    private void setVisibility_orderProgress_Czas_oczekiwania(int iVisibility){
    	if(iVisibility == View.VISIBLE){
			orderProgress_Mini_Oczekiwanie.setVisibility(View.INVISIBLE);
			orderProgress_Maxi_Oczekiwanie.setVisibility(View.INVISIBLE);
		}
    	else{
			orderProgress_Mini_Oczekiwanie.setVisibility(View.VISIBLE);
			orderProgress_Maxi_Oczekiwanie.setVisibility(View.VISIBLE);
		}
    	
    	orderProgress_Mini_Czas_oczekiwania_TextView.setVisibility(iVisibility);
    	orderProgress_Maxi_Czas_oczekiwania_TextView.setVisibility(iVisibility);
    }

/*
 *   ################################
 *   #                              #
 *   # kontrolki i reagowanie na ich akcje#
 *   #                              #
 *   ################################
 *   
 *   */

    public OrderProgressScreen(Context context) {
        super(context);        
    }

	public OrderProgressScreen(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	void orderDetails_Anuluj_Button() {
		droidApplication.Play(Jingle.RodzajeJingli.beep);

		if(onAnulujListener != null)
			onAnulujListener.onAnuluj();
	}
	
	/**
	 * Switches to Mini mode, then notifies onStanMini before onFindMe.
	 */
	void orderDetails_Mapa_Button() {
		droidApplication.Play(Jingle.RodzajeJingli.beep);
		
		orderProgress_Maxi.setVisibility(GONE);
		orderProgress_Mini.setVisibility(VISIBLE);
		
		if (onStanMiniListener != null)			
			onStanMiniListener.onStanMini();
		
		if(onFindMeListener != null)
			onFindMeListener.onFindMe();
		
	}
	
	void orderProgress_mini_findMeBtn() {
		droidApplication.Play(Jingle.RodzajeJingli.beep);
		if(onFindMeListener != null)
			onFindMeListener.onFindMe();
	}
	
	/**
	 * Checked turns on follow mode: the map stops taking clicks and the find-me frame is hidden.
	 * Unchecked reverses both. _mapView must already have been set by setVisibility(int,
	 * ObservableMapView).
	 */
	public void orderProgress_mini_sledz_zmiany_polozenia() {
		droidApplication.Play(Jingle.RodzajeJingli.beep);

		if (orderProgress_mini_sledz_zmiany_polozenia.isChecked()) {
			_mapView.setClickable(false);
			orderProgress_mini_findMeBtn_ramka.setVisibility(View.INVISIBLE);
		} else {
			_mapView.setClickable(true);
			orderProgress_mini_findMeBtn_ramka.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Tapping the compact status expands back to Maxi mode and notifies onStanMaxi.
	 */
	void orderProgress_Mini_Status_Czas_oczekiwania() {
		droidApplication.Play(Jingle.RodzajeJingli.beep);	
		
		orderProgress_Maxi.setVisibility(VISIBLE);
		orderProgress_Mini.setVisibility(GONE);
		
		if (onStanMaxiListener != null)			
			onStanMaxiListener.onStanMaxi();
	}
	
	/**
	 * Resets the scroll and makes the panel visible through the base implementation before the
	 * animation starts.
	 */
	private void AnimacjaOtwierajaca(){
		this.scrollTo(0, 0);
		super.setVisibility(VISIBLE);
		
		// Scales the height from 0 to 1 around the top-centre over 500 ms, so the panel grows
		// downward from its top edge.
		ScaleAnimation slide = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        slide.setDuration(500);
        
        this.startAnimation(slide);
		
        slide.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				OrderProgressScreen.this.clearAnimation();
			}
		});
	}
	
	private void AnimacjaZamykajaca(){
		
		// Scales the height from 1 to 0 around the bottom edge. The view stays visible until
		// onAnimationEnd calls ukryj, which sets it GONE.
		ScaleAnimation slide = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        slide.setDuration(500);
        
        this.startAnimation(slide);
        
        slide.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ukryj();
			}
		});
	}

	private void ukryj(){
		super.setVisibility(GONE);
	}
	
	/**
	 * The colour is recomputed from the current counter, and the map view is kept for the
	 * follow-mode toggle. VISIBLE resets the address to "-", hides criteria and remarks until
	 * setDaneZlecenia fills them, selects Maxi mode, enables cancel and turns follow mode on. Any
	 * other value, including INVISIBLE, makes the map clickable and ends with the view GONE.
	 */
	public void setVisibility(int visibility, ObservableMapView iMapView) {
		
		setKolorCzasuOczekiwania(remainingSeconds < 0);
			
		this._mapView = iMapView;
			
		if (visibility == View.VISIBLE) {
			
			orderProgress_Maxi_Adres_TextView.setText("-");
			orderProgress_Maxi_Kryteria.setVisibility(View.GONE);
			orderProgress_Maxi_Uwagi.setVisibility(View.GONE);
			
			orderProgress_Maxi.setVisibility(VISIBLE);
			orderProgress_Mini.setVisibility(GONE);
	
			orderDetails_Anuluj_Button.setEnabled(true);
		
			orderProgress_mini_sledz_zmiany_polozenia.setChecked(true);
			_mapView.setClickable(false);
			orderProgress_mini_findMeBtn_ramka.setVisibility(View.INVISIBLE);
			
			AnimacjaOtwierajaca();
		} else {
				_mapView.setClickable(true);
				AnimacjaZamykajaca();
		}
	}
	
}
