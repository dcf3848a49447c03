package pl.com.evvevel.xtaxi.droidcustomer.mptw;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
