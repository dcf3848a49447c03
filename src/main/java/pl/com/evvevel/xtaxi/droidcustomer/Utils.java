package pl.com.evvevel.xtaxi.droidcustomer;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.com.evvevel.droid.utils.OPBytes;
import pl.com.evvevel.xtaxi.droidcustomer.dto.DroidAdressVO;

/**
 * Public class for some utils methods
 */

public class Utils {
	public static final String NEWLINE_CHARACTER = "\n";

	public static GeoPoint addressToGeoPoint(DroidAdressVO selectedAdressDTO) {
		// Degrees become truncated microdegrees, e.g. 52.2297 gives 52229700.
		return new GeoPoint((int) (selectedAdressDTO.getLatitude() * 1E6),
				(int) (selectedAdressDTO.getLongitude() * 1E6));
	}

	
	/**
	 * 
	 * @param str
	 *            - String
	 * @return first number found in the string - eg. "8a" returns "8"
	 */
	public static String getLiczbaWiodaca(String str) {
		if (!isEmpty(str)) {
			// Returns the first run of digits anywhere in the text, e.g. "ul12b3" gives "12". Text
			// without digits comes back unchanged, and null or blank gives "".
			Pattern p = Pattern.compile("([0-9]{1,}){1}");
			Matcher m = p.matcher(str);
			if (m.find()) {
				str = m.group(1);
			}
		} else {
			str = new String(); 
		}
		return str;
	}
	
	/**
	 * 
	 * @param str
	 *            - String
	 * @return leading number before char (from a-z A-Z)- eg. "8a" returns "8"
	 * eg. "8a" returns "8"
	 * eg. "8x1" returns "8"
	 */
	public static String getLiczbaWiodacaPrzedLitera(String str) {
		if (isEmpty(str)) {
			return "";
		}
		
		// Splits at the first ASCII letter, e.g. "8x1" gives "8" and "a8" gives "". Text without
		// letters comes back whole.
		return str.split("[[a-z][A-Z]]{1}", -1)[0];
	}
	
	/**
	 * Returns the first letter following the leading part, e.g. "12 b" gives "b" and "8ab" gives
	 * "a"; otherwise it returns "".
	 */
	public static String getLiteraZaLiczbaWiodaca(String str) {
		if (!isEmpty(str)) {
		String temp = getLiczbaWiodacaPrzedLitera(str);
		if(!isEmpty(temp))
		{
			if(str.length()>temp.length())
			{
				String litera = str.substring(temp.length()).trim();
				if(isLitera(litera))
				{
					return litera.substring(0,1);
				}
			}
		}
		}
		return "";
	}

	public static boolean isLiczba(String str)
	{
		// The empty string also counts as a number; null throws.
		return ((str.replaceAll("[0-9]+", "")).length()==0);
	}
	
