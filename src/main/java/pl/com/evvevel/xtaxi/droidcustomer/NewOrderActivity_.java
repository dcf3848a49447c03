/*
 * Wires up NewOrderActivity: onCreate first fills its string and integer resource fields and its
 * dialog, service and geocoder helpers and runs afterInject. It then calls the superclass onCreate
 * and loads the new_order_activity layout. Every setContentView variant then looks up the views,
 * attaches the four button listeners, runs afterViews and lets each helper finish its own view
 * setup. Most overridden methods do not run their superclass body at once but post it to handler_,
 * so callers on any thread reach the UI thread; doOrderTaxi instead runs its body on
 * BackgroundExecutor. IntentBuilder_ builds and fires the Intent that opens this activity.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;

import pl.com.evvevel.xtaxi.droidcustomer.dialog.DialogType;
import pl.com.evvevel.xtaxi.droidcustomer.dialog.impl.DialogFactoryImpl_;
import pl.com.evvevel.xtaxi.droidcustomer.dto.DroidAdressVO;
import pl.com.evvevel.xtaxi.droidcustomer.dto.OrderResultVO;
import pl.com.evvevel.xtaxi.droidcustomer.geocoder.impl.DroidGeocoder_;
import pl.com.evvevel.xtaxi.droidcustomer.mapview.ObservableMapView;
import pl.com.evvevel.xtaxi.droidcustomer.screen.OrderDetailsScreen;
import pl.com.evvevel.xtaxi.droidcustomer.screen.OrderProgressScreen;
import pl.com.evvevel.xtaxi.droidcustomer.screen.SelectAdressScreen;
import pl.com.evvevel.xtaxi.droidcustomer.service.impl.OpstServiceImpl_;
import pl.com.evvevel.xtaxi.droidcustomer.widget.PinWidget;

public final class NewOrderActivity_
    extends NewOrderActivity
{

    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the activity, which for an activity is the main thread; every runnable posted below runs
     * there, one at a time in post order.
     */
    private Handler handler_ = new Handler();

    /**
     * init_ runs before super.onCreate, so the resource strings, the helpers and afterInject are
     * all in place when the superclass onCreate executes; the layout is set last, and that is what
     * triggers the view lookup.
     */
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.layout.new_order_activity);
    }

    /**
     * Reads every text and number from resources; getString and getInteger throw if an id is
     * missing from the resources. afterInject is called only after every field here is assigned,
     * so it can rely on them.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        APP_ERROR = resources_.getString(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.string.APP_ERROR);
        DEFAULT_STREET_NUMBER = resources_.getString(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.string.DEFAULT_STREET_NUMBER);
        NO_CORPORATION_AVAILABLE_MESSAGE = resources_.getString(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.string.NO_CORPORATION_AVAILABLE_MESSAGE);
        PROGRESS_DIALOG_MESSAGE = resources_.getString(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.string.PROGRESS_DIALOG_MESSAGE);
        DEFAULT_STREET_NAME = resources_.getString(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.string.DEFAULT_STREET_NAME);
        NO_NETWORK_MESSAGE = resources_.getString(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.string.NO_NETWORK_MESSAGE);
        OPST_UNAVAILABLE_WARNING = resources_.getString(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.string.OPST_UNAVAILABLE_WARNING);
        Etykieta_korporacji = resources_.getString(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.string.Etykieta_korporacji);
        Nazwa_korporacji = resources_.getString(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.string.Nazwa_korporacji);
        UNKNOWN_ADRESS = resources_.getString(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.string.UNKNOWN_ADRESS);
        LOCATION_PROVIDER_UNAVAILABLE = resources_.getString(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.string.LOCATION_PROVIDER_UNAVAILABLE);
        DEFAULT_CITY = resources_.getString(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.string.DEFAULT_CITY);
        BEZWARUNKOWE_ZAMKNIECIE_PROGRAMU = resources_.getString(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.string.BEZWARUNKOWE_ZAMKNIECIE_PROGRAMU);
        DEFAULT_GPSN = resources_.getInteger(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.integer.DEFAULT_GPSN);
        DEFAULT_GPSE = resources_.getInteger(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.integer.DEFAULT_GPSE);
        DEFAULT_ZOOM = resources_.getInteger(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.integer.DEFAULT_ZOOM);
        // The cast fails with ClassCastException unless the manifest names DroidApplication, or a
        // subclass of it, as the application class.
        droidApplication = ((DroidApplication) getApplication());
        dialogFactory = DialogFactoryImpl_.getInstance_(this);
        opstService = OpstServiceImpl_.getInstance_(this);
        geocoder = DroidGeocoder_.getInstance_(this);
        afterInject();
    }

    /**
     * Runs after each setContentView call, so calling setContentView again looks up the views
     * anew, attaches fresh listeners and runs afterViews and the helper hooks a second time.
     */
    private void afterSetContentView_() {
        // Fields are filled by id; an id absent from the current layout leaves its field null, and
        // a widget of the wrong type raises ClassCastException here.
        mapView = ((ObservableMapView) findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.mapView));
        settingsBtn = ((ImageButton) findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.settingsBtn));
        orderDetailsScreen = ((OrderDetailsScreen) findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.orderDetailsScreen));
        logoOfflinePanel = findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.logoOfflinePanel);
        makeCallBtn = ((ImageButton) findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.makeCallBtn));
        nextStepBtn = ((Button) findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.nextStepBtn));
        pinWidget = ((PinWidget) findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.pinWidget));
        orderProgressScreen = ((OrderProgressScreen) findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.orderProgressScreen));
        selectAdressScreen = ((SelectAdressScreen) findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.selectAdressScreen));
        findMeBtn_ramka = findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.findMeBtn_ramka);
        ramkaInformacji_FrameLayout = ((FrameLayout) findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.ramkaInformacji_FrameLayout));
        informacja_TextView = ((TextView) findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.informacja_TextView));
        buttonPanel = findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.buttonPanel);
        logoOnlinePanel = findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.logoOnlinePanel);
        // Listeners are attached to a fresh lookup guarded by a null check, so a layout without
        // the button simply gets no handler; each click forwards to the superclass method of the
        // same name.
        View view = findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.makeCallBtn);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    NewOrderActivity_.this.makeCallBtn();
                }

            }
            );
        }
        // findMeBtn has no field of its own; the view is looked up only to route its clicks to
        // findMeBtn().
        view = findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.findMeBtn);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    NewOrderActivity_.this.findMeBtn();
                }

            }
            );
        }
        view = findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.nextStepBtn);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    NewOrderActivity_.this.nextStepBtn();
                }

            }
            );
        }
        view = findViewById(pl.com.evvevel.xtaxi.droidcustomer.mptw.R.id.settingsBtn);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    NewOrderActivity_.this.settingsBtn();
                }

            }
            );
        }
        // afterViews sees every view field and listener already set; the helpers are notified
        // after it, and the casts require that dialogFactory, opstService and geocoder still hold
        // the instances assigned in init_.
        afterViews();
        ((DialogFactoryImpl_) dialogFactory).afterSetContentView_();
        ((OpstServiceImpl_) opstService).afterSetContentView_();
        ((DroidGeocoder_) geocoder).afterSetContentView_();
    }

    /**
     * Each of the three overloads ends in afterSetContentView_, so every way of setting the
     * content view completes the wiring.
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

    /**
     * Below API level 5 the platform does not route the back key to onBackPressed, so a first,
     * non-repeated back press is turned into that call here; the event is still passed on to
     * super.onKeyDown afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SdkVersionHelper.getSdkInt()< 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Example: NewOrderActivity_.intent(context).flags(f).start() opens this activity, while get()
     * returns the Intent for callers that start it themselves.
     */
    public static NewOrderActivity_.IntentBuilder_ intent(Context context) {
        return new NewOrderActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_ {

        private Context context_;
        /**
         * One Intent per builder, aimed at this subclass rather than NewOrderActivity so that the
         * wiring above takes effect.
         */
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            super();
            context_ = context;
            intent_ = new Intent(context, NewOrderActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces every flag already on the Intent, so calling flags twice keeps only
         * the second value.
         */
        public NewOrderActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

    }

    /**
     * From here on each override posts the superclass method to handler_ and returns at once, even
     * when called on the main thread, so the effect happens on a later loop pass; callers cannot
     * rely on it having run when the call returns.
     */
    @Override
    public void powrotToOrderDetailsState() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.powrotToOrderDetailsState();
                } catch (RuntimeException e) {
                    // A RuntimeException inside the posted body is logged under the tag
                    // NewOrderActivity_ and dropped, so it neither crashes the UI thread nor
                    // reaches the caller; Errors are not caught.
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * The flag is captured as a final copy, so the value at call time is used even if state
     * changes before the runnable runs.
     */
    @Override
    public void setOnlineMode(final boolean isOnline) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.setOnlineMode(isOnline);
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Posts run in call order, so setOnlineMode(true) followed by moveToSelectAdressState(false)
     * from a background thread applies the mode before the state change.
     */
    @Override
    public void moveToSelectAdressState(final boolean obslugaStatusuBiezacegoZlecenia) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.moveToSelectAdressState(obslugaStatusuBiezacegoZlecenia);
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void UstawAdresSrodkaMapy() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.UstawAdresSrodkaMapy();
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void ustawSelectAdressGPSState() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.ustawSelectAdressGPSState();
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void UstawLicznikTerminuRealizacjiZlecenia() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.UstawLicznikTerminuRealizacjiZlecenia();
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * czas is a primitive copied into the runnable; each call queues its own run, so three quick
     * calls produce three runs in call order.
     */
    @Override
    public void pokazCzasDojazdu(final int czas) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.pokazCzasDojazdu(czas);
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void moveToOrderTrackingState() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.moveToOrderTrackingState();
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Only the reference to adress is captured, not a copy, so changes made to that DroidAdressVO
     * before the runnable runs are what the superclass method sees.
     */
    @Override
    public void setSelectedAdress(final DroidAdressVO adress) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.setSelectedAdress(adress);
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void OdebranoOdmowaCzasuDojazdu(final int przyczyna) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.OdebranoOdmowaCzasuDojazdu(przyczyna);
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void PokazDymek(final String t, final int l) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.PokazDymek(t, l);
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void NieudanaWysylkaZlecenia() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.NieudanaWysylkaZlecenia();
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void moveToOrderDetailsState() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.moveToOrderDetailsState();
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void wyczyscMape() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.wyczyscMape();
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void ustawUczekiwanieNaCzasDojazdu() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.ustawUczekiwanieNaCzasDojazdu();
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void ustawSelectAdressManualState() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.ustawSelectAdressManualState();
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Both coordinates are captured as primitive doubles at call time, so the posted run uses
     * exactly the position passed, not any later map position.
     */
    @Override
    public void odswiezCzasDojazdu(final double latitude, final double longitude) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.odswiezCzasDojazdu(latitude, longitude);
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * The GeoPoint reference is passed through unchanged; rapid map moves queue one run per call,
     * in the order received.
     */
    @Override
    public void onZmianaPolozeniaMapy(final GeoPoint newCenter) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.onZmianaPolozeniaMapy(newCenter);
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * showProgressDialog(true) and a later showProgressDialog(false) run in that order on the UI
     * thread, so a hide posted after a show is never overtaken by it.
     */
    @Override
    public void showProgressDialog(final boolean show) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.showProgressDialog(show);
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void doFindMeOrderProgress() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.doFindMeOrderProgress();
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void sledzWozIPasazeraOrderProgress() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.sledzWozIPasazeraOrderProgress();
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * This method posts too, so a call made on the main thread still defers showing the dialog to
     * a later pass of the message loop.
     */
    @Override
    public void showDialogInMainThread(final DialogType dialogType) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.showDialogInMainThread(dialogType);
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * stan arrives by reference and is handed to the superclass on the UI thread unchanged; a null
     * stan is passed through as is.
     */
    @Override
    public void OdebranoStanZamowienia(final OrderResultVO stan) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.OdebranoStanZamowienia(stan);
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void usunWozMapa() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.usunWozMapa();
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * This override runs on a worker thread: BackgroundExecutor executes the superclass body
     * there, so it can block without freezing the screen, and the posted overrides above give such
     * code a way to reach the UI thread. Its RuntimeExceptions are likewise logged and dropped.
     */
    @Override
    public void doOrderTaxi() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    NewOrderActivity_.super.doOrderTaxi();
                } catch (RuntimeException e) {
                    Log.e("NewOrderActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
