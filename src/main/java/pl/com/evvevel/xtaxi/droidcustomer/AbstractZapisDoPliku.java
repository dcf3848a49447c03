/*
 * Base for objects that keep one string in a file in the app's private storage, named by the path
 * given to the constructor. Subclasses implement the two abstract hooks, which may throw
 * JSONException, on top of the protected write and read helpers. Both helpers only print any
 * exception and never rethrow it.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;

public abstract class AbstractZapisDoPliku {
	
	String _path;
	protected Context _context;
	
	public AbstractZapisDoPliku(Context iContext,String iPath){
		_context=iContext;
		_path=iPath;
	}
	
    protected abstract void OdczytZPLiku() throws JSONException;
    protected abstract void ZapisDoPliku() throws JSONException;
    
    
	protected void ZapiszDoPliku(String iciagDoZapisania)
	{
	    try
	    {
	    	// MODE_PRIVATE opens the file without appending, so each call replaces the whole file
	    	// content with the new string, encoded in the platform default charset.
	    	FileOutputStream fOutput = _context.openFileOutput(_path, Context.MODE_PRIVATE);
	    	fOutput.write(iciagDoZapisania.getBytes());
	    	fOutput.close();
	     }
	    catch(Exception e){e.printStackTrace();}
	}
	
	protected String OdczytajZPLiku()
	{
	    // This empty string is returned on any failure, for example when the file does not exist
	    // yet.
	    String retrievedStringData = "";
	    try
	    {
	    	FileInputStream fInStream = _context.openFileInput(_path);
	    	ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
	    	int inCharacter;
	    	// Copies one byte at a time until read returns -1 at end of stream, then decodes the
	    	// bytes with the default charset.
	    	while ((inCharacter = fInStream.read()) != -1)
	    	{
	            byteOutStream.write(inCharacter);
	    	}
	    	fInStream.close(); 
	    	byteOutStream.flush();
	    	byteOutStream.close();
	    	
	    	byte[] retrievedBytes = byteOutStream.toByteArray();
	    	return new String(retrievedBytes); 
	    }
	    catch(Exception e){
	    e.printStackTrace();
	    }
	    return retrievedStringData;
	}

}
