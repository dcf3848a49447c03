/*
 * Shows the splash briefly, then opens FirstRunActivity_ on a first run or NewOrderActivity_
 * otherwise and closes itself; a worker thread only queues the delayed message.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class SplashScreenActivity extends Activity {

	DroidApplication droidApplication;

	@Override
	protected void onStart() {
		super.onStart();
		if (droidApplication == null) {
			droidApplication = (DroidApplication) getApplication();
		}
		// A message left from an earlier onStart is dropped, so only one switch happens.
		handler.removeMessages(0);
		new Thread() {
			public void run() {
				if (droidApplication.isFirstRun()) {
					// A first run waits 500 ms; any other start waits only 1 ms.
					handler.sendMessageDelayed(handler.obtainMessage(),
							500);
				} else {
					handler.sendMessageDelayed(handler.obtainMessage(),
							1);
				}
			}
		}.start();
	}

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// isFirstRun is read again here, on the main thread where the handler was created.
			if (droidApplication.isFirstRun()) {
				startActivity(new Intent(SplashScreenActivity.this,
						FirstRunActivity_.class));
			} else {
				startActivity(new Intent(SplashScreenActivity.this,
						NewOrderActivity_.class));
			}
			finish();
		}
	};
}
