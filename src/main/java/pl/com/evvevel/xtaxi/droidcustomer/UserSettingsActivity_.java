/*
 * Fills the two strings, the application and the dialog factory that UserSettingsActivity uses,
 * then shows the user data layout and binds its views. init_ runs before the superclass onCreate,
 * so superclass code sees these fields set from its first step. Every setContentView overload
 * leads to afterSetContentView_, which binds the views and wires two clicks. The submit button and
 * the new-version download button each call the superclass method of the same name. After that it
 * runs afterViews and then the dialog factory's binding step.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pl.com.evvevel.xtaxi.droidcustomer.dialog.impl.DialogFactoryImpl_;
import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;
import pl.com.evvevel.xtaxi.droidcustomer.widget.ButtonKwadratowyPion;

/**
 * Subclass of UserSettingsActivity that fills its resources and services, binds the views of the
 * user data layout and wires the clicks; the manifest names this class.
 */
public final class UserSettingsActivity_
    extends UserSettingsActivity
{

    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_settings_activity);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Both strings come from resources before super.onCreate runs, so they are ready whenever
        // the superclass uses them.
        CHANGES_SUCCESFULLY_SAVED = resources_.getString(R.string.CHANGES_SUCCESFULLY_SAVED);
        Pobierz_nowa_wersje = resources_.getString(R.string.Pobierz_nowa_wersje);
        droidApplication = ((DroidApplication) getApplication());
        dialogFactory = DialogFactoryImpl_.getInstance_(this);
    }

    private void afterSetContentView_() {
        userPhoneTxt = ((EditText) findViewById(R.id.userPhoneTxt));
        userLoginTxt = ((EditText) findViewById(R.id.userLoginTxt));
        submitBtn = ((ButtonKwadratowyPion) findViewById(R.id.submitBtn));
        informacjaTvPobieranieUaktualnienia = ((TextView) findViewById(R.id.informacjaTvPobieranieUaktualnienia));
        informacjaButtonNowaWersjaDoPobrania = ((Button) findViewById(R.id.informacjaButtonNowaWersjaDoPobrania));
        registerInProgressLabel = ((TextView) findViewById(R.id.registerInProgressLabel));
        userData_Window = findViewById(R.id.userData_Window);
        informacjaTvWersja = ((TextView) findViewById(R.id.informacjaTvWersja));
        naglowekRejestracji = ((TextView) findViewById(R.id.naglowekRejestracji));
        // A handler is set only when its view exists in the layout; a missing id leaves the field
        // null and the click unwired.
        View view = findViewById(R.id.submitBtn);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    UserSettingsActivity_.this.submitBtn();
                }

            }
            );
        }
        // The same local is reused for the second lookup; this button's click goes to
        // informacjaButtonNowaWersjaDoPobrania.
        view = findViewById(R.id.informacjaButtonNowaWersjaDoPobrania);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    UserSettingsActivity_.this.informacjaButtonNowaWersjaDoPobrania();
                }

            }
            );
        }
        // Runs after all nine fields and both clicks are set up; calling setContentView again
        // repeats the whole binding and afterViews.
        afterViews();
        ((DialogFactoryImpl_) dialogFactory).afterSetContentView_();
    }

    /**
     * Binding after every content change keeps the fields on the latest layout; an id the new
     * layout lacks leaves its field null.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

}
