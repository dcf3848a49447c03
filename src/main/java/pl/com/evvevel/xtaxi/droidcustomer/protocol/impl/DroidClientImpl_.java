/*
 * Holds the Android Context for a DroidClientImpl. Its constructor is private, so getInstance_ is
 * the only way in, and it returns a new instance on every call. rebind swaps the context later.
 * findViewById casts the context to Activity, so it throws ClassCastException for any other
 * Context.
 */
package pl.com.evvevel.xtaxi.droidcustomer.protocol.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class DroidClientImpl_
    extends DroidClientImpl
{

    private Context context_;

    private DroidClientImpl_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return ;
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    public static DroidClientImpl_ getInstance_(Context context) {
        return new DroidClientImpl_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }


}
