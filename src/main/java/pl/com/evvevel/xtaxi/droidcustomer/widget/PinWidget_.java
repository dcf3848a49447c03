package pl.com.evvevel.xtaxi.droidcustomer.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication;
import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;

/**
 * Extends the pin widget so that it inflates the pin_widget layout into itself once in
 * onFinishInflate and binds the three child views to inherited fields. The static build methods
 * construct an instance and call onFinishInflate for creation from code. Each of the four display
 * methods is posted through a Handler, so the state changes run later as tasks on the looper of
 * the thread that built the widget, in the order they were posted. A RuntimeException in a task is
 * logged instead of propagating.
 */
public final class PinWidget_ extends PinWidget {

/**
 * Keeps the layout from being inflated twice when both build and the framework call
 * onFinishInflate.
 */
private boolean mAlreadyInflated_ = false;

private Context context_;

/**
 * Created during construction, so tasks run on the looper of the constructing thread.
 */
private Handler handler_ = new Handler();

public PinWidget_(Context context) {
    super(context);
    init_();
}

public PinWidget_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
}

public PinWidget_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
}

/**
 * Stores the application object only when the context is an Activity.
 */
private void init_() {
context_ = getContext();
if (context_ instanceof Activity) {
    Activity activity = ((Activity) context_);
droidApplication = ((DroidApplication) activity.getApplication());
    }
}

/**
 * Valid only after inflate; these fields stay null until this runs, and the inherited show methods
 * depend on them.
 */
private void afterSetContentView_() {
pin_TextView = ((TextView) findViewById(R.id.pin_TextView));
pin_Oczekiwanie = findViewById(R.id.pin_Oczekiwanie);
pin_ImageView = ((ImageView) findViewById(R.id.pin_ImageView));
}

@Override
public void onFinishInflate() {
if (!mAlreadyInflated_) {
mAlreadyInflated_ = true;
// Using this as the root attaches the layout's children directly to the widget.
inflate(getContext(), R.layout.pin_widget, this);
afterSetContentView_();
    }
    super.onFinishInflate();
}

/**
 * Code-built views get no framework onFinishInflate call, so build calls it to inflate and bind
 * before returning.
 */
public static PinWidget build(Context context) {
    PinWidget_ instance = new PinWidget_(context);
        instance.onFinishInflate();
        return instance;
}

public static PinWidget build(Context context, AttributeSet attrs) {
    PinWidget_ instance = new PinWidget_(context, attrs);
        instance.onFinishInflate();
        return instance;
}

public static PinWidget build(Context context, AttributeSet attrs, int defStyle) {
    PinWidget_ instance = new PinWidget_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
}

@Override
public void pokazOczekiwanieNaCzasDojazdu() {
    // Returns at once; the indicator appears when the posted task runs, after any earlier posted
    // changes.
    handler_.post(new Runnable() {


        @Override
        public void run() {
            try {
    PinWidget_.super.pokazOczekiwanieNaCzasDojazdu();
} catch (RuntimeException e) {
    Log.e("PinWidget_", "A runtime exception was thrown while executing code in a runnable", e);
}
        }

    }
    );
}

@Override
public void ukryjCzasDojazdu() {
    handler_.post(new Runnable() {


        @Override
        public void run() {
            try {
    PinWidget_.super.ukryjCzasDojazdu();
} catch (RuntimeException e) {
    Log.e("PinWidget_", "A runtime exception was thrown while executing code in a runnable", e);
}
        }

    }
    );
}

/**
 * The time text is captured as a final value and shown only when the task runs.
 */
@Override
public void pokazCzasDojazdu(final String czas) {
    handler_.post(new Runnable() {


        @Override
        public void run() {
            try {
    // A RuntimeException, such as a null child view, is logged under the class tag and swallowed.
    PinWidget_.super.pokazCzasDojazdu(czas);
} catch (RuntimeException e) {
    Log.e("PinWidget_", "A runtime exception was thrown while executing code in a runnable", e);
}
        }

    }
    );
}

@Override
public void ukryj() {
    // Posted like the others, so a hide requested after a show is applied after it.
    handler_.post(new Runnable() {


        @Override
        public void run() {
            try {
    PinWidget_.super.ukryj();
} catch (RuntimeException e) {
    Log.e("PinWidget_", "A runtime exception was thrown while executing code in a runnable", e);
}
        }

    }
    );
}

}
