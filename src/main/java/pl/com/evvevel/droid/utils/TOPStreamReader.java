/*
 * Walks a byte buffer of tagged fields one at a time and decodes the current field's value.
 * setStream (or First) points fPos at the first header. decodeHeader splits that header into type,
 * id, size and the index where the value starts, and Next jumps past the value and decodes the
 * following header. The typed getters check the decoded type, then read fValueSize bytes at
 * fPosValue, an index into the whole backing array that already includes fBufferOffset. Once the
 * end is reached fPosValue is 0, so every getter and Next throws.
 */
package pl.com.evvevel.droid.utils;

public class TOPStreamReader {
	/**
	 * fPos and fPosValue are absolute indexes into the backing array, of the current header and of
	 * its value; fPosValue stays 0 while no header is decoded.
	 */
	private int fPos;
	private int fPosValue;
	private int fIdValue;
	private int fValueType;
	private int fValueSize;
	/**
	 * fBufferOffset is where the data starts inside the backing array and fBufferSize is how many
	 * bytes belong to it; Eof and toValue measure against these two.
	 */
	private OPBytes fBuffer=new OPBytes();
	private int fBufferSize=0;
	private int fBufferOffset=0;
	
	/**
	 * When copying, the buffer holds only the iSize bytes, so data starts at 0; otherwise the
	 * caller's array is shared and reading begins at iStart. Clear runs first so no earlier
	 * position survives, and First decodes the first header at once.
	 */
	public void setStream(byte []iStream,int iStart,int iSize,boolean iKopiujBufor) {
		Clear();
		if (iKopiujBufor==true){
			fBuffer.setBytesAsCopy(iStream,iStart,iSize);
			fBufferOffset=0;
		}else{
			fBuffer.setBytes(iStream);
			fBufferOffset=iStart;
		}
		fBufferSize=iSize;
		First();
	};
	public void setStream(byte []iStream, boolean iKopiujBuffor) {
		setStream(iStream,0,iStream.length,iKopiujBuffor);
	}
	/**
	 * Zdeklarowane w TOPStreamReader - niewidoczne na zewnątrz
	 */
	void decodeHeader(){
		int vType;
		int vPos;
		
		// At the end fPosValue is set to 0 so toValue rejects any further read; type, id and size
		// keep the previous field's values.
		if (Eof()) {
			fPosValue = 0;
			return;// nic nie robimy, nie odeślemy początku informacji
		}

		vPos = fPos;

		// dekodowanie bądź pełny nagłówek
		vType = fBuffer.getByte(vPos++);

		// In the header byte, bits 4-6 give the value type, and the low nibble either is the size
		// itself or says how many big-endian size bytes follow.
		fValueType = (vType >> 4) & 7;
		// With the name flag clear, the next byte is the numeric id; with it set, the id becomes
		// -1 and a length-prefixed name is skipped, its first byte giving the count of bytes after
		// it.
		if ((vType & EOPStreamConst.B_STREAM_CZY_NAZWA) == 0) {
			fIdValue=fBuffer.getByte(vPos++);
		} else {
			fIdValue = -1;
			vPos += fBuffer.getByte(vPos)+1;
		}
		fValueSize = vType & 15;
		// Sizes are big-endian: a two-byte size of 0x01 0x2C gives 1*256+44 = 300. Any other code
		// in the nibble is kept as the size itself.
		switch (fValueSize) {
		case EOPStreamConst.C_STREAM_LEN_1_BYTE:
			fValueSize=fBuffer.getByte(vPos++);
			break;
		case EOPStreamConst.C_STREAM_LEN_2_BYTES:
			fValueSize=fBuffer.getByte(vPos++);
			fValueSize = fValueSize *256+fBuffer.getByte(vPos++);
			break;
		case EOPStreamConst.C_STREAM_LEN_3_BYTES:
			fValueSize=fBuffer.getByte(vPos++);
			fValueSize = fValueSize *256+fBuffer.getByte(vPos++);
			fValueSize = fValueSize *256+fBuffer.getByte(vPos++);
			break;
		}
		fPosValue = vPos;
	};
	int toValue() throws Throwable{
		if (fPosValue<=0) throw new Throwable("TOPStreamReader - strumień nie zainicjowany");
		// The sums are taken as long so a huge size cannot wrap below the limit; the value must
		// end within the stream's range of the backing array.
		if (fValueSize<0 || (long)fPosValue+fValueSize>(long)fBufferOffset+fBufferSize)
			throw new Throwable("TOPStreamReader - rozmiar pola poza buforem");
		return fPosValue;
	};

