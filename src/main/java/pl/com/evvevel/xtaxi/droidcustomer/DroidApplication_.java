/*
 * Application subclass that fills the base class's resource fields from string and boolean
 * resources and obtains the service instance, then runs the base startup.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.content.res.Resources;

import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;
import pl.com.evvevel.xtaxi.droidcustomer.service.impl.OpstServiceImpl_;

public final class DroidApplication_
    extends DroidApplication
{


    @Override
    public void onCreate() {
        // init_ runs before super.onCreate, so the fields are already set while the base
        // initialisation runs and while it builds its objects.
        init_();
        super.onCreate();
    }

    private void init_() {
        Resources resources_ = this.getResources();
        // DB_INI is static, so this assignment is shared by every instance of the class.
        DB_INI = resources_.getString(R.string.DB_INI);
        Kryterium_K = resources_.getString(R.string.Kryterium_K);
        Kryterium_o = resources_.getString(R.string.Kryterium_o);
        Nazwa_korporacji = resources_.getString(R.string.Nazwa_korporacji);
        PRZEDLUZENIE_OCZEKIWANIA_NA_CZAS_DOJAZDU = resources_.getString(R.string.PRZEDLUZENIE_OCZEKIWANIA_NA_CZAS_DOJAZDU);
        NO_CORPORATION_AVAILABLE_MESSAGE = resources_.getString(R.string.NO_CORPORATION_AVAILABLE_MESSAGE);
        Kryterium_B = resources_.getString(R.string.Kryterium_B);
        Kryterium_6 = resources_.getString(R.string.Kryterium_6);
        Kryterium_a = resources_.getString(R.string.Kryterium_a);
        Kryterium_Z = resources_.getString(R.string.Kryterium_Z);
        NO_NETWORK_MESSAGE = resources_.getString(R.string.NO_NETWORK_MESSAGE);
        CANNOT_MAKE_ORDER_NO_NETWORK = resources_.getString(R.string.CANNOT_MAKE_ORDER_NO_NETWORK);
        NIEDOKLADNA_POZYCJA_GPS_MESSAGE = resources_.getString(R.string.NIEDOKLADNA_POZYCJA_GPS_MESSAGE);
        Kryterium_k = resources_.getString(R.string.Kryterium_k);
        Etykieta_korporacji = resources_.getString(R.string.Etykieta_korporacji);
        Kryterium_P = resources_.getString(R.string.Kryterium_P);
        Kryterium_n = resources_.getString(R.string.Kryterium_n);
        Prezentacja_statusu_Weryfikacja = resources_.getBoolean(R.bool.Prezentacja_statusu_Weryfikacja);
        Obsluga_zlecen_terminowych = resources_.getBoolean(R.bool.Obsluga_zlecen_terminowych);
        Cykliczne_odswiezanie_czasu_dojazdu = resources_.getBoolean(R.bool.Cykliczne_odswiezanie_czasu_dojazdu);
        Zmiana_nazwy_miasta = resources_.getBoolean(R.bool.Zmiana_nazwy_miasta);
        Odliczanie_czasu_od_chwili_zlozenia = resources_.getBoolean(R.bool.Odliczanie_czasu_od_chwili_zlozenia);
        orderDetails_OrderCommentTxt_Visible = resources_.getBoolean(R.bool.orderDetails_OrderCommentTxt_Visible);
        // Sets the service field from OpstServiceImpl_.getInstance_, with this application passed
        // as the context.
        opstService = OpstServiceImpl_.getInstance_(this);
    }

}
