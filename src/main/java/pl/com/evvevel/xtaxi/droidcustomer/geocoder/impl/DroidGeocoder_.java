/*
 * Subclass of DroidGeocoder that provides one lazily created shared instance bound to the
 * application context. Its Activity-related hooks do nothing beyond a cast, and rebind ignores its
 * argument.
 */
package pl.com.evvevel.xtaxi.droidcustomer.geocoder.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class DroidGeocoder_
    extends DroidGeocoder
{

    private Context context_;
    private static DroidGeocoder_ instance_;

    private DroidGeocoder_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    public View findViewById(int id) {
        Activity activity = ((Activity) context_);
        return activity.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    public void rebind(Context context) {
    }

    public static DroidGeocoder_ getInstance_(Context context) {
        if (instance_ == null) {
            // Keeps the application context rather than the caller's, so later calls with any
            // context get this same instance and no Activity is held.
            instance_ = new DroidGeocoder_(context.getApplicationContext());
        }
        return instance_;
    }

}
