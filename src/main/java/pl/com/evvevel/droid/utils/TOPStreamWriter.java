/*
 * Builds the byte stream that TOPStreamReader decodes, appending one field at a time at fPos. Each
 * setter calls setHeader, which reserves room, writes the type byte, a one-byte id and any length
 * bytes, moves fPos past the payload and returns the payload index; the setter then fills the
 * payload. Record and section markers are written as integer fields under system ids.
 * getStreamCopy returns exactly the fPos bytes written.
 */
package pl.com.evvevel.droid.utils;

import java.io.UnsupportedEncodingException;

public class TOPStreamWriter {

	private OPBytes fBuffer;
	private int fPos;

	public TOPStreamWriter(){
		fBuffer = new OPBytes(20);
		fPos=0;
	};

	/**
	 * Zarezerwowanie pamięci
	 * @param iSize Ile Bajtów chcemy zarezerwować
	 * @return Miejsce
	 * @throws Throwable
	 */
	int getMem(int iSize) throws Throwable{
		// Growth keeps fPos+iSize strictly below the size and adds 200 spare bytes; when
		// isOwnBytes is false the buffer cannot grow, so writing past its end throws.
		if ((fPos+iSize)>=fBuffer.Size()){
			if (fBuffer.isOwnBytes()){
				int vNewSize=fPos+iSize+200;
				
				fBuffer.Realloc(vNewSize);
			}else{
				throw new Throwable("TOPStreamWriter - getMem: brak miejsca");
			}
		}
		return fPos;
	};
	
	int setHeader(int iIdValue, int iTyp, int iLen) throws Throwable{
		int vPos,vIdxHValue,vTyp;
		// iLen+5 covers the type byte, the id byte and at most three length bytes.
		vPos = getMem(iLen+5);  
		
		// Short lengths fit in the low nibble itself; longer ones get 1, 2 or 3 big-endian length
		// bytes. Example: 300 is at least 256 but below 65536, so it is written as 0x01 0x2C.
		if (iLen<EOPStreamConst.C_STREAM_LEN_1_BYTE){
			vTyp=iLen;
		}else if (iLen<256){
			vTyp=EOPStreamConst.C_STREAM_LEN_1_BYTE;
		}else if (iLen<65536){
			vTyp=EOPStreamConst.C_STREAM_LEN_2_BYTES;
		}else if (iLen<0x1000000){
			vTyp=EOPStreamConst.C_STREAM_LEN_3_BYTES;
		}else throw new Throwable("TOPStreamWriter - setHeader: Pole zawiera za dużą liczbę danych");

		vIdxHValue = vPos;
		
		fBuffer.setByte(vIdxHValue++,((iTyp&7)<<4)|vTyp);   
		// The id takes a single byte, matching the one-byte id the reader decodes.
		fBuffer.setByte(vIdxHValue++,iIdValue);   
		switch (vTyp){
			case EOPStreamConst.C_STREAM_LEN_1_BYTE : fBuffer.setByte(vIdxHValue++,iLen);break;
			case EOPStreamConst.C_STREAM_LEN_2_BYTES : 
				{
					fBuffer.setByte(vIdxHValue++,(iLen>>8)&0xFF);   
					fBuffer.setByte(vIdxHValue++, iLen&0xFF); break;
				}
			case EOPStreamConst.C_STREAM_LEN_3_BYTES : 
			{
				fBuffer.setByte(vIdxHValue++,(iLen>>16)&0xFF);   
				fBuffer.setByte(vIdxHValue++,(iLen>>8)&0xFF);   
				fBuffer.setByte(vIdxHValue++, iLen&0xFF); break;
			}
		}
		// fPos moves past the payload before it is written, so the caller must fill iLen bytes
		// starting at the returned index.
		fPos = vIdxHValue + iLen;
		return vIdxHValue;
	};
	public void Clear(){
		fBuffer.Clear();
		fPos=0;
	};

	/*
	 *  Rozpoczęcie nowej sekcji
	 */
	public void BeginSection(int iIdValue) throws Throwable{
		// The reader maps this system id to stBeginSection; the section id is the value.
		setInt(EOPStreamConst.C_Stream_Sys_BeginSection,iIdValue);
	}

	/*
	 *  Zakończenie sekcji
	 */
	public void EndSection() throws Throwable{
		setInt(EOPStreamConst.C_Stream_Sys_EndSection,0);
	};	
	
	
	public void NewRecord() throws Throwable{
		setInt(EOPStreamConst.C_Stream_Sys_Record,0);
	};

