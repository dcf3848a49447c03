/*
 * Holds a message as typed values keyed by an integer id, kept in an ArrayList sorted by id so
 * findValue and DeleteValue can binary-search it. Setters remove an entry when given 0, 0.0 or
 * null. Getters answer 0, 0.0, "" or an empty array when an id is missing or holds another type,
 * so absence stands for the default. toStream wraps the values in a section tagged with the
 * message type, and fromStream reads one back. Protected hooks let subclasses sync fields, set
 * defaults and handle nested sections.
 */
package pl.com.evvevel.droid.utils;

import java.util.ArrayList;
import java.util.Collections;

public class TOPStreamMessage {

	/**
	 * One stored value: TypValue says which Typ* field is meaningful, and compareTo orders by
	 * IdValue alone, the order binary search relies on.
	 */
	class TOPValue implements Comparable<TOPValue>{

		public static final int vtypInt = 0; // int

		public static final int vtypFloat = 1; // double

		public static final int vtypDateTime = 2; // TDataTime

		public static final int vtypString = 3; // utf-8 string

		public static final int vtypStruct = 4; // data stream

		public static final int vtypNull = 5; // TnullRec - pusty rekord

		public int IdValue;
		public int TypValue;
		public int TypInt;
		public double TypFloat;
		public double TypOleDateTime;
		public String TypString;
		public byte[] TypStruct;
		
		@Override
		public int compareTo(TOPValue iValue) {

			return IdValue - iValue.IdValue;
		}
		
	}

	private int fTypKomunikatu = 0;

	private ArrayList<TOPValue> fList = new ArrayList<TOPValue>();

	public TOPStreamMessage() {
	}

	public TOPStreamMessage(int iTypKomunikatu) {
		fTypKomunikatu = iTypKomunikatu;
	}

	// Typ komunikatu ktory jest aktualnie ladowany
	public int _TypKomunikatu() {
		return fTypKomunikatu;
	}

	/**
	 * A missing id makes binarySearch return minus the insertion point minus one, so -index - 1
	 * inserts where the order is kept. For ids [3, 7], id 5 gives -2, is inserted at 1, and the
	 * list becomes [3, 5, 7]. A new entry has TypValue 0, vtypInt, until the caller sets it.
	 */
	TOPValue findValue(int iIdValue, boolean iczyUtworzucGdyBrak) {
		TOPValue inTOPValue = new TOPValue();
		TOPValue vRec;
		
		inTOPValue.IdValue = iIdValue;

		
		int index = Collections.binarySearch(fList, inTOPValue);
		if (index >= 0){
			vRec = fList.get(index);
		}
		else if(iczyUtworzucGdyBrak){
			fList.add(-index - 1, inTOPValue);
			vRec = inTOPValue;
		}
		else{
			vRec = null;
		}
			
		return vRec;
	}
	
	protected void DeleteValue(int iIdValue){
		
		TOPValue inTOPValue = new TOPValue();

		inTOPValue.IdValue = iIdValue;		
		int index = Collections.binarySearch(fList, inTOPValue);
		if (index >= 0)
			fList.remove(index);			
	}

	void sprawdzEof(TOPStreamReader iStream) throws Throwable {
		if (iStream.Eof())
			throw new Throwable("TOPStreamMessage - fromStream poza strumieniem");
	}

	/**
	 * At a BeginSection, reads its id and offers it to do_ObsluzSekcje. If the hook leaves vOk at
	 * 0, the section is skipped by counting nesting depth until the matching EndSection, then the
	 * reader steps past it. For Begin A, Begin B, End B, End A, depth goes to 1 and back to 0, and
	 * End A ends the skip. Hitting the end of the stream first throws. A nonzero vOk leaves the
	 * reader where the hook put it.
	 */
	void opuscSekcje(TOPStreamReader iStream) throws Throwable {
		if (iStream.getSysType() == EOPStreamSysType.stBeginSection) {
			refInt vOk = new refInt(0);
			int vSekcja = iStream.getInt();
			do_ObsluzSekcje(vSekcja, iStream, vOk);
			if (vOk.Value == 0) {

				int inSection = 0;
				iStream.Next();
				while (true) {
					sprawdzEof(iStream);
					if (iStream.getSysType() == EOPStreamSysType.stBeginSection)
						inSection++;
					if (iStream.getSysType() == EOPStreamSysType.stEndSection) {
						if (inSection == 0) {
							iStream.Next();
							return;
						} else
							inSection--;
					}
					iStream.Next();
				}
			}
		}
	}

