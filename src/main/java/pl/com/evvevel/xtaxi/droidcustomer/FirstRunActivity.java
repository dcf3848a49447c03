/*
 * Collects the customer's phone number and name on first launch and hands them on to the new-order
 * screen. afterViews fills in the phone field from the SIM line number where one is available, and
 * wires up the Enter key and touch handlers. submitBtn runs three checks in order and, for the
 * first one that fails, shows a dialog built by onCreateDialog. On success it stores the values in
 * the application's user parameters, starts NewOrderActivity_ and clears firstRun, so onResume
 * closes this screen if it is ever shown again.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.Bean;

import pl.com.evvevel.xtaxi.droidcustomer.dialog.DialogFactory;
import pl.com.evvevel.xtaxi.droidcustomer.dialog.DialogType;
import pl.com.evvevel.xtaxi.droidcustomer.dialog.impl.DialogFactoryImpl;
import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;
import pl.com.evvevel.xtaxi.droidcustomer.widget.ButtonKwadratowyPion;

public class FirstRunActivity extends Activity {
	ButtonKwadratowyPion submitBtn;
	EditText userPhoneTxt;
	EditText userLoginTxt;
	EditText userEmailTxt;
	/**
	 * Cleared only after a successful submit; onResume reads it to close the activity instead of
	 * showing the form again.
	 */
	private boolean firstRun=true;

	DroidApplication droidApplication;

	/**
	 * Inclusive lower bounds for the length checks: a 9-character phone passes, an 8-character one
	 * fails.
	 */
	private static int MIN_PHONE_LENGTH=9;
	private static int MIN_NAME_LENGTH=3;
	
	TelephonyManager telephonyManager;

	TextView informacjaTvWersja;

	TextView registerInProgressLabel;

	View userData_Window;

	@Bean(DialogFactoryImpl.class)
	DialogFactory dialogFactory;

	/**
	 * The checks stop at the first failure, so an empty phone field shows the incomplete-data
	 * dialog rather than the too-short one.
	 */
	public void submitBtn() {
		droidApplication.Play(Jingle.RodzajeJingli.beep);
		if (!validateNotEmpty()) {
			showDialog(DialogType.INCOMPLETE_USER_REGISTER_DATA.getType()); 
			return;
		}
		if (!validatePhoneLength()) {
			showDialog(DialogType.PHONE_NUMBER_TOO_SHORT.getType()); 
			return;
		}
		if (!validateNameLength()) {
			showDialog(DialogType.NAME_TOO_SHORT.getType()); 
			return;
		}
		// The button is never re-enabled here, because the activity finishes below once the values
		// are saved.
		submitBtn.setEnabled(false);
		registerInProgressLabel.setVisibility(View.VISIBLE);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		droidApplication.get_parametryUzytkownika().set_nr_telefonu_nazwa(userPhoneTxt.getText().toString(),userLoginTxt.getText().toString());
		DeviceUtils.manageVirtualKeybord(FirstRunActivity.this,userLoginTxt,DeviceUtils.KEYBORD_HIDE);
		// Must be cleared before startActivity: if this activity resumes later, onResume sees
		// false and finishes it.
		firstRun = false;
		Intent i = new Intent(FirstRunActivity.this, NewOrderActivity_.class);
		startActivity(i);
		finish();
	}		
	
	String USER_REGISTERING_MESSAGE;
	
	/**
	 * Both fields are checked, and any empty one makes the result false.
	 */
	private boolean validateNotEmpty() {
		boolean valid = true; 
		if (Utils.isEmpty(userLoginTxt.getText().toString())) { 
			valid = false;
		} 
		if (Utils.isEmpty(userPhoneTxt.getText().toString())) { 
			valid = false; 
		} 
		return valid; 
	}

	private boolean validatePhoneLength() {
		return (userPhoneTxt.getText().toString().length() >= MIN_PHONE_LENGTH);
	}
	
	private boolean validateNameLength() {
		return (userLoginTxt.getText().toString().length() >= MIN_NAME_LENGTH);
	}

	@Override
	protected Dialog onCreateDialog(int iDialogType) {	

		// Maps the int id given to showDialog back to its DialogType. Each validation type gets a
		// plain OK dialog; any other id is logged and yields null, so no dialog appears.
		DialogType dialogType =DialogType.valueOf(iDialogType);
		switch (dialogType) {
		case INCOMPLETE_USER_REGISTER_DATA:
			return dialogFactory.createOkDialog(dialogType,this);
			 
		case PHONE_NUMBER_TOO_SHORT:
			return dialogFactory.createOkDialog(dialogType,this);
		case NAME_TOO_SHORT:
			return dialogFactory.createOkDialog(dialogType,this);
		default:
			Log.e("", "Unknown dialog type: "+iDialogType); //$NON-NLS-1$
			return null;			
		}
	}
	
    @Override
    protected void onResume(){
           super.onResume();
           if(!firstRun) {
        	finish();   
           }
    }

	public void afterViews() {
		
	    // When this returns null or an empty string, the field stays blank and takes focus for
	    // manual entry.
	    String number = telephonyManager.getLine1Number();
	    if (number==null||number.length()==0) {
	    userPhoneTxt.requestFocus();
		} else {
	    userPhoneTxt.setText(number);
	    userPhoneTxt.setEnabled(true);
		}
	
		// Enter in either field submits the form; returning false leaves the key event unconsumed,
		// so the field still handles it.
		View.OnKeyListener klEnter=new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode==KeyEvent.KEYCODE_ENTER) {
						submitBtn();
					}
					return false;
			}
		};
		Utils.EditTextListeners(userPhoneTxt,klEnter);
		Utils.EditTextListeners(userLoginTxt,klEnter);
	
		// Touching the form background hides the keyboard; returning true consumes the touch.
		userData_Window.setOnTouchListener(new android.view.View.OnTouchListener() {
			  @Override
			  public boolean onTouch(android.view.View v, MotionEvent event) {
				  DeviceUtils.manageVirtualKeybord(FirstRunActivity.this,userLoginTxt,DeviceUtils.KEYBORD_HIDE);
			    return true;
			  }
			});
		// The update button and download label are not used on this screen and are hidden.
		Button _buttonNowaWersjaDoPobrania = (Button) findViewById(R.id.informacjaButtonNowaWersjaDoPobrania);
		_buttonNowaWersjaDoPobrania.setVisibility(android.view.View.GONE);
		TextView _tvPobieranieUaktualnienia = (TextView) findViewById(R.id.informacjaTvPobieranieUaktualnienia);
		_tvPobieranieUaktualnienia.setVisibility(android.view.View.GONE);		 
		// Shows the version string followed by the version number in parentheses.
		informacjaTvWersja.setText(droidApplication.getWersjaProgramuString(true)+" ("+droidApplication.getNrWersjiProgramu()+")");
	
	}
}
