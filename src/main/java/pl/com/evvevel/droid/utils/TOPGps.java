/*
 * Keeps the latest GPS and network fixes and reduces them to a status code. Subclasses supply data
 * through the do* hooks, which the base class leaves closed and empty. Refresh throttles doRefresh
 * through fTimer, and the status methods call it before reading. fTypLokalizacji decides which fix
 * the plain getters return, while the G- and N-prefixed getters read one set directly.
 */
package pl.com.evvevel.droid.utils;

public class TOPGps {

	public static final int C_STATUS_LOKALIZACJA_BRAK = 0;
	public static final int C_STATUS_LOKALIZACJA_HISTORYCZNA = 5;
	public static final int C_STATUS_LOKALIZACJA_OK = 100;
	public static final int C_STATUS_LOKALIZACJA_TYLKO_DLA_OPST = 10;
	public static final int C_STATUS_LOKALIZACJA_ZA_MALA_DOKLADNOSC = 6;

	public static final int C_TYP_BRAK = 0;
	public static final int C_TYP_GPS = 1;
	public static final int C_TYP_NETWORK = 2;

	public class refBool {
		public boolean value = false;
	}

	public class refInt {
		public int value = 0;
	}

	long fTimer = 0;
	protected double fGPSN = 0;
	protected double fGPSE = 0;
	protected long fTime = 0;
	protected int fPredkosc = 0;
	protected int fAzymut = 0;
	protected double fAccuracy;
	protected double fNGPSN = 0;
	protected double fNGPSE = 0;
	protected long fNTime = 0;
	protected double fNAccuracy;

	protected int fTypLokalizacji = 0;

	/**
	 * With no fix type, nonzero coordinates give HISTORYCZNA, otherwise BRAK. With a fix, an
	 * Accuracy of 30 or more gives ZA_MALA_DOKLADNOSC. Below that, OK needs the GPS check, so a
	 * network fix with accuracy 12 gives TYLKO_DLA_OPST.
	 */
	public int StatusLokalizacji() {
		Refresh();
		if (fTypLokalizacji == C_TYP_BRAK) {
			if (GpsE() != 0 && GpsN() != 0) {
				return C_STATUS_LOKALIZACJA_HISTORYCZNA;
			} else {
				return C_STATUS_LOKALIZACJA_BRAK;
			}
		} else {
			if (Accuracy() >= 30) {
				return C_STATUS_LOKALIZACJA_ZA_MALA_DOKLADNOSC;
			} else {

				if (czyPomiarGPSJestAkceptowalny()) {
					return C_STATUS_LOKALIZACJA_OK;
				} else {
					return C_STATUS_LOKALIZACJA_TYLKO_DLA_OPST;
				}

			}
		}
	}

	protected void doOpened(refBool iOpened) {
		iOpened.value = false;
	}

	protected void doOpen(refInt iRes) {
		iRes.value = -1;
	}

	protected void doClose() {

	}

	protected void doRefresh() {

	}

	/**
	 * Haversine central angle multiplied by 6376500; all four inputs are scaled by D2R before the
	 * sine and cosine calls.
	 */
	public final static double Dystans(double GPSN1, double GPSE1, double GPSN2, double GPSE2) {
		// gdyby nie dzialalo lepeij to zbadac wzory Vincenety lub Haversasa
		final double D2R = 0.017453;

		// QUE+ skonwertowac stanowczo trzeba
		GPSN1 *= D2R;
		GPSE1 *= D2R;
		GPSN2 *= D2R;
		GPSE2 *= D2R;

		double delta_lambda = GPSE2 - GPSE1;
		double hav = Math.pow(Math.sin((GPSN2 - GPSN1) / 2), 2) + Math.cos(GPSN1) * Math.cos(GPSN2) * Math.pow(Math.sin((delta_lambda) / 2), 2);

		double angle = 2 * Math.atan2(Math.sqrt(hav), Math.sqrt(1 - hav));
		return 6376500 * angle;
	}

	/**
	 * The cast truncates toward zero, so 52.5 gives 189000000; the int range holds inputs up to
	 * about ±596.
	 */
	public final static int GpsToInt_opst(double iGps) {
		return (int) (iGps * 3600000.0);
	}

