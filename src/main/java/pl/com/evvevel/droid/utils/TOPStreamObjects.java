/*
 * Reads a section of values plus lists of child objects. fromStream hands each plain value to
 * doValue and each nested section to opuscSekcje. That method either skips the section or, by
 * default, reads it as a list of records, building each one with doCreateObject. Children from
 * every handled section go into one list, which RecordCount, get, add and remove expose.
 */
package pl.com.evvevel.droid.utils;

import java.util.ArrayList;

public class TOPStreamObjects<T> {
	
	private ArrayList<T> fList= new ArrayList<T>();
	
	public TOPStreamObjects() {
		super();
	}		
	
	protected T doCreateObject(){
		return null;
	}
	
	/**
	 * Called with the reader on the value; fromStream calls Next afterwards.
	 */
	protected void doValue(TOPStreamReader iStream, int iIdValue, EOPStreamValueType iType) throws Throwable{
		
	}
	
	protected boolean doCzyObsluzycSekcje(int iIdValue){
		return true;
	}
	
	void sprawdzEof(TOPStreamReader iStream) throws Throwable {
		if (iStream.Eof())
			throw  new Throwable("TOPStreamMessage - fromStream poza strumieniem");
	}
	            
	/**
	 * If doCzyObsluzycSekcje refuses the section id, the section is skipped by depth counting.
	 * Otherwise each Record marker starts a child whose body runs until the next Record or the
	 * EndSection. The record loop stops at the first non-Record marker.
	 */
	void opuscSekcje(TOPStreamReader iStream) throws Throwable {

	    if (iStream.getSysType() == EOPStreamSysType.stBeginSection){
	    	if (!doCzyObsluzycSekcje(iStream.getInt())){

		        int inSection = 0;
		        iStream.Next();
		        while (true){
		            sprawdzEof(iStream);
	                if (iStream.getSysType() == EOPStreamSysType.stBeginSection) inSection++;
		            if (iStream.getSysType() == EOPStreamSysType.stEndSection){
	                	if (inSection == 0){
	                		iStream.Next();
	                	    return;
	                	}
	    	            else
	    	            	inSection--;
		            }
		            iStream.Next();
		        }
	    	}
	    	// obsluga rekord
	        iStream.Next(); // przejdz za begin section
	    	while (!iStream.Eof()){
	    	    if (iStream.getSysType() == EOPStreamSysType.stRecord){

	    	        iStream.Next(); // przejdz za record
	    	        if (!iStream.Eof()){
	    	        	
	    	        	T vRec = doCreateObject();
	    	            // Only children that are TOPStreamObjects are kept; for any other object
	    	            // from doCreateObject the record's values are read and dropped.
	    	            if (vRec instanceof TOPStreamObjects){
	    	            	((TOPStreamObjects<?>)vRec).fromStream(iStream);
	        	            fList.add(vRec);    
	    	            } else
	    	            	new TOPStreamObjects<Object>().fromStream(iStream);
	    	        }
	    	    } else
	    	        break;
	    	}
	    	iStream.Next(); // przejdz za end section
	    }
	}

	/**
	 * Clears earlier children first, and stops at an EndSection or Record without consuming it,
	 * leaving that to the caller.
	 */
	public void fromStream(TOPStreamReader iStream) throws Throwable {
	    fList.clear();
	    while ( !(iStream.getSysType() == EOPStreamSysType.stEndSection || iStream.getSysType() == EOPStreamSysType.stRecord) && !iStream.Eof()){
	        if (iStream.getSysType() == EOPStreamSysType.stBeginSection) opuscSekcje(iStream);
	        else{
	            int vIdValue = iStream.getIdValue();
	            EOPStreamValueType vType = iStream.getValueType();
	            doValue(iStream, vIdValue, vType);
	            iStream.Next();
	        }
	    }
	}
	 
	public int RecordCount(){
		return fList.size();
	}
	 
	public T get(int index){
	    return fList.get(index);
	}

	protected void add(T element) {
		fList.add(element);
	}
	
	protected void remove(int index) {		
		fList.remove(index);
	}	
	
}
