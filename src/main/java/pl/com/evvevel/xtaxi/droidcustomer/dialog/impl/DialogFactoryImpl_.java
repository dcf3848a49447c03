/*
 * Binds a DialogFactoryImpl subclass to an Android Context and fills its inherited fields from
 * that context. Instances come only from getInstance_, because the constructor is private. Both
 * the constructor and rebind store the context and then run init_. init_ takes the
 * DroidApplication from the context when the context is an Activity, and reads each message and
 * button label string from the context's resources. findViewById and droidApplication depend on
 * the context being an Activity; the strings only need the context's resources.
 */
package pl.com.evvevel.xtaxi.droidcustomer.dialog.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication;
import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;

public final class DialogFactoryImpl_
    extends DialogFactoryImpl
{
    /**
     * Read by init_ and findViewById; only rebind replaces it after construction.
     */
    private Context context_;

    /**
     * context_ must be assigned before init_ runs, since init_ reads it.
     */
    private DialogFactoryImpl_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return ;
        }
    }

    /**
     * Requires the bound context to be an Activity; with any other Context the cast throws
     * ClassCastException.
     */
    public View findViewById(int id) {
        Activity activity = ((Activity) context_);
        return activity.findViewById(id);
    }

    /**
     * droidApplication is set only for an Activity context. With another context it keeps its
     * earlier value, which is null on a new instance or the previous binding's value after rebind.
     */
    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
            // Throws ClassCastException if the Activity's application object is not a
            // DroidApplication.
            droidApplication = ((DroidApplication) activity.getApplication());
        }
        // The strings are resolved with the context's current resources, so they reflect that
        // context's configuration at call time; a missing id makes getString throw
        // Resources.NotFoundException.
        Resources resources_ = context_.getResources();
        ONLINE_ORDER_UNAVAILABLE_MESSAGE = resources_.getString(R.string.ONLINE_ORDER_UNAVAILABLE_MESSAGE);
        PHONE_NUMBER_TOO_SHORT_MESSAGE = resources_.getString(R.string.PHONE_NUMBER_TOO_SHORT_MESSAGE);
        ORDER_KRYTERIA = resources_.getString(R.string.ORDER_KRYTERIA);
        OPST_UNAVAILABLE_WARNING = resources_.getString(R.string.OPST_UNAVAILABLE_WARNING);
        YES = resources_.getString(R.string.YES);
        Wystapily_problemy_komunikacyjne = resources_.getString(R.string.Wystapily_problemy_komunikacyjne);
        NAME_TOO_SHORT_MESSAGE = resources_.getString(R.string.NAME_TOO_SHORT_MESSAGE);
        ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA = resources_.getString(R.string.ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA);
        SELECT_ADRESS_ADRES_HISTORYCZNY_POZA_OBSLUGIWANYM_OBSZAREM = resources_.getString(R.string.SELECT_ADRESS_ADRES_HISTORYCZNY_POZA_OBSLUGIWANYM_OBSZAREM);
        Czy_ponowic_zapytanie_o_prognoze_czasu_dojazdu = resources_.getString(R.string.Czy_ponowic_zapytanie_o_prognoze_czasu_dojazdu);
        NO_CORPORATION_AVAILABLE_MESSAGE = resources_.getString(R.string.NO_CORPORATION_AVAILABLE_MESSAGE);
        Czy_ponowic_wysylke_zamowienia = resources_.getString(R.string.Czy_ponowic_wysylke_zamowienia);
        INCOMPLETE_USER_REGISTER_DATA_MESSAGE = resources_.getString(R.string.INCOMPLETE_USER_REGISTER_DATA_MESSAGE);
        ORDER_STATUS_CANCELLED = resources_.getString(R.string.ORDER_STATUS_CANCELLED);
        EXIT_APPLICATION_STOP_TRACKING_DIALOG_MESSAGE = resources_.getString(R.string.EXIT_APPLICATION_STOP_TRACKING_DIALOG_MESSAGE);
        NIEDOKLADNA_POZYCJA_GPS_MESSAGE = resources_.getString(R.string.NIEDOKLADNA_POZYCJA_GPS_MESSAGE);
        ABORT_ORDER_TRACKING_MESSAGE = resources_.getString(R.string.ABORT_ORDER_TRACKING_MESSAGE);
        ORDER_TRACKING_ANULACJA_NIEWYKONALNA_KOMUNIKAT = resources_.getString(R.string.ORDER_TRACKING_ANULACJA_NIEWYKONALNA_KOMUNIKAT);
        System_pobierze_uaktualnienie_i_powiadomi_o_dalszych_krokach = resources_.getString(R.string.System_pobierze_uaktualnienie_i_powiadomi_o_dalszych_krokach);
        CANNOT_MAKE_ORDER_NO_NETWORK = resources_.getString(R.string.CANNOT_MAKE_ORDER_NO_NETWORK);
        ORDER_TRACKING_PROBLEM_KOMUNIKACYJNY_ANULACJA_KOMUNIKAT = resources_.getString(R.string.ORDER_TRACKING_PROBLEM_KOMUNIKACYJNY_ANULACJA_KOMUNIKAT);
        Czy_pobrac_nowa_wersje_programu = resources_.getString(R.string.Czy_pobrac_nowa_wersje_programu);
        ORDER_TRACKING_ZEZWOLENIE_NA_ANULACJE_PYTANIE = resources_.getString(R.string.ORDER_TRACKING_ZEZWOLENIE_NA_ANULACJE_PYTANIE);
        ORDER_TRACKING_ANULACJA_WYKONANA_KOMUNIKAT = resources_.getString(R.string.ORDER_TRACKING_ANULACJA_WYKONANA_KOMUNIKAT);
        ORDER_TRACKING_ABORTED_MESSAGE = resources_.getString(R.string.ORDER_TRACKING_ABORTED_MESSAGE);
        ORDER_REJECTED_MESSAGE = resources_.getString(R.string.ORDER_REJECTED_MESSAGE);
        WYLACZONY_SERVIS_LOKALIZACYJNY_GOOGLE_PYTANIE = resources_.getString(R.string.WYLACZONY_SERVIS_LOKALIZACYJNY_GOOGLE_PYTANIE);
        NO = resources_.getString(R.string.NO);
        ORDER_TRACKING_FINISHED_MESSAGE = resources_.getString(R.string.ORDER_TRACKING_FINISHED_MESSAGE);
        USER_REGISTERED_MESSAGE = resources_.getString(R.string.USER_REGISTERED_MESSAGE);
        OK = resources_.getString(R.string.OK);
        NIEWYPELNIONE_UWAGI_MESSAGE = resources_.getString(R.string.NIEWYPELNIONE_UWAGI_MESSAGE);
        ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA_Z_POWODU_CECH = resources_.getString(R.string.ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA_Z_POWODU_CECH);
        EXIT_APPLICATION_DIALOG_MESSAGE = resources_.getString(R.string.EXIT_APPLICATION_DIALOG_MESSAGE);
        WYLACZONY_GPS_MESSAGE = resources_.getString(R.string.WYLACZONY_GPS_MESSAGE);
    }

    /**
     * Builds a new instance on every call, with no caching between calls.
     */
    public static DialogFactoryImpl_ getInstance_(Context context) {
        return new DialogFactoryImpl_(context);
    }

    /**
     * Replaces the context and reloads every string; droidApplication is not cleared when the new
     * context is not an Activity.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