	public boolean isSystemName(int iIdValue){
		return (iIdValue==EOPStreamConst.C_Stream_Sys_BeginSection)||(iIdValue==EOPStreamConst.C_Stream_Sys_EndSection)
				||(iIdValue==EOPStreamConst.C_Stream_Sys_Record)||(iIdValue==EOPStreamConst.C_Stream_Sys_DeleteRecord)
				||(iIdValue==EOPStreamConst.C_Stream_Sys_EndRecords);
	};

	
	public void setInt(int iIdValue,int iValue) throws Throwable{
		int vTyp;
		int vSize;
		// Widened to long so that negating Integer.MIN_VALUE gives 2147483648 instead of
		// overflowing.
		long vValue=iValue;

		//dekodujemy liczbę
		if (vValue<0) {
			vTyp=EOPStreamConst.C_STREAM_TYP_INTEGER_NEG;
			vValue=-vValue;
		}else vTyp=EOPStreamConst.C_STREAM_TYP_INTEGER;

		//obcinamy liczbę
		vSize=4;
		long tmp=vValue;
		// Drops leading zero bytes; the mask also covers bits above 31, so bits shifted up there
		// stop the loop. Example: 300 shifts twice before 0x01 reaches the top byte, leaving 2
		// bytes; 0 ends with size 0 and no payload.
		while (vSize>0 && (0xFF000000 & tmp)==0){
			vSize--;
			tmp=tmp<<8;
		}
		int vPos = setHeader(iIdValue,vTyp,vSize);
		// Least significant byte first, the order TOPStreamReader.getInt reads back: 300 becomes
		// 0x2C 0x01.
		while (vSize>0){
			fBuffer.setByte(vPos++,(int) (vValue&0xFF));   
			vSize--;
			vValue=vValue>>8;
		}
	};

	public void setFloat(int iIdValue,double iValue) throws Throwable{
		int vPos = setHeader(iIdValue,EOPStreamConst.C_STREAM_TYP_FLOAT,8);
		fBuffer.setDouble(vPos,iValue);
	};
	public void setString(int iIdValue,String iValue) throws Throwable{
		byte[] b;
		try {
			b = iValue.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			// If the charset is unavailable, an empty string is written instead.
			b = new byte[0];
		}
		int vPos = setHeader(iIdValue, EOPStreamConst.C_STREAM_TYP_UTF8_STRING, b.length);
		if (b.length>0) System.arraycopy(b , 0, fBuffer.getBytes(), vPos, b.length);
	};
	public void setStruct(int iIdValue,byte []iData,int iStart,int iSize) throws Throwable{
		int vPos = setHeader(iIdValue,EOPStreamConst.C_STREAM_TYP_STRUCT,iSize);
		if (iSize>0) System.arraycopy(iData , iStart, fBuffer.getBytes(), vPos, iSize);
	};
	public void setStruct(int iIdValue,byte []iData) throws Throwable{
		setStruct(iIdValue, iData, 0, iData.length);
	};

	/**
	 * Zapisuje wartość daty i czasu
	 * @param iIdValue ID zmiennej
	 * @param iValue Dane
	 * @throws Throwable
	 */
	void setOleDateTime(int iIdValue,double iValue) throws Throwable{
		int vPos;
		// Whole-number values take the 4-byte int form and others the 8-byte double; the reader
		// accepts both.
		if (iValue==Math.floor(iValue)){
			vPos = setHeader(iIdValue,EOPStreamConst.C_STREAM_TYP_DATETIME,4);
			fBuffer.setInt(vPos, (int) iValue);
		}else{
			vPos = setHeader(iIdValue,EOPStreamConst.C_STREAM_TYP_DATETIME,8);
			fBuffer.setDouble(vPos, iValue);
		}
	};
	
	
	public int Size(){return fPos;};
	
	public byte [] getStream(){
		// The backing array may be longer than the data; only the first Size() bytes were written.
		return fBuffer.getBytes();
	}
	public byte [] getStreamCopy(){
		byte []data;
		data = new byte[fPos];
		System.arraycopy(fBuffer.getBytes(), 0, data, 0, fPos);
		return data; 
	}

	/**
	 * Later writes go into the given array from index 0; getMem decides through isOwnBytes whether
	 * it may grow.
	 */
	public void setBuffer(byte []iBytes) {
		this.Clear();
		fBuffer.setBytes(iBytes);
	}
	public int StreamSize(){
		return fPos;
	}
}