	void Clear() {
		fList.clear();
	}

	protected void BeforeToStream() {
	}

	protected void AfterFromStream() throws Throwable {
	}

	protected void do_ObsluzSekcje(int iIDSekcja, TOPStreamReader iStream, refInt vOk) throws Throwable {

	}

	protected void do_toStreamWstawSekcje(TOPStreamWriter iStream) throws Throwable {
	}

	/**
	 * Reads values until an EndSection or a Record marker, so a dataset can stop at each record
	 * boundary. Nested sections go through opuscSekcje, and value types without a case are passed
	 * over.
	 */
	void do_fromStream(TOPStreamReader iStream) throws Throwable {

		Clear();
		if (!iStream.Eof()) {
			while (!(iStream.getSysType() == EOPStreamSysType.stEndSection || iStream.getSysType() == EOPStreamSysType.stRecord) && (!iStream.Eof())) {
				if (iStream.getSysType() == EOPStreamSysType.stBeginSection) {
					opuscSekcje(iStream);
				} else {
					int vIdValue = iStream.getIdValue();
					switch (iStream.getValueType()) {
					case stInteger:
						setInt(vIdValue, iStream.getInt());
						break;
					case stFloat:
						setFloat(vIdValue, iStream.getFloat());
						break;
					case stDateTime:
						setOleDateTime(vIdValue, iStream.getOleDateTime());
						break;
					case stStruct:
						setStruct(vIdValue, iStream.getStruct());
						break;
					case stUtf8String:
						setString(vIdValue, iStream.getString());
						break;
					default:
						break;
					}
					iStream.Next();
				}
			}
		}
	}

	/**
	 * Zero numbers, empty strings, empty arrays and null-typed entries are not written, matching
	 * the getters' defaults for absent ids. Subsections from do_toStreamWstawSekcje follow all
	 * values.
	 */
	void do_toStream(TOPStreamWriter iStream) throws Throwable {

		TOPValue vValue;

		for (int i = 0; i < fList.size(); i++) {
			vValue = fList.get(i);

			switch (vValue.TypValue) {
			case TOPValue.vtypInt:
				if (vValue.TypInt != 0)
					iStream.setInt(vValue.IdValue, vValue.TypInt);
				break;
			case TOPValue.vtypFloat:
				if (vValue.TypFloat != 0.0D)
					iStream.setFloat(vValue.IdValue, vValue.TypFloat);
				break;
			case TOPValue.vtypDateTime:
				if (vValue.TypOleDateTime != 0.0D)
					iStream.setOleDateTime(vValue.IdValue, vValue.TypOleDateTime);
				break;
			case TOPValue.vtypString:
				if (vValue.TypString.length() > 0)
					iStream.setString(vValue.IdValue, vValue.TypString);
				break;
			case TOPValue.vtypStruct:
				if (vValue.TypStruct.length > 0)
					iStream.setStruct(vValue.IdValue, vValue.TypStruct, 0, vValue.TypStruct.length);
				break;
			case TOPValue.vtypNull:
				break;

			}
		}

		do_toStreamWstawSekcje(iStream);

	}

	protected void do_toDefaults() {

	}

	public int getInt(int iIdValue) {

		TOPValue vValue;
		
		vValue = findValue(iIdValue, false);
		if (vValue != null && vValue.TypValue == TOPValue.vtypInt)
			return vValue.TypInt;
		else
			return 0;
	}

	/**
	 * Storing 0 removes the id instead of keeping a zero entry. An existing entry of another type
	 * is overwritten as an int.
	 */
	public void setInt(int iIdValue, int iValue) {

		TOPValue vValue;
		
		if (iValue == 0) {
			DeleteValue(iIdValue);
		} else {
			vValue = findValue(iIdValue, true);
			vValue.TypInt = iValue;
			vValue.IdValue = iIdValue;
			vValue.TypValue = TOPValue.vtypInt;

		}
	}

