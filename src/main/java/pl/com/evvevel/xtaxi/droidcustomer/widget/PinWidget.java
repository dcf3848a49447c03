package pl.com.evvevel.xtaxi.droidcustomer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication;

/**
 * Map-pin view whose child text can show an arrival time or whose child indicator can show that a
 * time is being awaited. Each of the three show methods makes the whole widget visible and sets
 * the two children so that at most one of them shows, while ukryj hides the whole widget.
 */
public class PinWidget extends RelativeLayout {

	/**
	 * Package-private and not assigned in this class; the show methods throw NullPointerException
	 * until these views are bound.
	 */
	TextView pin_TextView;

	View pin_Oczekiwanie;

	ImageView pin_ImageView;

	DroidApplication droidApplication;

	public PinWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinWidget(Context context) {
		super(context);
	}

	public PinWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * For example, pokazCzasDojazdu("5 min") shows "5 min" and hides the waiting indicator.
	 */
	public void pokazCzasDojazdu(String czasDojazduMin) {

		setVisibility(View.VISIBLE);

		pin_Oczekiwanie.setVisibility(View.GONE);

		pin_TextView.setText(czasDojazduMin);

		pin_TextView.setVisibility(View.VISIBLE);

	}

	public void ukryjCzasDojazdu() {

		setVisibility(View.VISIBLE);

		pin_TextView.setVisibility(View.GONE);

		pin_Oczekiwanie.setVisibility(View.GONE);
	}

	public void pokazOczekiwanieNaCzasDojazdu() {

		setVisibility(View.VISIBLE);

		pin_TextView.setVisibility(View.GONE);

		pin_Oczekiwanie.setVisibility(View.VISIBLE);

	}

	public void ukryj() {
		setVisibility(View.GONE);
	}
}
