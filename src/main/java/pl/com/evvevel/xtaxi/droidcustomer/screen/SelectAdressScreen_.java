/*
 * Extends the address-selection screen view so that it wires itself up. Each constructor stores
 * the application object, but only when the context is an Activity, and reads three string
 * resources into inherited fields. onFinishInflate then inflates the select_adress_screen layout
 * into this view once, binds the child views to inherited fields, puts a click listener on the
 * label panel and finally calls afterViews. The static build methods are for creating the view
 * from code. The two-argument setVisibility is posted through a Handler, so the inherited logic
 * runs as a later task and any RuntimeException it throws is logged.
 */
package pl.com.evvevel.xtaxi.droidcustomer.screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication;
import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;

public final class SelectAdressScreen_
    extends SelectAdressScreen
{

    /**
     * Makes inflation and view binding happen at most once, because both build and the framework
     * can call onFinishInflate.
     */
    private boolean mAlreadyInflated_ = false;
    private Context context_;
    /**
     * Field initializers run before the constructor body, so the Handler already exists here and
     * is bound to the looper of the thread that constructs the view.
     */
    private Handler handler_ = new Handler();

    public SelectAdressScreen_(Context context) {
        super(context);
        init_();
    }

    public SelectAdressScreen_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SelectAdressScreen_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Called from every constructor, before any layout is inflated, so it touches only the
     * application and resources, never child views.
     */
    private void init_() {
        context_ = getContext();
        // With a non-Activity context, droidApplication is not assigned here.
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
            droidApplication = ((DroidApplication) activity.getApplication());
        }
        // The strings are resolved at construction, so they are already set when afterViews later
        // runs.
        Resources resources_ = context_.getResources();
        NIEZIDENTYFIKOWANY_ADRES = resources_.getString(R.string.NIEZIDENTYFIKOWANY_ADRES);
        Trwa_rozpoznawanie_adresu = resources_.getString(R.string.Trwa_rozpoznawanie_adresu);
        DEFAULT_CITY = resources_.getString(R.string.DEFAULT_CITY);
    }

    /**
     * Must run only after inflate; before that, every findViewById here returns null.
     */
    private void afterSetContentView_() {
        selectAdress_Diode = ((ImageView) findViewById(R.id.selectAdress_Diode));
        selectAdress_MiastoInput = ((EditText) findViewById(R.id.selectAdress_MiastoInput));
        selectAdress_SelectedAdress = ((TextView) findViewById(R.id.selectAdress_SelectedAdress));
        selectAdress_LabelPanel = findViewById(R.id.selectAdress_LabelPanel);
        selectAdress_Panel_Wyszukiwania_i_ListyAdresow = findViewById(R.id.selectAdress_Panel_Wyszukiwania_i_ListyAdresow);
        selectAdress_PanelZwiniety = findViewById(R.id.selectAdress_PanelZwiniety);
        selectAdress_OuterPanel = findViewById(R.id.selectAdress_OuterPanel);
        selectAdress_NrLiteraInput = ((EditText) findViewById(R.id.selectAdress_NrLiteraInput));
        selectAdress_UlicaInput = ((EditText) findViewById(R.id.selectAdress_UlicaInput));
        selectAdress_NrInput = ((EditText) findViewById(R.id.selectAdress_NrInput));
        {
            View view = findViewById(R.id.selectAdress_LabelPanel);
            // If the layout has no label panel, no listener is attached and no error is raised.
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The qualified this calls the inherited method of that name, not the
                        // anonymous listener's own scope.
                        SelectAdressScreen_.this.selectAdress_LabelPanel();
                    }

                }
                );
            }
        }
        // Called last, so every field bound above is already set when afterViews runs.
        afterViews();
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            // Passing this as the root attaches the layout's children directly under this view.
            inflate(getContext(), R.layout.select_adress_screen, this);
            afterSetContentView_();
        }
        // The superclass hook runs on every call, even when inflation was skipped.
        super.onFinishInflate();
    }

    /**
     * A view built in code never gets onFinishInflate from the framework, so each build calls it
     * itself to inflate and bind before returning.
     */
    public static SelectAdressScreen build(Context context) {
        SelectAdressScreen_ instance = new SelectAdressScreen_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static SelectAdressScreen build(Context context, AttributeSet attrs) {
        SelectAdressScreen_ instance = new SelectAdressScreen_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SelectAdressScreen build(Context context, AttributeSet attrs, int defStyle) {
        SelectAdressScreen_ instance = new SelectAdressScreen_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void setVisibility(final int visibility, final Boolean selectedAdress) {
        // The caller returns at once and the change is applied on a later pass of the handler's
        // looper. A visibility read made right after this call still sees the old state.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // Both arguments are final so the Runnable can capture them. A
                    // RuntimeException is logged under the class tag and swallowed, so it never
                    // reaches the caller.
                    SelectAdressScreen_.super.setVisibility(visibility, selectedAdress);
                } catch (RuntimeException e) {
                    Log.e("SelectAdressScreen_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
