/*
 * Extends the message into a list of records: each record is kept as its own encoded byte array in
 * fRecords, and only the current record is decoded into the inherited values. fRecNo counts from
 * 1, with 0 meaning no current record. fTryb is 0 while browsing, 1 after Edit and 2 after AddNew,
 * and Post writes the current values back. Moving with First, Next, Last or setRecNo decodes the
 * chosen record.
 */
package pl.com.evvevel.droid.utils;

import java.util.ArrayList;

public class TOPStreamMessageDataset extends TOPStreamMessage {
	
	private TOPStreamReader fStreamReader = new TOPStreamReader();
	private TOPStreamWriter fStreamWriter = new TOPStreamWriter();
	
	private ArrayList<byte[]> fRecords = new ArrayList<byte[]>();
	private int fRecNo = 0; // poczynajac od 1
	private int fTryb;
	
	public TOPStreamMessageDataset() {
		super();
	}

	
	public TOPStreamMessageDataset(int iTypKomunikatu) {	
		super(iTypKomunikatu);
	}
	
	/**
	 * Uses the base reader, which stops at a Record marker or an EndSection. Decoding errors are
	 * printed, and the values read so far stay loaded.
	 */
	void ReadRecord(int iRecNo){
		Clear();
		fStreamReader.setStream(fRecords.get(iRecNo-1), false);
		try {
			super.do_fromStream(fStreamReader);
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		fStreamReader.Clear();
	}
	
	
    /**
     * Each stored record is written after a NewRecord marker, using the base writer.
     */
    @Override
    protected void do_toStream(TOPStreamWriter iStream) throws Throwable {
         // Each ReadRecord replaces the current values, so after writing, the current record is
         // loaded again.
         for (int i=1;i<=RecordCount();i++){
              ReadRecord(i);
              iStream.NewRecord(); 
              super.do_toStream(iStream);
         } 
         if (fRecNo > 0) ReadRecord(fRecNo);
    }
    
    /**
     * Expects a Record marker before each record body and stops at the first other marker, such as
     * the EndSection that fromStream then checks. Each body is decoded with defaults, re-encoded
     * and appended, and then First makes record 1 current.
     */
    @Override
    protected void do_fromStream(TOPStreamReader iStream) throws Throwable {

    	fRecNo = 0;
    	fRecords.clear();
    	fTryb = 0;
    	
    	while (!iStream.Eof()){
    	    if (iStream.getSysType() == EOPStreamSysType.stRecord){

    	        iStream.Next();
    	        if (!iStream.Eof()){

    	        	Clear();
    	        	do_toDefaults();
    		        super.do_fromStream(iStream);
    		        AddOrEditStream(0);

    	        }
    	    } else
    	    	break;
    	}
    	First();
    }
    
    
    public void Defaults(){
	     Clear();
	     fRecords.clear();
    }
    
    
    public void First(){
    	setRecNo(1);
    }
    
    public void Last(){
    	setRecNo(RecordCount());
    }
    
    
    public boolean Eof(){
        return fRecNo <= 0;
    }
        
    public void AddNew(){
    	assert fTryb == 0;
        fRecNo = 0;
        Clear();
    	do_toDefaults();
        fTryb = 2;
    }
        
    /**
     * Setting fRecNo to -1 forces setRecNo to reload even when the number is unchanged. Deleting
     * record 2 of 3 makes the old record 3 current as number 2. Deleting the last record moves
     * back one, and deleting the only record leaves Eof.
     */
    public void Delete(){
    	assert !Eof();
    	int v = fRecNo-1;
        fRecords.remove(v);
        v = fRecNo;
        fRecNo = -1; // nie bedzie ladowania
        if (v > RecordCount()) v = RecordCount();
    	setRecNo(v);
    }
    
    
    /**
     * Encodes the current values with the base writer, ignoring errors. An iRecNo of 0 appends;
     * any other value replaces that record.
     */
    void AddOrEditStream(int iRecNo){
    	
    	
    	fStreamWriter.Clear();
    	
    	try {
			super.do_toStream(fStreamWriter);
		} catch (Throwable e) {
		}
    	
    	byte[] vRec = fStreamWriter.getStreamCopy();

    	 if (iRecNo == 0){
    		 fRecords.add(vRec);
    	 }
    	 else{
         	fRecords.set(iRecNo-1, vRec);
    	 }
    }
    
    public void Post(){
    	assert fTryb != 0;
    	BeforeToStream();
    	if (fTryb == 2){
    		AddOrEditStream(0);
    		fRecNo = RecordCount(); // ostatni
    	}
    	else	
    		AddOrEditStream(fRecNo);
    	fTryb = 0;
    }
    
    public void Edit(){
    	assert !Eof();
    	assert fTryb == 0;
    	fTryb = 1;
    }
        
    public void Next(){
    	setRecNo(fRecNo+1);
    }
    
    
    
    public int RecordCount(){
	     return fRecords.size();
    }
        
    public int getRecNo(){
        return fRecNo;
    }
        
    /**
     * Numbers outside 1..RecordCount become 0, so Next past the last record ends at Eof. Passing
     * the current number does nothing, so nothing is reloaded.
     */
    public void setRecNo(int iRecNo){
    	if (iRecNo != fRecNo){

    		if (iRecNo < 0)
    			iRecNo = 0;
    		else if (iRecNo > RecordCount())
    			iRecNo = 0;

    		fRecNo = iRecNo;		
    		Clear();
    	    do_toDefaults();

    	    if (fRecNo > 0){
    	    	ReadRecord(fRecNo);
	    		try {
	    			AfterFromStream();
	    		} catch (Throwable e) {
	    			e.printStackTrace();
	    		}
    	    }
    	}
    }
 
	
}