	/**
	 * Identyfikator Pola
	 * @return ID pola
	 */
	public int getIdValue(){return fIdValue;}
	
	/**
	 * Rozmiar danych pola
	 * @return Rozmiar
	 */
	public int getValueSize(){return fValueSize;}
	
	/**
	 * Typ danych pola
	 * @return Typ
	 * @throws Throwable
	 */
	public EOPStreamValueType getValueType() throws Throwable{
		EOPStreamValueType vResult;
		
		switch (fValueType){
		  case EOPStreamConst.C_STREAM_TYP_INTEGER:
		  case EOPStreamConst.C_STREAM_TYP_INTEGER_NEG: vResult = EOPStreamValueType.stInteger; break;
		  case EOPStreamConst.C_STREAM_TYP_FLOAT:       vResult = EOPStreamValueType.stFloat; break;
		  case EOPStreamConst.C_STREAM_TYP_DATETIME:    vResult = EOPStreamValueType.stDateTime; break;
		  case EOPStreamConst.C_STREAM_TYP_ANSI_STRING: vResult = EOPStreamValueType.stAnsiString; break;
		  case EOPStreamConst.C_STREAM_TYP_STRUCT:      vResult = EOPStreamValueType.stStruct; break;
		  case EOPStreamConst.C_STREAM_TYP_UTF8_STRING: vResult = EOPStreamValueType.stUtf8String; break;
		  case EOPStreamConst.C_STREAM_TYP_EX:          vResult = EOPStreamValueType.stNull; break;
		  default: throw new Throwable("TOPStreamReader - getValueType: Nieznany typ pola");
		}
		return vResult;
	}
	/**
	 * Jeśli pole zawiera identyfikator systemowy to jego typ, jeśli nie to stField
	 * @return Typ
	 */
	public EOPStreamSysType getSysType(){
		EOPStreamSysType vResult;

		// Any id that is not one of the five system ids, including -1 for named fields, is
		// reported as an ordinary field.
		switch (fIdValue){
		  case EOPStreamConst.C_Stream_Sys_Record:        vResult= EOPStreamSysType.stRecord; break;
		  case EOPStreamConst.C_Stream_Sys_DeleteRecord:  vResult= EOPStreamSysType.stDeleteRecord; break;
		  case EOPStreamConst.C_Stream_Sys_BeginSection:  vResult= EOPStreamSysType.stBeginSection; break;
		  case EOPStreamConst.C_Stream_Sys_EndRecords:    vResult= EOPStreamSysType.stEndRecords; break;
		  case EOPStreamConst.C_Stream_Sys_EndSection:    vResult= EOPStreamSysType.stEndSection; break;
		  default:   vResult= EOPStreamSysType.stField; break;
		}
		return vResult;
	}
	
	/**
	 * Przejście na następne pole
	 * @throws Throwable
	 */
	public void Next() throws Throwable{
		// toValue throws at the end or when the value overruns the buffer, so Next never silently
		// steps past the data.
		int p = toValue();
		p += fValueSize;
		fPos=p;
		decodeHeader();
	}
	/**
	 * Przejście na pierwsze pole
	 */
	public void First(){
		fPos = fBufferOffset;
		decodeHeader();
	};
	/**
	 * Czyszczenie informacji
	 */
	public void Clear(){
		fPos=0;
		fPosValue=0;
		fBuffer.Clear();
		fBufferSize=0;
	}
	/**
	 * Czy nastapił koniec strumienia danych
	 * @return true jeśli koniec, false w przeciwnym przypadku
	 */
	public boolean Eof(){
		// Position is relative to fBufferOffset, so this compares against the stream length, not
		// the array length.
		return fBuffer == null|| Position()>=fBufferSize;
	};
	/**
	 * Pozycja w buforze od początku informacji
	 * @return pozycja
	 */
	public int Position(){
		return fPos-fBufferOffset;
	}

