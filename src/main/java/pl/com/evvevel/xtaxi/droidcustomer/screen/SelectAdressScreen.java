package pl.com.evvevel.xtaxi.droidcustomer.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.com.evvevel.xtaxi.droidcustomer.DeviceUtils;
import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication;
import pl.com.evvevel.xtaxi.droidcustomer.Jingle;
import pl.com.evvevel.xtaxi.droidcustomer.Utils;
import pl.com.evvevel.xtaxi.droidcustomer.archiwa.AdapterListaArchiwumAdresow;
import pl.com.evvevel.xtaxi.droidcustomer.archiwa.ArchiwumAdresowLista;
import pl.com.evvevel.xtaxi.droidcustomer.archiwa.FavoriteAdress;
import pl.com.evvevel.xtaxi.droidcustomer.dto.DroidAdressVO;
import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;

/**
 * Address selection: a collapsed label with the recognised address and the session diode, and a
 * search panel with city, street, number and letter inputs and the list of earlier order
 * addresses.
 */
public class SelectAdressScreen extends RelativeLayout {

	/** A typed address has no position: this accuracy makes the activity take the default map point. */
	public static final int DOKLADNOSC_ADRESU_BEZ_POZYCJI = 30000;

	DroidApplication droidApplication;

	String NIEZIDENTYFIKOWANY_ADRES;
	String Trwa_rozpoznawanie_adresu;
	String DEFAULT_CITY;

	ImageView selectAdress_Diode;
	EditText selectAdress_MiastoInput;
	TextView selectAdress_SelectedAdress;
	View selectAdress_LabelPanel;
	View selectAdress_Panel_Wyszukiwania_i_ListyAdresow;
	View selectAdress_PanelZwiniety;
	View selectAdress_OuterPanel;
	EditText selectAdress_NrLiteraInput;
	EditText selectAdress_UlicaInput;
	EditText selectAdress_NrInput;

	private ArchiwumAdresowLista _archiwumAdresow;
	private AdapterListaArchiwumAdresow _adapterArchiwum;

	private OnAdressSelectedListener onAdressSelectedListener;
	private OnZmianaPolaAdresuListener onZmianaPolaAdresuListener;
	private OnTextDialogDisplayedListener onTextDialogDisplayedListener;

	public interface OnAdressSelectedListener {
		void onAdressSelected(FavoriteAdress adress, boolean wymaganyNr);
	}

	public interface OnZmianaPolaAdresuListener {
		void onZmianaPolaAdresu(FavoriteAdress adress);
	}

	public interface OnTextDialogDisplayedListener {
		void onTextDialogDisplayed(boolean show);
	}

	public SelectAdressScreen(Context context) {
		super(context);
	}

	public SelectAdressScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectAdressScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnAdressSelectedListener(OnAdressSelectedListener listener) {
		onAdressSelectedListener = listener;
	}

	public void setOnZmianaPolaAdresuListener(OnZmianaPolaAdresuListener listener) {
		onZmianaPolaAdresuListener = listener;
	}

	public void setOnTextDialogDisplayedListener(OnTextDialogDisplayedListener listener) {
		onTextDialogDisplayedListener = listener;
	}

