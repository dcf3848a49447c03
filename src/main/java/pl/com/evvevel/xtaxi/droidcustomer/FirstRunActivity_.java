/*
 * Fills the resources and services that FirstRunActivity relies on, then shows the registration
 * layout and binds its views. onCreate runs init_ before the superclass onCreate, so the message
 * string, application, dialog factory and telephony manager are already set when the superclass
 * code runs. Each setContentView overload hands off to afterSetContentView_, which binds the views
 * and wires the submit click. Only after that does it call afterViews and then the dialog
 * factory's own binding step.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import pl.com.evvevel.xtaxi.droidcustomer.dialog.impl.DialogFactoryImpl_;
import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;
import pl.com.evvevel.xtaxi.droidcustomer.widget.ButtonKwadratowyPion;

/**
 * Subclass of FirstRunActivity that fills its resources and services, binds the views of the
 * registration layout and wires the submit click; the manifest names this class.
 */
public final class FirstRunActivity_
    extends FirstRunActivity
{

    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The layout is the same one UserSettingsActivity_ shows, and setting it starts the view
        // binding through the overridden setContentView.
        setContentView(R.layout.user_settings_activity);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        USER_REGISTERING_MESSAGE = resources_.getString(R.string.USER_REGISTERING_MESSAGE);
        droidApplication = ((DroidApplication) getApplication());
        dialogFactory = DialogFactoryImpl_.getInstance_(this);
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
    }

    private void afterSetContentView_() {
        submitBtn = ((ButtonKwadratowyPion) findViewById(R.id.submitBtn));
        userPhoneTxt = ((EditText) findViewById(R.id.userPhoneTxt));
        userLoginTxt = ((EditText) findViewById(R.id.userLoginTxt));
        informacjaTvWersja = ((TextView) findViewById(R.id.informacjaTvWersja));
        registerInProgressLabel = ((TextView) findViewById(R.id.registerInProgressLabel));
        userData_Window = findViewById(R.id.userData_Window);
        View view = findViewById(R.id.submitBtn);
        // A layout without submitBtn gets no click handler instead of a NullPointerException, and
        // the submitBtn field is then null as well.
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    FirstRunActivity_.this.submitBtn();
                }

            }
            );
        }
        // afterViews runs only once every field is bound, so superclass code can use the views;
        // each later setContentView call binds again and runs afterViews again.
        afterViews();
        ((DialogFactoryImpl_) dialogFactory).afterSetContentView_();
    }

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
