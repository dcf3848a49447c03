/*
 * Lets OrderProgressScreen be used from code or from XML by inflating order_progress_screen into
 * itself as child views. It then binds the status, address, waiting-time, distance and panel views
 * to the superclass fields and wires five clicks to superclass methods. When the screen comes from
 * XML, the framework's call to onFinishInflate does this work. When it is made in code, build
 * makes that same call. A flag keeps the inflation to one pass, and the application is taken from
 * the context when that context is an Activity.
 */
package pl.com.evvevel.xtaxi.droidcustomer.screen;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication;
import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;

/**
 * Subclass of OrderProgressScreen that inflates order_progress_screen into itself, binds its
 * views and wires its clicks.
 */
public final class OrderProgressScreen_
    extends OrderProgressScreen
{

    /**
     * Set on the first onFinishInflate, so later calls do not inflate the layout again and add a
     * duplicate set of children.
     */
    private boolean mAlreadyInflated_ = false;
    private Context context_;

    public OrderProgressScreen_(Context context) {
        super(context);
        init_();
    }

    public OrderProgressScreen_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * droidApplication is set only when the context is an Activity; with any other context this
     * leaves the field as the superclass left it.
     */
    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
            droidApplication = ((DroidApplication) activity.getApplication());
        }
    }

    /**
     * Must run after the layout is inflated into this view, since before that findViewById finds
     * none of these ids and every field would be null.
     */
    private void afterSetContentView_() {
        orderProgress_Maxi_Status_TextView = ((TextView) findViewById(R.id.orderProgress_Maxi_Status_TextView));
        orderProgress_Maxi_Adres_TextView = ((TextView) findViewById(R.id.orderProgress_Maxi_Adres_TextView));
        orderProgress_Maxi_Czas_oczekiwania_TextView = ((TextView) findViewById(R.id.orderProgress_Maxi_Czas_oczekiwania_TextView));
        orderProgress_Mini_Status_TextView = ((TextView) findViewById(R.id.orderProgress_Mini_Status_TextView));
        orderProgress_Maxi_Oczekiwanie = ((ProgressBar) findViewById(R.id.orderProgress_Maxi_Oczekiwanie));
        orderProgress_Mini_Oczekiwanie = ((ProgressBar) findViewById(R.id.orderProgress_Mini_Oczekiwanie));
        orderProgress_Mini_Czas_oczekiwania_TextView = ((TextView) findViewById(R.id.orderProgress_Mini_Czas_oczekiwania_TextView));
        orderProgress_mini_dystans = ((TextView) findViewById(R.id.orderProgress_mini_dystans));
        // Only the frame around the find-me button is kept as a field; the button itself is looked
        // up below just to wire its click.
        orderProgress_mini_findMeBtn_ramka = findViewById(R.id.orderProgress_mini_findMeBtn_ramka);
        orderProgress_mini_sledz_zmiany_polozenia = ((ToggleButton) findViewById(R.id.orderProgress_mini_sledz_zmiany_polozenia));
        orderDetails_Mapa_Button = ((Button) findViewById(R.id.orderDetails_Mapa_Button));
        orderDetails_Anuluj_Button = ((Button) findViewById(R.id.orderDetails_Anuluj_Button));
        orderProgress_Maxi = findViewById(R.id.orderProgress_Maxi);
        orderProgress_Mini = findViewById(R.id.orderProgress_Mini);
        orderProgress_Maxi_Kryteria = findViewById(R.id.orderProgress_Maxi_Kryteria);
        orderProgress_Maxi_Kryteria_TextView = ((TextView) findViewById(R.id.orderProgress_Maxi_Kryteria_TextView));
        orderProgress_Maxi_Uwagi = findViewById(R.id.orderProgress_Maxi_Uwagi);
        orderProgress_Maxi_Uwagi_TextView = ((TextView) findViewById(R.id.orderProgress_Maxi_Uwagi_TextView));
        {
            // Each handler is set only when its view exists, and each calls the superclass method
            // that has the same name as the id.
            View view = findViewById(R.id.orderDetails_Anuluj_Button);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        orderDetails_Anuluj_Button();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.orderDetails_Mapa_Button);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        orderDetails_Mapa_Button();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.orderProgress_mini_findMeBtn);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        orderProgress_mini_findMeBtn();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.orderProgress_mini_sledz_zmiany_polozenia);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        orderProgress_mini_sledz_zmiany_polozenia();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.orderProgress_Mini_Status_Czas_oczekiwania);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        orderProgress_Mini_Status_Czas_oczekiwania();
                    }

                }
                );
            }
        }
    }

    /**
     * The layout goes in as this view's own children and the fields are bound before
     * super.onFinishInflate, so superclass code running there already sees the views.
     */
    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            // Passing this as the root attaches the inflated views directly as children of this
            // screen.
            inflate(getContext(), R.layout.order_progress_screen, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    /**
     * A screen made in code is never inflated from XML, so build makes the onFinishInflate call
     * itself; the returned screen already has its children, fields and clicks.
     */
    public static OrderProgressScreen build(Context context) {
        OrderProgressScreen_ instance = new OrderProgressScreen_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Same as build(Context), with attributes passed to the view constructor.
     */
    public static OrderProgressScreen build(Context context, AttributeSet attrs) {
        OrderProgressScreen_ instance = new OrderProgressScreen_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
