/*
 * Maps numeric order-status codes to enum constants and turns each constant into a localized
 * display string. valueOf(int) scans every constant for a matching code and falls back to UNKNOWN.
 * isKindOfRefused classifies a constant by its name. toFormattedString picks a string resource
 * through the given Context. VERIFYING can be shown either with its own text or with the accepted
 * text.
 */
package pl.com.evvevel.xtaxi.droidcustomer.enums;

import android.content.Context;
import android.util.Log;

import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;

public enum OrderStatus {
	UNKNOWN(-1),
	VERIFYING(0),
	CANCELED(1),
	ACCEPTED(2),
	PROCESSING(3),
	FINISHED(4),
	REFUSED_NO_CONNETION(10),
    REFUSED_NO_SERVICE(11),
    REFUSED_WRONG_PARAMETERS(12),
    REFUSED_ORDER_ALREADY_EXISTS(22),
    REFUSED_SYSTEM(20),
    REFUSED_DYSPOZYTOR(21),
    REFUSED_NO_ORDER_EXIST(23);
	
	/**
	 * Numeric code; codes are not contiguous and not in declaration order, e.g. 22 is declared
	 * before 20.
	 */
	private int value;
	
	private OrderStatus(int value) {
        this.value = value;
    }
	
	/**
	 * Zwraca status o podanej wartości liczbowej, a gdy takiego nie ma - UNKNOWN.
	 */
	public static OrderStatus valueOf(int value) {

		// Linear search over values(), so any code not listed, e.g. 5 or 99, falls through to
		// UNKNOWN; -1 itself matches UNKNOWN directly.
		for(OrderStatus x : OrderStatus.values()) {
			if(x.getValue()==value) {
				return x;
			}
	    }

		return UNKNOWN;
	}

	public int getValue() {
		return value;
	}

	public boolean isKindOfRefused() {
		// Depends on the constant name, so REFUSED_SYSTEM gives true and CANCELED false; renaming
		// a constant changes the result.
		return this.toString().startsWith("REFUSED");
	}

    public String toFormattedString(Context context, boolean prezentacja_statusu_Weryfikacja) {
        String orderStatusFormatted;
        switch (this) {
            case UNKNOWN:
                orderStatusFormatted = context.getString(R.string.ORDER_STATUS_UNKNOWN);
                break;
            case VERIFYING:
                // When the flag is false, VERIFYING gets the same text as ACCEPTED, so the user
                // does not see a separate verification step.
                if(prezentacja_statusu_Weryfikacja) orderStatusFormatted = context.getString(R.string.ORDER_STATUS_VERIFYING);
                else orderStatusFormatted = context.getString(R.string.ORDER_STATUS_ACCTEPTED);
                break;
            case CANCELED:
                orderStatusFormatted = context.getString(R.string.ORDER_STATUS_CANCELLED);
                break;
            case ACCEPTED:
                orderStatusFormatted = context.getString(R.string.ORDER_STATUS_ACCTEPTED);
                break;
            case PROCESSING:
                orderStatusFormatted = context.getString(R.string.ORDER_STATUS_PROCESSING);
                break;
            case FINISHED:
                orderStatusFormatted = context.getString(R.string.ORDER_STATUS_FINISHED);
                break;
            case REFUSED_WRONG_PARAMETERS:
            case REFUSED_SYSTEM:
            case REFUSED_DYSPOZYTOR:
            case REFUSED_NO_ORDER_EXIST:
                orderStatusFormatted = context.getString(R.string.ORDER_STATUS_REFUSED);
                break;
            // Reached by REFUSED_NO_CONNETION, REFUSED_NO_SERVICE and
            // REFUSED_ORDER_ALREADY_EXISTS, which have no case above; these log a warning and
            // yield an empty string.
            default:
                Log.w(getClass().getSimpleName(), "Unknown orderStatus: "+this);
                orderStatusFormatted="";
                break;
        }
        return orderStatusFormatted;
    }

}
