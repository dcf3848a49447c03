/*
 * Turns a string of feature symbols into parallel arrays of descriptions, symbols and selection
 * flags. It turns the selection back into a symbol string or a comma-separated description list.
 * Each description comes from a field of DroidApplication. Most methods first check
 * is_listaKryteriow, which is false when app or cechy was null and the arrays were never built.
 */
package pl.com.evvevel.xtaxi.droidcustomer.parametry;

import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication;

/**
 * Kryteria wyboru wozu budowane z symboli cech.
 */
public class KryteriaWyboruWozu{
	private boolean[] _selections;
	private CharSequence[] _listaOpisowCech;
	private CharSequence[] _listaSymboliCech;
	
	public KryteriaWyboruWozu(DroidApplication app,String cechy) {
		if(app!=null && cechy!=null){
			// There is one slot per character, so a repeated symbol gets two entries. A character
			// with no case below leaves a null description and symbol, and ustaw_selekcje can
			// never select it.
			_listaOpisowCech = new CharSequence[cechy.length()];
			_listaSymboliCech = new CharSequence[cechy.length()];
			this._selections = new boolean[cechy.length()];
			
			for (int i=0;i<cechy.length();i++) {
				switch (cechy.charAt(i)) {
					case '6':{
						_listaOpisowCech[i] = app.Kryterium_6;
						_listaSymboliCech[i] = "6";
						break;
					}
					case 'a':{
						_listaOpisowCech[i] = app.Kryterium_a;
						_listaSymboliCech[i] = "a";
						break;
					}
					case 'k':{
						_listaOpisowCech[i] = app.Kryterium_k;
						_listaSymboliCech[i] = "k";
						break;
					}
					case 'B':{
						_listaOpisowCech[i] = app.Kryterium_B;
						_listaSymboliCech[i] = "B";
						break;
					}
					case 'P':{
						_listaOpisowCech[i] = app.Kryterium_P;
						_listaSymboliCech[i] = "P";
						break;
					}
					case 'Z':{
						_listaOpisowCech[i] = app.Kryterium_Z;
						_listaSymboliCech[i] = "Z";
						break;
					}
					case 'K':{
						_listaOpisowCech[i] = app.Kryterium_K;
						_listaSymboliCech[i] = "K";
						break;
					}
					case 'n':{
						_listaOpisowCech[i] = app.Kryterium_n;
						_listaSymboliCech[i] = "n";
						break;
					}
					case 'o':{
						_listaOpisowCech[i] = app.Kryterium_o;
						_listaSymboliCech[i] = "o";
						break;
					}
				}
			}
		}
	}

	public boolean[] get_selections() {
		return _selections;
	}

	public Boolean is_listaKryteriow() {
		return _listaSymboliCech!=null && _listaSymboliCech.length>0;
	}

	public CharSequence[] get_listaOpisowCech() {
		return _listaOpisowCech;
	}

	public String zestawSymboliKryteriowWybranych(){
		String s=null;
		if(!is_listaKryteriow()) return null;
		s="";
		// Symbols are joined in list order: with "a" and "K" selected from "6aK", the result is
		// "aK".
		for(int i=0;i<this._selections.length;i++)			
			 if(this._selections[i]) s+=this._listaSymboliCech[i];
		return s;
	}

	public String zestawKryteriowWybranych() {
		String s=null;
		if(!is_listaKryteriow()) return null;
		s="";
		for(int i=0;i<this._selections.length;i++)			
			 if(this._selections[i]) s+=(s.length()>0?", ":"")+this._listaOpisowCech[i];
		return s;
	}
	
	/**
	 * Selects the entries whose symbols kryteria holds, e.g. "aK", and only those.
	 */
	public void ustaw_selekcje(String kryteria){
		if(!is_listaKryteriow()) return;
		for(int i=0;i<_selections.length;i++)
			_selections[i]=kryteria!=null && _listaSymboliCech[i]!=null && kryteria.contains(_listaSymboliCech[i]);
	}
	
	/**
	 * True when the lengths differ or any flag differs. The arrays must already be built.
	 */
	public boolean isSelectionsNotEqual(boolean[] selekcja){
		if(selekcja.length==_selections.length){
			for(int i=0;i<_selections.length;i++){
				if(_selections[i]!=selekcja[i]) return true;
			}
			return false;
		}
		return true;
	}

	public void skasuj_selekcje() {
		if(!is_listaKryteriow()) return;
		for(int i=0;i<_selections.length;i++) _selections[i]=false;
	}

	/**
	 * Returns 0 both when nothing is selected and when there is no list.
	 */
	public int rozmiarSelekcji() {
		int r=0;
		if(!is_listaKryteriow()) return 0;
		for(int i=0;i<_selections.length;i++)			 if(_selections[i]) r++;
		return r;
	}
}
