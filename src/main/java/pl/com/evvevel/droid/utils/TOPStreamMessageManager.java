/*
 * Converts between byte arrays and messages. Decoding peeks at the opening BeginSection for the
 * message type and asks doCreateMessage for a matching object. If none comes back, it falls back
 * to a plain TOPStreamMessage unless iAsClass is set. Encoding writes a message's section with a
 * TOPStreamWriter.
 */
package pl.com.evvevel.droid.utils;

public class TOPStreamMessageManager {
	
	
    public TOPStreamMessage doCreateMessage(int iTyp){
    	return null;
    }
    
    /**
     * Returns null for an empty range, a stream not starting with BeginSection, no message to
     * create, or any Throwable while parsing. fromStream reads the type again from the same
     * BeginSection.
     */
    public TOPStreamMessage decodeMessageFromStream(byte[] iData, int iStart, int iDataSize, boolean iAsClass){
    	TOPStreamMessage vRes;
		TOPStreamReader sr = new TOPStreamReader();
		sr.setStream(iData,iStart, iDataSize ,false);
		if (!sr.Eof()){
		    if (sr.getSysType() == EOPStreamSysType.stBeginSection){
		        try {
		        	int vTyp = sr.getInt();
		        	vRes = doCreateMessage(vTyp);
		        	if ((vRes == null) && !iAsClass){
		        		vRes = new TOPStreamMessage(vTyp);
		        	}
		        	if (vRes == null)
		        		return null;
		        	else{
		        	  vRes.fromStream(sr);
		        	  return vRes;  
		        	}
		        } catch (Throwable e) {
		        	return null;
		        }
		    }
		    else
		    	return null;
		}
		else
		    return null;    	
    }
	
    public TOPStreamMessage decodeMessageFromStream(byte[] iData, boolean iAsClass){
    	return decodeMessageFromStream(iData, 0, iData.length ,iAsClass);
    }
	
    public void decodeMessageFromStreamToMessage(TOPStreamMessage iMessage, byte[] iData, int iStart, int iSize) throws Throwable{
		TOPStreamReader sr = new TOPStreamReader();
		sr.setStream(iData,iStart, iSize ,false);
		iMessage.fromStream(sr);
    }
	
    /**
     * Writes into the caller's buffer and returns the writer's StreamSize.
     */
    public int encodeMessageToBytes(TOPStreamMessage iMessage, byte[] iData) throws Throwable{
		TOPStreamWriter sw = new TOPStreamWriter();
		sw.setBuffer(iData);
		iMessage.toStream(sw);
		return sw.StreamSize();
    }
	
    TOPStreamWriter encodeMessageToStream(TOPStreamMessage iMessage) throws Throwable{
		TOPStreamWriter sw = new TOPStreamWriter();
		iMessage.toStream(sw);
		return sw;
    }
	
}
