/*
 * Button that is always as wide as it is tall: the normal measuring sets the height, and the width
 * is then forced to match it.
 */
package pl.com.evvevel.xtaxi.droidcustomer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Square button sized by its height: the width follows the measured height.
 */
public class ButtonKwadratowyPion extends Button {

	public ButtonKwadratowyPion(Context context) {
		super(context);
	}

	public ButtonKwadratowyPion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonKwadratowyPion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super must measure first so the height is known; for example, a button measured at 120
		// wide and 48 tall becomes 48 by 48, whatever width the parent allowed.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
	}
}