	/**
	 * Needs the views, the strings and droidApplication filled first, and runs once the view
	 * fields are bound.
	 */
	void afterViews() {
		// Enter in any field works as Next; every other change reports the typed address.
		View.OnKeyListener klPola = new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER)
					selectAdress_nextStepBtn();
				else if (onZmianaPolaAdresuListener != null)
					onZmianaPolaAdresuListener.onZmianaPolaAdresu(podajWpisanyAdres());
				// Returning false lets the key go on to the field, so typing still edits the text.
				return false;
			}
		};
		Utils.EditTextListeners(selectAdress_MiastoInput, klPola);
		Utils.EditTextListeners(selectAdress_UlicaInput, klPola);
		Utils.EditTextListeners(selectAdress_NrInput, klPola);
		Utils.EditTextListeners(selectAdress_NrLiteraInput, klPola);

		// The default city goes in first. The input stays editable only where the application
		// allows the city to be changed.
		selectAdress_MiastoInput.setText(DEFAULT_CITY);
		selectAdress_MiastoInput.setEnabled(droidApplication.get_zmiana_nazwy_miasta());

		// The adapter and the click handler index the same list, so a clicked position maps to the
		// address shown there.
		_archiwumAdresow = new ArchiwumAdresowLista(getContext().getApplicationContext());
		_adapterArchiwum = new AdapterListaArchiwumAdresow(getContext(), _archiwumAdresow.get_Lista());
		ListView lista = (ListView) findViewById(R.id.selectAdress_ListaAdresow);
		lista.setAdapter(_adapterArchiwum);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onAdressSelectedListener != null)
					onAdressSelectedListener.onAdressSelected(_archiwumAdresow.get_Lista().get(position), false);
			}
		});

		// Starts with the unknown-address text until a recognised address is set.
		setAdress(null, "");
	}

	private FavoriteAdress podajWpisanyAdres() {
		// Fields are trimmed, the position is zero and the accuracy is
		// DOKLADNOSC_ADRESU_BEZ_POZYCJI, so the receiver treats the address as typed rather than
		// located.
		return new FavoriteAdress(selectAdress_UlicaInput.getText().toString().trim(),
				selectAdress_NrInput.getText().toString().trim(),
				selectAdress_NrLiteraInput.getText().toString().trim(),
				selectAdress_MiastoInput.getText().toString().trim(),
				"", 0, 0, 0, DOKLADNOSC_ADRESU_BEZ_POZYCJI, "", "");
	}

	/** Tapping the label opens the search panel and puts the activity in manual state. */
	public void selectAdress_LabelPanel() {
		droidApplication.Play(Jingle.RodzajeJingli.beep);
		selectAdress_PanelZwiniety.setVisibility(View.GONE);
		selectAdress_Panel_Wyszukiwania_i_ListyAdresow.setVisibility(View.VISIBLE);
		// Focus goes to the street input, and the city input keeps its default.
		selectAdress_UlicaInput.requestFocus();
		if (onTextDialogDisplayedListener != null)
			onTextDialogDisplayedListener.onTextDialogDisplayed(true);
		// The listener gets the current fields at once, before anything is typed.
		if (onZmianaPolaAdresuListener != null)
			onZmianaPolaAdresuListener.onZmianaPolaAdresu(podajWpisanyAdres());
	}

	/** Next hands the typed address over; a typed address must have a number. */
	public void selectAdress_nextStepBtn() {
		if (onAdressSelectedListener != null)
			onAdressSelectedListener.onAdressSelected(podajWpisanyAdres(), true);
	}

	/**
	 * Folds the search panel back to the label and hides the keyboard; wyczysc also clears the
	 * typed street, number and letter (find-me leaves typing, the order details keep them).
	 */
	public void closeDialog(boolean wyczysc) {
		DeviceUtils.manageVirtualKeybord(getContext(), selectAdress_UlicaInput, DeviceUtils.KEYBORD_HIDE);
		selectAdress_Panel_Wyszukiwania_i_ListyAdresow.setVisibility(View.GONE);
		selectAdress_PanelZwiniety.setVisibility(View.VISIBLE);
		// The city input is never cleared, so the next search starts from the same city.
		if (wyczysc) {
			selectAdress_UlicaInput.setText("");
			selectAdress_NrInput.setText("");
			selectAdress_NrLiteraInput.setText("");
		}
	}

	/** Shows the address on the label, after an optional prefix; null shows the unknown address. */
	public void setAdress(DroidAdressVO adress, String prefiks) {
		selectAdress_SelectedAdress.setText(prefiks + (adress != null ? adress.getPelnyAdres() : NIEZIDENTYFIKOWANY_ADRES));
	}

	/** While the map centre is recognised the label says so and the diode shows the session state. */
	public void setAdressJestRozpoznawany(int stanSesji) {
		selectAdress_SelectedAdress.setText(Trwa_rozpoznawanie_adresu);
		// 0 shows dioda_zielona, -1 shows dioda_zolta and any other value shows dioda_czerwona.
		selectAdress_Diode.setImageResource(stanSesji == 0 ? R.drawable.dioda_zielona
				: stanSesji == -1 ? R.drawable.dioda_zolta : R.drawable.dioda_czerwona);
	}

	/**
	 * Sets the city that typing starts from; nadpisz also puts it into the city input, on the main
	 * thread, as the order's result may come from another.
	 */
	public void UstawDomyslneMiasto(final String miasto, boolean nadpisz) {
		// A city that Utils.isEmpty rejects leaves both DEFAULT_CITY and the input unchanged.
		if (Utils.isEmpty(miasto))
			return;
		// DEFAULT_CITY is read only in afterViews, so without nadpisz the input keeps its current
		// text.
		DEFAULT_CITY = miasto;
		if (nadpisz)
			selectAdress_MiastoInput.post(new Runnable() {
				public void run() {
					selectAdress_MiastoInput.setText(miasto);
				}
			});
	}

	/** Adds the ordered address, with its remarks and features, to the history file. */
	public void DodajAdresZleceniaDoListyAdresow(DroidAdressVO adres) {
		FavoriteAdress fa = FavoriteAdress.sklonuj(adres);
		// Remarks and features are set from adres after cloning, so the history entry carries
		// them.
		fa.setUwagi(adres.getUwagi());
		fa.setCechy(adres.getCechy());
		_archiwumAdresow.add(fa);
		// Refreshes the list so the new entry shows at once.
		_adapterArchiwum.notifyDataSetChanged();
	}

	/** Shows or hides the screen; zwiniety shows it folded to the label, else with the search panel. */
	public void setVisibility(int visibility, Boolean zwiniety) {
		setVisibility(visibility);
		// zwiniety must not be null, because unboxing it throws. The two panels are always set
		// opposite to each other.
		selectAdress_PanelZwiniety.setVisibility(zwiniety ? View.VISIBLE : View.GONE);
		selectAdress_Panel_Wyszukiwania_i_ListyAdresow.setVisibility(zwiniety ? View.GONE : View.VISIBLE);
	}
}
