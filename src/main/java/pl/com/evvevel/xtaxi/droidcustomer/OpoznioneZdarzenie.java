/*
 * Calls the subclass's Timeout once a countdown of czasOpoznienia seconds ends; Start cancels any
 * running countdown and begins again from the full time, while Stop cancels it.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.os.CountDownTimer;

public abstract class OpoznioneZdarzenie {

	private CountDownTimer cdt;
	private long cdt_divider = 5;
	private long cdt_divider_oryginal = 5;
	private long cdt_interval_oryginal = 5;
	private long cdt_interval = 5;

	public OpoznioneZdarzenie(long czasOpoznienia) {
		super();

		cdt_divider = czasOpoznienia;
		cdt_divider_oryginal = czasOpoznienia;
		cdt_interval_oryginal = czasOpoznienia;
		cdt_interval = czasOpoznienia;
	}

	/**
	 * Startuje opóź. zdarzenie
	 */
	public void Start() {
		RestartDT();
	}

	/**
	 * Zatrzymuje opóź. zdarzenie
	 */
	public void Stop() {
		StopDT();
	}

	private void StartTimer() {
		// Total time and tick interval both come from czasOpoznienia, so with 5 the timer runs
		// 5000 ms and ticks every 5000 ms.
		cdt = new CountDownTimer(cdt_interval * 1000, cdt_divider * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				cdt_interval--;
				try {
					TickDT(cdt_interval);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				try {
					// Exceptions thrown by Timeout are swallowed without any trace.
					Timeout();
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Restartuje zdarzenie
	 */
	private void RestartDT() {
		// With a delay of zero or less nothing is scheduled, so Timeout is never called.
		if (cdt_interval_oryginal > 0) {
			if (cdt != null) {
				cdt.cancel();
			}
			cdt_interval = cdt_interval_oryginal;
			cdt_divider = cdt_divider_oryginal;
			StartTimer();
		}
	}

	/**
	 * Wywoływane przy każdym tyknięciu timera; nic nie robi
	 */
	private void TickDT(long iValue) {
	}

	/**
	 * Wykonuje zdefiniowane akcje po przekroczeniu czasu opóźnienia
	 */
	protected abstract void Timeout();

	/**
	 * Stopuje zdarzenie
	 */
	private void StopDT() {
		if (cdt != null) {
			cdt.cancel();
		}
	}
}
