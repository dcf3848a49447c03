package pl.com.evvevel.xtaxi.droidcustomer.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.impl.DroidClientImpl_;

/**
 * Implementation of the order service used as a single process-wide instance. getInstance_ creates
 * it once from the application context. Construction reads four connection strings from resources
 * into inherited fields, then obtains the client instance and then calls afterInject.
 */
public final class OpstServiceImpl_ extends OpstServiceImpl {

	private Context context_;

	/**
	 * Private, so instances come only from getInstance_.
	 */
	private OpstServiceImpl_(Context context) {

		context_ = context;

		init_();

	}

	public void afterSetContentView_() {

		// Forwards to the client only when the held context is an Activity.
		if (context_ instanceof Activity) {

			((DroidClientImpl_) droidClient).afterSetContentView_();

		}

	}

	public View findViewById(int id) {

		return ((Activity) context_).findViewById(id);

	}

	private void init_() {

		if (context_ instanceof Activity) {

			Activity activity = (Activity) context_;

		}

		Resources resources_ = context_.getResources();

		TAXI_CORPO_DB_URL = resources_.getString(R.string.TAXI_CORPO_DB_URL);
		CLIENT_PSW = resources_.getString(R.string.CLIENT_PSW);
		CLIENT_ID = resources_.getString(R.string.CLIENT_ID);
		CLIENT_KEY = resources_.getString(R.string.CLIENT_KEY);

		// Obtained after the resource strings are set and before afterInject, so afterInject sees
		// both.
		droidClient = DroidClientImpl_.getInstance_(context_);

		afterInject();

	}

	public static OpstServiceImpl_ getInstance_(Context context) {

		// Only the first call's context is used; later calls ignore their argument and return the
		// existing instance.
		if (instance_ == null) {

			instance_ = new OpstServiceImpl_(context.getApplicationContext());

		}

		return instance_;

	}

	public void rebind(Context context) {

	}

	private static OpstServiceImpl_ instance_;

}
