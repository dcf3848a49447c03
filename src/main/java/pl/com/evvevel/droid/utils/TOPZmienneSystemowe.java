/*
 * Replaces {NOW}, {DATE} and {TIME}, in any letter case, with the current local date and time.
 * Zamien finds each brace pair and asks doZamien for a replacement; unknown names are left as
 * written.
 */
package pl.com.evvevel.droid.utils;

import android.text.format.Time;

public class TOPZmienneSystemowe {
	public class refString{
		public String value="";
	}

	protected boolean doZamien(refString iZmienna){
		if ("NOW".equals(iZmienna.value)){
			 Time now = new Time();
			 now.setToNow();
			 iZmienna.value = now.format("%Y-%m-%d %H:%M:%S");
			 return true;
		}else if ("DATE".equals(iZmienna.value)){
			 Time now = new Time();
			 now.setToNow();
			 iZmienna.value = now.format("%Y-%m-%d");
			 return true;
		}else if ("TIME".equals(iZmienna.value)){
			 Time now = new Time();
			 now.setToNow();
			 iZmienna.value = now.format("%H:%M:%S");
			 return true;
		}else{
			 return false;
		}
	}

	public String Zamien(String iCiag){
		refString vZamien = new refString();
		int i=0;
		while(i<iCiag.length()){ 
			int start,stop;
			start = iCiag.indexOf('{',i);
			if (start<0) break;
			stop = iCiag.indexOf('}',start);
			if (stop<0) break;
			vZamien.value=iCiag.substring(start+1,stop);
			vZamien.value=vZamien.value.toUpperCase();
			if (doZamien(vZamien)){
				StringBuilder n = new StringBuilder(iCiag);
				n = n.delete(start, stop+1);
				n = n.insert(start, vZamien.value);
				iCiag=n.toString();
			}
			// Scanning resumes one character after the '{'. In "{x{NOW}}" the first pair,
			// "{x{NOW}", does not match, and the inner {NOW} is then replaced.
			i = start+1;
		}
		return iCiag;
		
	}
}
