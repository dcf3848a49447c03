/*
 * Binds each FavoriteAdress in the given list to a row inflated from the archive address layout,
 * putting its city in one TextView and its street in another.
 */
package pl.com.evvevel.xtaxi.droidcustomer.archiwa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;

public class AdapterListaArchiwumAdresow extends ArrayAdapter<FavoriteAdress> {

	private Context _context;
	private ArrayList<FavoriteAdress> _items;
	
	public AdapterListaArchiwumAdresow(Context context, ArrayList<FavoriteAdress> items) {
        super(context, R.layout.layout_archiwalium_adres, items);
        _items = items;
        _context = context;
	}
	
	@Override 
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a null convertView leads to inflating a new one,
        // which is not attached to the parent.
        View v = convertView;
		if (v == null) {
            LayoutInflater vi = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.layout_archiwalium_adres, null);
		}

		// Reads from the field, which holds the same list that was passed to the superclass.
		FavoriteAdress adres = _items.get(position);
		if (adres != null) {
			TextView tm = (TextView)v.findViewById(R.id.layoutArchiwaliumAdresMiasto);
			TextView tu = (TextView)v.findViewById(R.id.layoutArchiwaliumAdresUlica);
			tm.setText(adres.getCity());
			tu.setText(adres.getStreet());
		}
		return v;
    }
}
