/*
 * Screen where the user edits their phone number and name, stored in the application's user
 * parameters, and sees the update state. afterViews fills the fields from stored values, wires
 * Enter to submitBtn and picks which update widgets to show. submitBtn validates in a fixed order,
 * shows the matching dialog built by onCreateDialog on the first failure, and otherwise saves and
 * finishes. The Back key also goes through submitBtn, so leaving the screen applies the same
 * checks.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.Bean;

import pl.com.evvevel.xtaxi.droidcustomer.dialog.DialogFactory;
import pl.com.evvevel.xtaxi.droidcustomer.dialog.DialogType;
import pl.com.evvevel.xtaxi.droidcustomer.dialog.impl.DialogFactoryImpl;
import pl.com.evvevel.xtaxi.droidcustomer.widget.ButtonKwadratowyPion;

public class UserSettingsActivity extends Activity {

	/**
	 * Compared with the raw text length, spaces included: "12345678" fails, "123456789" passes.
	 */
	private static int MIN_PHONE_LENGTH = 9;
	private static int MIN_NAME_LENGTH = 3;

	@Bean(DialogFactoryImpl.class)
	DialogFactory dialogFactory;

	DroidApplication droidApplication;

	EditText userPhoneTxt;
	EditText userLoginTxt;
	EditText userEmailTxt; 
	ButtonKwadratowyPion	submitBtn;
	TextView informacjaTvPobieranieUaktualnienia;
	Button informacjaButtonNowaWersjaDoPobrania;
	TextView registerInProgressLabel;
	View userData_Window;
	TextView informacjaTvWersja;
	TextView naglowekRejestracji;
	String CHANGES_SUCCESFULLY_SAVED;
	
	String Pobierz_nowa_wersje;
	
    /**
     * Starts the download through the application and swaps the button for the progress label at
     * once, without waiting for the result.
     */
    public void informacjaButtonNowaWersjaDoPobrania()
    {
    	droidApplication.Aktualizacja();
			informacjaButtonNowaWersjaDoPobrania.setVisibility(View.GONE);
			informacjaTvPobieranieUaktualnienia.setVisibility(View.VISIBLE);
    }
	
	public void submitBtn() {
		droidApplication.Play(Jingle.RodzajeJingli.beep);
		// Checks stop at the first failure, so only one dialog appears; a valid phone with name
		// "Al" gives NAME_TOO_SHORT.
		if (!validateNotEmpty()) {
			showDialog(DialogType.INCOMPLETE_USER_REGISTER_DATA.getType());
		} else if (!validatePhoneLength()) {
			showDialog(DialogType.PHONE_NUMBER_TOO_SHORT.getType());
		} else if (!validateNameLength()) {
			showDialog(DialogType.NAME_TOO_SHORT.getType());
		} else {
			DeviceUtils.manageVirtualKeybord(this, userLoginTxt, DeviceUtils.KEYBORD_HIDE);
			
			// The toast appears only when the setter returns true; finish runs either way.
			if(droidApplication.get_parametryUzytkownika().set_nr_telefonu_nazwa(userPhoneTxt.getText().toString(),userLoginTxt.getText().toString()))
			{
				Toast.makeText(this, CHANGES_SUCCESFULLY_SAVED, Toast.LENGTH_LONG).show();
			}

			finish();
		}
	}

	private boolean validateNotEmpty() {
		// Whitespace-only text counts as empty here, but the length checks below do count spaces.
		return !(Utils.isEmpty(userLoginTxt.getText().toString())
				|| Utils.isEmpty(userPhoneTxt.getText().toString()));
	}

	private boolean validatePhoneLength() {
		return userPhoneTxt.getText().toString().length() >= MIN_PHONE_LENGTH;
	}

	private boolean validateNameLength() {
		return userLoginTxt.getText().toString().length() >= MIN_NAME_LENGTH;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only the three validation types get a dialog; any other id is logged and null is
		// returned.
		DialogType dialogType = DialogType.valueOf(id);
		switch (dialogType) {
		case INCOMPLETE_USER_REGISTER_DATA:
		case PHONE_NUMBER_TOO_SHORT:
		case NAME_TOO_SHORT:
			dialog = dialogFactory.createOkDialog(dialogType, this);
			break;
		default:
			Log.e("", "Unknown dialog type: " + id);
			break;
		}
		return dialog;
	}

	public void afterViews() {

		View.OnKeyListener klEnter = new View.OnKeyListener()
		{
		    public boolean onKey(View v, int keyCode, KeyEvent event)
		    {
		    	// The Utils wrapper passes Enter only on key-up and also calls this on text
		    	// changes with another key code, which is ignored here.
		    	if (keyCode == KeyEvent.KEYCODE_ENTER) 
		    	{
		    		submitBtn();
		    	}
				return false;
		    }
		    
		};
		
		Utils.EditTextListeners(userPhoneTxt,klEnter);
		Utils.EditTextListeners(userLoginTxt, klEnter);

		
		userPhoneTxt.setText(droidApplication.get_parametryUzytkownika().get_nr_telefonu());
		userLoginTxt.setText(droidApplication.get_parametryUzytkownika().getNazwa());

		userPhoneTxt.setEnabled(true);
		
		// Touching the screen area hides the keyboard and consumes the touch.
		userData_Window.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				DeviceUtils.manageVirtualKeybord(UserSettingsActivity.this, userLoginTxt, DeviceUtils.KEYBORD_HIDE);
				
				return true;
			}
		});

		submitBtn.setEnabled(true);
		registerInProgressLabel.setVisibility(View.GONE);

		
		// A running download shows the progress label; otherwise the button appears only for a
		// positive version, which is formatted into its text.
		if(droidApplication.is_Pobieranie_Uaktualnienia())
		{
			informacjaButtonNowaWersjaDoPobrania.setVisibility(View.GONE);
			informacjaTvPobieranieUaktualnienia.setVisibility(View.VISIBLE);
		}
		else
		{
			informacjaTvPobieranieUaktualnienia.setVisibility(View.GONE);
			if(droidApplication.get_VerDoPobrania()>0)
			{
				informacjaButtonNowaWersjaDoPobrania.setText(String.format(Pobierz_nowa_wersje, droidApplication.get_VerDoPobrania()));
				informacjaButtonNowaWersjaDoPobrania.setVisibility(View.VISIBLE);
			}
			else
			{
				informacjaButtonNowaWersjaDoPobrania.setVisibility(View.GONE);	
			}
		}

		naglowekRejestracji.setVisibility(View.GONE);
		informacjaTvWersja.setText(droidApplication.getWersjaProgramuString(true)+" ("+droidApplication.getNrWersjiProgramu()+")");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean wasConsumed;
		
		switch (keyCode) {
		// Volume keys go to the application's volume control; unlisted keys return false.
		case KeyEvent.KEYCODE_VOLUME_UP:
			droidApplication.volumeUp();
			wasConsumed = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			droidApplication.volumeDown();
			wasConsumed = true;
			break;

		// Back does not close the screen directly: invalid input shows a dialog and keeps it open.
		case KeyEvent.KEYCODE_BACK:
			submitBtn();
			wasConsumed = true;
			break;
			
		default:
			wasConsumed = false;
			break;
		}
		return wasConsumed;
	}

}
