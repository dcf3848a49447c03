package pl.com.evvevel.xtaxi.droidcustomer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a run in Robolectric, and no more: it starts the manifest's launcher
 * activity after granting the manifest's permissions, follows the activities the app starts,
 * idles the main looper in real time, draws the window when a frame is due, gives location fixes
 * and user input, and reads back what the screen shows.
 */
public class Host {
	private Application app;
	/**
	 * Controllers of the running activities; the last one is the activity on top.
	 */
	private final List<ActivityController<? extends Activity>> stos = new ArrayList<ActivityController<? extends Activity>>();
	/** Intents the app started that no activity of the app answers (dialer, settings, installer). */
	public final List<Intent> obceIntencje = new ArrayList<Intent>();

	/**
	 * The device's storage of the app (its files/ folder), as it stands before the app starts;
	 * needs @LazyApplication(LazyLoad.ON), since the app reads its files when it is created.
	 */
	public static Path pliki() throws IOException {
		Path p = RuntimeEnvironment.getTempDirectory().createIfNotExists("pl.com.evvevel.xtaxi.droidcustomer.mptw-dataDir").resolve("files");
		Files.createDirectories(p);
		return p;
	}

	/**
	 * Starts the app as a fresh process, grants its permissions, launches its start activity and
	 * waits for it to settle.
	 */
	public Host start() {
		// A new process of the app: its singletons start anew, as they would on a phone.
		for (Class<?> c : new Class<?>[] { pl.com.evvevel.xtaxi.droidcustomer.service.impl.OpstServiceImpl_.class,
				pl.com.evvevel.xtaxi.droidcustomer.geocoder.impl.DroidGeocoder_.class })
			org.robolectric.util.ReflectionHelpers.setStaticField(c, "instance_", null);
		app = RuntimeEnvironment.getApplication();
		// Location is on, as on a phone, unless the run turned a provider off.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
			if (!ustawieniDostawcy.contains(provider))
				dostawca(provider, true);
		try {
			// Every permission the manifest requests is granted, so no permission prompt stops the
			// run.
			String[] uprawnienia = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowOf(app).grantPermissions(uprawnienia);
			Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// With no launcher entry in the manifest, the splash activity is started directly.
			if (start == null) {
				start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
				start.setComponent(new ComponentName(app, SplashScreenActivity.class));
			}
			uruchom(start);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The wait lets the first activity come up and start whatever follows it.
		czekaj(1500);
		return this;
	}

	/** Closes the app's activities, as the system does when the app's task ends. */
	public void zakoncz() {
		// Activities close from the top down, the reverse of the order they started.
		while (!stos.isEmpty())
			stos.remove(stos.size() - 1).pause().stop().destroy();
	}

	public Activity activity() {
		return stos.get(stos.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private void uruchom(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> klasa = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The previous top is only stopped, not destroyed, so finishing the new one brings it
		// back.
		if (!stos.isEmpty())
			stos.get(stos.size() - 1).pause().stop();
		stos.add(Robolectric.buildActivity(klasa, intent).setup());
	}

	/** Runs what the app started and drops what it finished, as the system would. */
	private void sledzAktywnosci() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			ComponentName c = intent.getComponent();
			// Only the app's own activities run in process; any other intent is recorded in
			// obceIntencje.
			if (c != null && c.getPackageName().equals(app.getPackageName())) {
				try {
					uruchom(intent);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			} else {
				obceIntencje.add(intent);
			}
		}
		// The walk goes from the top down, so removals don't shift entries not yet checked. Only
		// when the top one finished is the one below it brought back.
		for (int i = stos.size() - 1; i >= 0; i--) {
			if (stos.get(i).get().isFinishing()) {
				boolean gorna = i == stos.size() - 1;
				stos.remove(i).pause().stop().destroy();
				if (gorna && !stos.isEmpty())
					stos.get(stos.size() - 1).restart().start().resume();
			}
		}
	}

	/** Lets ms milliseconds pass in real time: the main looper runs, frames are drawn every 100 ms. */
	public void czekaj(long ms) {
		// The loop runs at least once, so czekaj(0) still advances one step. Each pass sleeps 50
		// ms, advances the main looper 50 ms, follows the activities and draws.
		long koniec = System.currentTimeMillis() + ms;
		do {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			sledzAktywnosci();
			rysuj();
		} while (System.currentTimeMillis() < koniec);
	}

	private void rysuj() {
		if (stos.isEmpty())
			return;
		View decor = activity().getWindow().getDecorView();
		// Before layout the window has no size, and a bitmap of zero width or height cannot be
		// created.
		if (decor.getWidth() > 0 && decor.getHeight() > 0)
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	public View widok(String idName) {
		// An unknown name gives id 0, so no view is found and the exception is thrown.
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		View v = activity().findViewById(id);
		if (v == null)
			throw new IllegalArgumentException("Brak widoku " + idName);
		return v;
	}

	/** A tap on a view the user sees; a hidden one can't be tapped. */
	public void tap(String idName) {
		View v = widok(idName);
		// performClick alone would also fire on a hidden or disabled view, which a user could not
		// reach.
		if (!v.isShown() || !v.isEnabled())
			throw new IllegalStateException("Niewidoczny lub nieaktywny: " + idName);
		v.performClick();
		czekaj(300);
	}

	/** A finger on the middle of the view, through the window: what lies over the view gets it first. */
	public void dotknij(String idName) {
		View v = widok(idName);
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// Window coordinates let the touch reach whatever lies topmost at the view's centre.
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View okno = activity().getWindow().getDecorView();
		okno.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		okno.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		czekaj(300);
	}

	public void wpisz(String idName, String tekst) {
		((EditText) widok(idName)).setText(tekst);
		czekaj(200);
	}

	public void wybierz(String idListy, int pozycja) {
		AdapterView<?> lista = (AdapterView<?>) widok(idListy);
		// A new row is built without a recycled view, only to pass it to the click.
		lista.performItemClick(lista.getAdapter().getView(pozycja, null, lista), pozycja, pozycja);
		czekaj(300);
	}

	public void klawisz(int keyCode) {
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		czekaj(300);
	}

	/** Drags a finger across the view by dx, dy pixels. */
	public void przeciagnij(String idName, float dx, float dy) {
		View v = widok(idName);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		// The coordinates are the view's own, since the events go straight to the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// There are four moves 20 ms apart, each a quarter of the way: dy = -150 gives -37.5, -75,
		// -112.5, -150. The release comes at 100 ms.
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		czekaj(300);
	}

	/** A fix from the device's location providers. */
	public void polozenie(double lat, double lon, float dokladnosc) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers report the same position, so the app gets it whichever one it listens to.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setAccuracy(dokladnosc);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
		}
	}

	/** The device's network: off leaves it with no active network, on brings Wi-Fi back. */
	public void siec(boolean wlaczona) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device counts as offline.
		shadowOf(cm).setActiveNetworkInfo(!wlaczona ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
	}

	private final java.util.Set<String> ustawieniDostawcy = new java.util.HashSet<String>();

	public void dostawca(String provider, boolean wlaczony) {
		// The provider is remembered, so start() won't turn it back on.
		ustawieniDostawcy.add(provider);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(provider, wlaczony);
	}

	/** The dialog on top: the last shown one still showing. */
	public Dialog dialog() {
		List<Dialog> pokazane = ShadowDialog.getShownDialogs();
		// The last shown dialog is looked at first, and only those owned by the activity on top
		// count.
		for (int i = pokazane.size() - 1; i >= 0; i--)
			if (pokazane.get(i).isShowing() && pokazane.get(i).getOwnerActivity() == activity())
				return pokazane.get(i);
		return null;
	}

	public String dialogTekst() {
		Dialog d = dialog();
		if (d instanceof AlertDialog) {
			// A list dialog yields its items and any other AlertDialog its message; other dialogs
			// yield the texts of their window.
			CharSequence[] pozycje = ((AlertDialog) d).getListView() != null
					&& ((AlertDialog) d).getListView().getAdapter() != null ? shadowOf((AlertDialog) d).getItems() : null;
			return pozycje != null ? java.util.Arrays.toString(pozycje) : String.valueOf(shadowOf((AlertDialog) d).getMessage());
		}
		return d == null ? null : teksty(d.getWindow().getDecorView());
	}

	/** Presses a button of the showing dialog: DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
	public void dialogPrzycisk(int ktory) {
		((AlertDialog) dialog()).getButton(ktory).performClick();
		czekaj(300);
	}

	/** Taps an item of the showing dialog's list. */
	public void dialogPozycja(int i) {
		shadowOf((AlertDialog) dialog()).clickOnItem(i);
		czekaj(200);
	}

	/**
	 * These count the toasts and foreign intents already reported, so each is reported once.
	 */
	private int pokazaneDymki, pokazaneIntencje;

	/** The toast shown since the last look, if any. */
	public String dymek() {
		Toast t = ShadowToast.getLatestToast();
		// The result is null unless a toast was shown since the last call.
		if (t == null || ShadowToast.shownToastCount() == pokazaneDymki)
			return null;
		pokazaneDymki = ShadowToast.shownToastCount();
		// The texts of a custom toast view have the « » marks stripped.
		return t.getView() != null ? teksty(t.getView(), false).replaceAll("[«»]", "").trim() : ShadowToast.getTextOfLatestToast();
	}

	public String tekst(String idName) {
		return ((TextView) widok(idName)).getText().toString();
	}

	public boolean widoczny(String idName) {
		return widok(idName).isShown();
	}

	/** The texts the screen shows, in layout order, with the dialog and the last toast. */
	public String ekran() {
		StringBuilder sb = new StringBuilder("[" + activity().getClass().getSimpleName() + "] ");
		sb.append(teksty(activity().getWindow().getDecorView()));
		if (dialog() != null)
			sb.append(" | dialog: ").append(dialogTekst());
		for (; pokazaneIntencje < obceIntencje.size(); pokazaneIntencje++)
			sb.append(" | uruchomiono: ").append(obceIntencje.get(pokazaneIntencje).getAction()).append(' ')
					.append(obceIntencje.get(pokazaneIntencje).getData());
		String dymek = dymek();
		if (dymek != null)
			sb.append(" | dymek: ").append(dymek);
		return sb.toString();
	}

	private static String teksty(View v) {
		return teksty(v, true);
	}

	/** The texts of v's tree; tylkoWidoczne leaves out what is not shown on screen. */
	private static String teksty(View v, boolean tylkoWidoczne) {
		StringBuilder sb = new StringBuilder();
		zbierz(v, sb, tylkoWidoczne);
		return sb.toString().trim();
	}

	private static void zbierz(View v, StringBuilder sb, boolean tylkoWidoczne) {
		// When only shown views count, the root without a parent is still read. Otherwise only the
		// VISIBLE flag counts, as for a toast's detached view.
		if (tylkoWidoczne ? !v.isShown() && v.getParent() != null : v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append('«').append(((TextView) v).getText()).append("» ");
		// List views are read through their adapter rather than their children, so rows off screen
		// count too; those rows are detached, hence false.
		if (v instanceof ViewGroup && !(v instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				zbierz(((ViewGroup) v).getChildAt(i), sb, tylkoWidoczne);
		if (v instanceof AdapterView) {
			AdapterView<?> a = (AdapterView<?>) v;
			for (int i = 0; a.getAdapter() != null && i < a.getAdapter().getCount(); i++)
				zbierz(a.getAdapter().getView(i, null, a), sb, false);
		}
	}

	/** Copies a file, or a folder with all it holds, replacing what stands at the target. */
	public static void kopiuj(Path z, Path doceloweMiejsce) throws IOException {
		// Folders are copied file by file; files at the target that the source lacks are left in
		// place.
		if (Files.isDirectory(z)) {
			Files.createDirectories(doceloweMiejsce);
			// try-with-resources closes the directory listing.
			try (java.util.stream.Stream<Path> pliki = Files.list(z)) {
				for (Path p : (Iterable<Path>) pliki::iterator)
					kopiuj(p, doceloweMiejsce.resolve(p.getFileName().toString()));
			}
		} else {
			Files.copy(z, doceloweMiejsce, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