	public static boolean isLitera(String str) {
		boolean result = true;
		if (!isEmpty(str)) {
			// Only the first character is checked, so "a1" counts as a letter.
			if((str.substring(0,1).replaceAll("[[a-z][A-Z]]+", "")).length()==0) {
				// jest literą 
			}
			else
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Compares day of month, hour and minute of two dates in a null safe way.
	 * Both null : return true; only one null : return false
	 * 
	 * @param date1
	 * @param date2
	 * @return true if both are null or have the same day, hour and minute
	 */
	public static boolean orderDatesEqual(GregorianCalendar date1,
			GregorianCalendar date2) {
		boolean result = true;
		// Year and month are ignored, so the same day, hour and minute in different months compare
		// equal.
		if (date1 != null || date2 != null) {
			if (date1 != null && date2 != null) {
				if ((date1.get(Calendar.DAY_OF_MONTH) != date2
						.get(Calendar.DAY_OF_MONTH))
						|| (date1.get(Calendar.HOUR_OF_DAY) != date2
								.get(Calendar.HOUR_OF_DAY))
						|| (date1.get(Calendar.MINUTE) != date2
								.get(Calendar.MINUTE))) {
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}
	

    /**
     * Return whether the given String is null or blank
     * @param str
     * @return true if the given String is null or contains only whitespace otherwise false
     */
    public static boolean isEmpty(String str) {
        return (str==null || str.trim().length()==0);
    }
    
    public static String capitalize(String s) {
        if (s==null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    
    
    

    /**
     * Register onEnter action when pressing the enter
     * @param et
     * @param kl
     */
    public static void EditTextListeners(EditText et, final View.OnKeyListener kl)
    {
    	et.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	boolean wasConsumed;
		    	// Enter is consumed only on key release; other keys fall through to default
		    	// handling.
		    	if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) 
		    	{
		    		wasConsumed = true;
	    			if(kl!=null){
	    				kl.onKey(null,KeyEvent.KEYCODE_ENTER,event);
	    			}
		    	}
		    	else
		    	{
		    		wasConsumed = false;
		    	}
				return wasConsumed;
		    }
		});
    	
		et.addTextChangedListener(new TextWatcher() {

			// a newline typed into the field is removed and treated as enter
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
		    	int indexWhitespace = cs.toString().indexOf(NEWLINE_CHARACTER);
		    	if (indexWhitespace != -1) 
		    	{
		    		// setText fires onTextChanged again with text free of newlines, so this branch
		    		// runs only once per newline.
		    		et.setText(cs.toString().replace(NEWLINE_CHARACTER, ""));
			    	if(kl!=null){
			    		kl.onKey(null,KeyEvent.KEYCODE_ENTER,null);
			    	}
		    	}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
		    	if(kl!=null){
		    		// Called with a null event after every change, so listeners must not rely on
		    		// the event.
		    		kl.onKey(null,83,null);
		    	}
			}

		});      

		et.setOnLongClickListener(new View.OnLongClickListener (){

			@Override
			public boolean onLongClick(View v) {
				// A long press clears the field and consumes the click.
				et.setText("");
				return true;
			}
			
		});
    	
    }
    
    /**
	 * Return difference between two dates in seconds
	 * 
	 * @param from
	 * @param to
	 * @return difference between from and to dates
	 */
	public static long getDatesDiffInSeconds(GregorianCalendar from,
			GregorianCalendar to) {
		// Positive when from is later. Integer division truncates, so 1999 ms gives 1.
		return (from.getTimeInMillis() - to.getTimeInMillis()) / 1000;
	}
	
	public static int getDatesDiffInSeconds(Date d1,Date d2) {
	 // Cast to int, so differences beyond about 68 years do not fit.
	 return (int) ((d1.getTime()-d2.getTime())/1000);
	}
	
	public static double distanceBetween(double latitude0,double longitude0,double latitude1,double longitude1)
	{
		Log.d("","distanceBetween : ["+latitude0+" "+longitude0+"]"+" ["+latitude1+" "+longitude1+"]");
		float[] results = new float[1];
		// Result is in metres.
		Location.distanceBetween(latitude0,longitude0,latitude1,longitude1,results);
		Log.d("","distanceBetween = "+results[0]);
		return results[0];
	}
	
	public static List<Integer> byteArrayToIntegerList(byte[] source)
	{
		List<Integer> retval;
		// null gives an empty list; otherwise one integer is read for every four bytes.
		if(source == null) retval = new ArrayList<Integer>(0);
		else {
			retval = new ArrayList<Integer>(source.length / 4);
			OPBytes temp = new OPBytes();
			temp.setBytes(source);
			for(int i = 0; i < temp.Size(); i += 4) retval.add(temp.getInt(i));
		}
		return retval;
	}
	
	public static byte[] integerListToByteArray(List<Integer> list)
	{
		byte[] retArray;
		if(list != null) {
			int counter = 0;
			// Four bytes per element, e.g. 3 integers give 12 bytes; null gives an empty array.
			OPBytes temp = new OPBytes(list.size() * 4);
			for(Integer num : list) {
				temp.setInt(counter, num);
				counter += 4;
			}
			retArray = temp.getBytes();
		} else retArray = new byte[0];
		return retArray;
	}
	 
	public static List<Integer> byteArrayToByteList(byte[] source)
	{
		List<Integer> retval;
		if(source == null) retval = new ArrayList<Integer>(0);
		else {
			retval = new ArrayList<Integer>(source.length);
			OPBytes temp = new OPBytes();
			temp.setBytes(source);
			for(int i = 0; i < temp.Size() ; i++) retval.add(temp.getByte(i));
		}
		return retval;
	}
	
	
	public static boolean isOnline(Context con)
	{
	    ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A connection still being set up also counts as online.
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
}
