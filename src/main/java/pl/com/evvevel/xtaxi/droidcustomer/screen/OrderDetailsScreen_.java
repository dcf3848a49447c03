/*
 * Sets up an order-details view on top of OrderDetailsScreen. Each constructor calls init_, which
 * takes the application object from the hosting Activity, loads three message strings from
 * resources and gets the service instance. onFinishInflate inflates the order_details_screen
 * layout into this view once, and afterSetContentView_ then binds the child views, attaches the
 * submit, criteria and cancel click handlers and calls afterViews. The build factories construct
 * and inflate in one step. setVisibility, OdebranoCzasDojazdu and WybranoKryteria post the
 * superclass work to a Handler instead of running it inline, and they log runtime exceptions
 * rather than letting them escape.
 */
package pl.com.evvevel.xtaxi.droidcustomer.screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication;
import pl.com.evvevel.xtaxi.droidcustomer.dto.CzasDojazdu;
import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;
import pl.com.evvevel.xtaxi.droidcustomer.service.impl.OpstServiceImpl_;

public final class OrderDetailsScreen_
    extends OrderDetailsScreen
{

    /**
     * Guards inflation and binding so they happen once, even when build() calls onFinishInflate
     * and the framework calls it again after XML inflation.
     */
    private boolean mAlreadyInflated_ = false;

    private Context context_;

    public OrderDetailsScreen_(Context context) {
        super(context);
        init_();
    }

    public OrderDetailsScreen_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OrderDetailsScreen_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Runs at the end of every constructor. When the context is not an Activity, droidApplication
     * is not assigned here.
     */
    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
            droidApplication = ((DroidApplication) activity.getApplication());
        }
        Resources resources_ = context_.getResources();
        ORDER_DETAILS_NIEZNANA_PROGNOZA_CZASU_DOJAZDU = resources_.getString(R.string.ORDER_DETAILS_NIEZNANA_PROGNOZA_CZASU_DOJAZDU);
        ASAP_ARRIVAL_TIME_MESSAGE = resources_.getString(R.string.ASAP_ARRIVAL_TIME_MESSAGE);
        PROGRESS_DIALOG_MESSAGE = resources_.getString(R.string.PROGRESS_DIALOG_MESSAGE);
        // The service is obtained before any inflation, so afterSetContentView_ can call its
        // post-layout hook.
        opstService = OpstServiceImpl_.getInstance_(context_);
    }

    /**
     * Must run only after the layout has been inflated into this view. findViewById returns null
     * for an id that is missing from the layout, and such a null is stored in the field as it is.
     */
    private void afterSetContentView_() {
        orderDetails_Kryteria = findViewById(R.id.orderDetails_Kryteria);
        orderDetails_KryteriaBtn = ((Button) findViewById(R.id.orderDetails_KryteriaBtn));
        orderDetails_AsapArrivalTimeLabel_maly_ekran = ((TextView) findViewById(R.id.orderDetails_AsapArrivalTimeLabel_maly_ekran));
        OrderDetails_OrderComment = findViewById(R.id.OrderDetails_OrderComment);
        orderDetails_OrderRouteTxt = ((EditText) findViewById(R.id.orderDetails_OrderRouteTxt));
        orderDetails_Oczekiwanie = ((ProgressBar) findViewById(R.id.orderDetails_Oczekiwanie));
        orderDetails_SelectedAdress = ((TextView) findViewById(R.id.orderDetails_SelectedAdress));
        orderDetails_SubmitBtn = ((Button) findViewById(R.id.orderDetails_SubmitBtn));
        orderDetails_OrderCommentTxt = ((EditText) findViewById(R.id.orderDetails_OrderCommentTxt));
        orderDetails_Window = findViewById(R.id.orderDetails_Window);
        orderDetails_CancelBtn = ((Button) findViewById(R.id.orderDetails_CancelBtn));
        {
            // The button is looked up again so the null check skips attaching a listener when the
            // layout lacks it.
            View view = findViewById(R.id.orderDetails_SubmitBtn);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        orderDetails_SubmitBtn();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.orderDetails_KryteriaBtn);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        orderDetails_KryteriaBtn();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.orderDetails_CancelBtn);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        orderDetails_CancelBtn();
                    }

                }
                );
            }
        }
        // afterViews runs only after every field and listener is bound, so it can rely on them.
        // After that, the service gets its own post-layout hook.
        afterViews();
        ((OpstServiceImpl_) opstService).afterSetContentView_();
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            // Passing this as the root attaches the layout's children directly to this view.
            inflate(getContext(), R.layout.order_details_screen, this);
            afterSetContentView_();
        }
        // The superclass hook is called on every invocation, including repeated ones that skip
        // inflation.
        super.onFinishInflate();
    }

    /**
     * A view created in code gets no framework onFinishInflate, so it is called here to inflate
     * and bind before the instance is returned.
     */
    public static OrderDetailsScreen build(Context context) {
        OrderDetailsScreen_ instance = new OrderDetailsScreen_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static OrderDetailsScreen build(Context context, AttributeSet attrs) {
        OrderDetailsScreen_ instance = new OrderDetailsScreen_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static OrderDetailsScreen build(Context context, AttributeSet attrs, int defStyle) {
        OrderDetailsScreen_ instance = new OrderDetailsScreen_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * A Handler made with no arguments is bound to the Looper of the thread that constructs this
     * view, so posted work runs on that thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void setVisibility(final int visible, final View viewDoUkrycia) {
        // The visibility change happens later, not before this method returns. Any
        // RuntimeException is logged under the class tag instead of propagating out of the message
        // loop.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    OrderDetailsScreen_.super.setVisibility(visible, viewDoUkrycia);
                } catch (RuntimeException e) {
                    Log.e("OrderDetailsScreen_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void OdebranoCzasDojazdu(final CzasDojazdu czasDojazdu) {
        // Posted in the same way, so the arrival-time result may be delivered from any thread and
        // is applied on the handler's thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    OrderDetailsScreen_.super.OdebranoCzasDojazdu(czasDojazdu);
                } catch (RuntimeException e) {
                    Log.e("OrderDetailsScreen_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void WybranoKryteria() {
        // Posted like the other overrides, so the criteria handling runs on the handler's thread
        // after this call returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    OrderDetailsScreen_.super.WybranoKryteria();
                } catch (RuntimeException e) {
                    Log.e("OrderDetailsScreen_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
