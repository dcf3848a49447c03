/*
 * Base for archive lists that are saved through AbstractZapisDoPliku, with a helper that cuts a
 * list down to twenty entries.
 */
package pl.com.evvevel.xtaxi.droidcustomer.archiwa;

import android.content.Context;

import java.util.ArrayList;

import pl.com.evvevel.xtaxi.droidcustomer.AbstractZapisDoPliku;

public abstract class AbstractListaArchiwum extends AbstractZapisDoPliku {
	
	public AbstractListaArchiwum(Context applicationContext, String iPath) {
		super(applicationContext, iPath);
	}

	/**
	 * Removes in place every element after index 19.
	 */
	protected void obetnijOgonListy(ArrayList<?> iLista) {
		if(iLista.size() > 20) iLista.subList(20, iLista.size()).clear();
	}
}