	/**
	 * Pobiera wartość pola w postaci int
	 * @return wartość
	 * @throws Throwable
	 */
	public int getInt() throws Throwable{
		EOPStreamValueType vVT;
		int vLen;
		int vPos;
		long vResult;
		
		vVT = getValueType();
		if (vVT != EOPStreamValueType.stInteger) throw new Throwable("TOPStreamReader - Pole nie jest INT");

		vLen = getValueSize();
		vPos = toValue();

		// Integers are stored least significant byte first, so reading starts at the last byte.
		// Example: bytes 0x2C 0x01 give 0x01*256+0x2C = 300; a size of 0 yields 0.
		vPos+=vLen-1;
		vResult=0;
		while (vLen>0) {
			vResult =vResult*256+fBuffer.getByte(vPos--);
			vLen--;
		}
		// Negatives are stored as a magnitude with the NEG type; masking to 32 bits and casting
		// turns -5 back into -5 and a magnitude of 2147483648 into Integer.MIN_VALUE.
		if (fValueType==EOPStreamConst.C_STREAM_TYP_INTEGER_NEG) vResult=-vResult;
		vResult=0xFFFFFFFFl & vResult;
		return (int)vResult;
	};
	/**
	 * Pobiera wartość pola w postaci double
	 * @return wartość
	 * @throws Throwable
	 */
	public double getFloat() throws Throwable{
		EOPStreamValueType vVT;
		int vLen;
		int vPos;
		double vResult=Double.NaN;
		
		vVT = getValueType();
		if (vVT != EOPStreamValueType.stFloat) throw new Throwable("TOPStreamReader - Pole nie jest Float");
		
		vLen = getValueSize();
		vPos = toValue();

		// Only a 4-byte float or an 8-byte double payload is accepted; TOPStreamWriter.setFloat
		// always writes 8 bytes.
		switch (vLen) {
		case 4: vResult = fBuffer.getFloat(vPos);break;
		case 8: vResult = fBuffer.getDouble(vPos);break;
		default:throw new Throwable("TOPStreamReader - Nieprawidłowy rozmiar Float");
		}
		return vResult;
	};

	/**
	 * Pobiera wartość pola w postaci String
	 * @return wartość
	 * @throws Throwable
	 */
	public String getString() throws Throwable{
		EOPStreamValueType vVT;
		int vLen;
		int vPos;

		vVT = getValueType();
		// Only the UTF-8 type is read; a field typed as ANSI string is rejected here.
		if (vVT != EOPStreamValueType.stUtf8String) throw new Throwable("TOPStreamReader - Pole nie jest String");

		vLen = getValueSize();
		vPos = toValue();

		if (vLen==0) return "";
		// vPos is absolute, so the whole backing array is passed and the offset needs no further
		// adjustment.
		return new String(fBuffer.getBytes(),vPos,vLen,"UTF8");
	};

	
	/**
	 * Pobiera wartość pola w postaci ciągu bajtów
	 * @return wartość
	 * @throws Throwable
	 */
	public byte [] getStruct() throws Throwable{
		EOPStreamValueType vVT;
		int vLen;
		int vPos;
		byte []vResult;
		
		vVT = getValueType();
		if (vVT != EOPStreamValueType.stStruct) throw new Throwable("TOPStreamReader - Pole nie jest Struct");

		vLen = getValueSize();
		vPos = toValue();

		vResult = new byte[vLen];
		// The value is copied out, so the result stays valid after the buffer is reused.
		System.arraycopy(fBuffer.getBytes(), vPos, vResult, 0, vLen);
		return vResult;
	};


	/**
	 * Pobiera wartość pola w postaci double
	 * @return wartość
	 * @throws Throwable
	 */
	public double getOleDateTime() throws Throwable{
		EOPStreamValueType vVT;
		int vLen;
		int vPos;
		double vResult=Double.NaN;
		
		vVT = getValueType();
		if (vVT != EOPStreamValueType.stDateTime) throw new Throwable("TOPStreamReader - Pole nie jest DateTime");
		
		vLen = getValueSize();
		vPos = toValue();

		// A 4-byte payload is an int, the form TOPStreamWriter.setOleDateTime uses for values
		// without a fractional part; 8 bytes is a double.
		switch (vLen) {
		case 4: vResult = fBuffer.getInt(vPos);break;
		case 8: vResult = fBuffer.getDouble(vPos);break;
		default:throw new Throwable("TOPStreamReader - Nieprawidłowy rozmiar pola DateTime");
		}
		return vResult;
	};

	
	
	
	
	
}