	public final static double IntToGps_opst(int iInt) {
		return (iInt) / 3600000.0;
	}

	/**
	 * Same truncation with a scale of 10000000: 21.0123456 gives 210123456, and the int range
	 * holds inputs up to about ±214.7.
	 */
	public final static int GpsToInt(double iGps) {
		return (int) (iGps * 10000000.0);
	}

	public final static double IntToGps(int iInt) {
		return (iInt) / 10000000.0;
	}

	public boolean Opened() {
		// przeslanianie
		refBool vRes = new refBool();
		doOpened(vRes);
		return vRes.value;
	}

	/**
	 * A hook that leaves the holder unset yields -1. Zeroing fTimer makes the next Refresh call
	 * doRefresh at once.
	 */
	public int Open() {
		refInt vRes = new refInt();
		vRes.value = -1;
		doOpen(vRes);
		fTimer = 0;
		return vRes.value;
	}

	public void Close() {
		doClose();
		fTimer = 0;
	}

	public void Refresh() {
		// An fTimer of 0 forces a refresh. Otherwise doRefresh waits until 1000 units of the
		// OPUtils tick count have passed, so calls in between reuse the stored fields.
		if (fTimer == 0 || OPUtils.GetTickCountSince(fTimer) >= 1000) {
			doRefresh();
			fTimer = OPUtils.GetTickCount();
		}
	}

	public boolean czyPomiarGPSJestAkceptowalny() {
		Refresh();
		// Needs a GPS-type fix at most 2 seconds old with GPS accuracy below 30. An unset fTime
		// ages as 1000 and fails.
		return fTypLokalizacji == C_TYP_GPS && GGpsTime() <= 2 && GAccuracy() < 30;
	}

	public double GpsN() {
		return (fTypLokalizacji == C_TYP_NETWORK) ? fNGPSN : fGPSN;
	}

	public double GpsE() {
		return (fTypLokalizacji == C_TYP_NETWORK) ? fNGPSE : fGPSE;
	}

	public int TypLokalizacji() {
		return fTypLokalizacji;
	}

	public int Predkosc() {
		return (fTypLokalizacji == C_TYP_NETWORK) ? 0 : fPredkosc;
	}

	public int Azymut() {
		return (fTypLokalizacji == C_TYP_NETWORK) ? 0 : fAzymut;
	}

	public double Accuracy() {
		return (fTypLokalizacji == C_TYP_NETWORK) ? fNAccuracy : fAccuracy;
	}

	public double GGpsN() {
		return fGPSN;
	}

	public double GGpsE() {
		return fGPSE;
	}

	public int GPredkosc() {
		return fPredkosc;
	}

	public int GAzymut() {
		return fAzymut;
	}

	public double GAccuracy() {
		return fAccuracy;
	}

	public double NAccuracy() {
		return fNAccuracy;
	}

	public double NGpsN() {
		return fNGPSN;
	}

	public double NGpsE() {
		return fNGPSE;
	}

	/**
	 * Whole seconds since fTime; 1000 means unset, results are clamped to ±500, and -4 to -1
	 * become 0. A fix 3.5 s old gives 3, one 4.9 s ahead gives 0, and one 5 s ahead gives -5.
	 */
	public int GGpsTime() {
		if (fTime == 0) { 
			return 1000; 
		} else {
			long vnow = System.currentTimeMillis();
			vnow = (vnow - fTime) / 1000;
			if (vnow > 500) {
				return 500;
			} else if (vnow < -500) {
				return -500;
			} else if (vnow < 0 && vnow > -5) {
				return 0;
			} else {
				return (int) vnow;
			}
		}
	}

	public int NGpsTime() {
		if (fNTime == 0) {
			return 1000;
		} else {
			long vnow = System.currentTimeMillis();
			vnow = (vnow - fNTime) / 1000;
			if (vnow > 500) {
				return 500;
			} else if (vnow < -500) {
				return -500;
			} else if (vnow < 0 && vnow > -5) {
				return 0;
			} else {
				return (int) vnow;
			}
		}
	}

}
