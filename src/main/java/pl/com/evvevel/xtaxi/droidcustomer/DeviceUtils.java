/*
 * Shows or hides the soft keyboard for a given EditText; any value other than KEYBORD_HIDE is
 * treated as a request to show it.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DeviceUtils {

	public static final int KEYBORD_HIDE=0;
	public static final int KEYBORD_SHOW=1;
	
	public static void manageVirtualKeybord(Context context, EditText editText, int showOrHide) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
		if(showOrHide==KEYBORD_HIDE){
			imm.hideSoftInputFromWindow(editText.getWindowToken(),0); 
		}else{
			editText.requestFocus();
			// The visible soft-input mode can only be set through an Activity window, so with
			// another Context the field just takes focus.
			if (context instanceof Activity) {
				((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
		}
	}
	
}