	public double getFloat(int iIdValue) {
		TOPValue vValue;
		vValue = findValue(iIdValue, false);
		if (vValue != null && vValue.TypValue == TOPValue.vtypFloat)
			return vValue.TypFloat;
		else
			return 0.0D;
	}

	public void setFloat(int iIdValue, double iValue) {

		TOPValue vValue;
		
		if (iValue == 0.0D) {
			DeleteValue(iIdValue);
		} else {
			vValue = findValue(iIdValue, true);
			vValue.TypFloat = iValue;
			vValue.IdValue = iIdValue;
			vValue.TypValue = TOPValue.vtypFloat;
		}
	}

	public String getString(int iIdValue) {

		TOPValue vValue;

		String result = "";
		vValue = findValue(iIdValue, false);
		if (vValue != null) {
			if (vValue.TypValue == TOPValue.vtypString)
				result = vValue.TypString;
		}
		return result;
	}

	/**
	 * Only null deletes. An empty string is stored but skipped by do_toStream, and getString
	 * returns "" in both cases.
	 */
	public void setString(int iIdValue, String iValue) {

		TOPValue vValue;

		if (iValue == null) {
			DeleteValue(iIdValue);
		} else {
			vValue = findValue(iIdValue, true);
			vValue.TypString = iValue;
			vValue.IdValue = iIdValue;
			vValue.TypValue = TOPValue.vtypString;
		}
	}

	public double getOleDateTime(int iIdValue) {

		TOPValue vValue;

		vValue = findValue(iIdValue, false);
		if (vValue != null && vValue.TypValue == TOPValue.vtypDateTime)
			return vValue.TypOleDateTime;
		else
			return 0.0D;
	}

	public void setOleDateTime(int iIdValue, double iValue) {

		TOPValue vValue;
		
		if (iValue == 0.0D) {
			DeleteValue(iIdValue);
		} else {
			vValue = findValue(iIdValue, true);
			vValue.TypOleDateTime = iValue;
			vValue.IdValue = iIdValue;
			vValue.TypValue = TOPValue.vtypDateTime;
		}
	}

	/**
	 * Returns the stored array itself, and setStruct keeps the caller's reference, so changes to
	 * either array show in the message.
	 */
	public byte[] getStruct(int iIdValue) {

		TOPValue vValue;

		byte[] result = new byte[0];
		vValue = findValue(iIdValue, false);
		if (vValue != null) {
			if (vValue.TypValue == TOPValue.vtypStruct)
				result = vValue.TypStruct;
		}

		return result;
	}

	public void setStruct(int iIdValue, byte[] iValue) {

		TOPValue vValue;

		if (iValue == null) {
			DeleteValue(iIdValue);
		} else {
			vValue = findValue(iIdValue, true);
			vValue.TypStruct = iValue;
			vValue.IdValue = iIdValue;
			vValue.TypValue = TOPValue.vtypStruct;
		}
	}

	/**
	 * BeforeToStream runs first so a subclass can copy its state into values before the section is
	 * written.
	 */
	public void toStream(TOPStreamWriter iStream) throws Throwable {

		BeforeToStream();
		iStream.BeginSection(fTypKomunikatu);
		do_toStream(iStream);
		iStream.EndSection();
	}

	/**
	 * Requires a BeginSection, whose int becomes the message type. After the body, the end check
	 * requires the closing EndSection to be there, and Next steps past it before AfterFromStream
	 * runs.
	 */
	public void fromStream(TOPStreamReader iStream) throws Throwable {

		Clear();
		do_toDefaults();
		sprawdzEof(iStream);
		if (iStream.getSysType() == EOPStreamSysType.stBeginSection)
			fTypKomunikatu = iStream.getInt();
		else
			throw new Throwable("TOPStreamMessage - brak BeginSection");

		iStream.Next();
		do_fromStream(iStream);

		sprawdzEof(iStream);

		iStream.Next();
		AfterFromStream();

	}

}
