/*
 * Evaluates a boolean expression encoded as byte tokens in postfix order, using a stack of up to
 * 255 values. Oblicz decodes each token, lets doFunc pop operands and set the result, then pushes
 * that result. The expression counts as valid only if exactly one value remains at the end.
 */
package pl.com.evvevel.droid.utils;

public class TOPWyrazenieBool {
	public class refBool{
		public boolean value=false;
	}
	
	boolean []fStos = new boolean[255];
	int fStosCount=0;

	boolean Pop() throws Exception{
		if (fStosCount<=0) throw new Exception("Pop");
		fStosCount--;
		return fStos[fStosCount];
	}

	void Push(boolean iValue){
		fStos[fStosCount++]=iValue;
	}

	/**
	 * Codes 1-3 pop two values, 4 pops one, and 5 and 6 fold the whole stack; for 0 and unknown
	 * codes the token's default bit stays the result.
	 */
	protected boolean doFunc(int iTyp,refBool iWynik,byte []iParametry) throws Exception{
		boolean vResult;

		vResult=false;
		switch (iTyp) {
			case 0: 	break;
			case 1: {	//and
				boolean e1;
				boolean e2;
				e1 = Pop();
				e2 = Pop();
				if (e1&&e2) vResult=true;
				iWynik.value=vResult;
				break;
			}
			case 2: 	{// or
				boolean e1;
				boolean e2;
				e1 = Pop();
				e2 = Pop();
				if (e1||e2) vResult=true;
				iWynik.value=vResult;
				break;
			}
			case 3: 	{// OP_BOOL_Equal:
				boolean e1;
				boolean e2;
				e1 = Pop();
				e2 = Pop();
				if (e1==e2) vResult=true;
				iWynik.value=vResult;
				break;
			}
			case 4: 	{//OP_BOOL_Not:
				if (Pop()==false) vResult=true;
				iWynik.value=vResult;
				break;
			}
			case 5: 	{//OP_BOOL_And:
				boolean e1;
				iWynik.value=true;
				while (fStosCount>0){
					e1 = Pop();
					iWynik.value=iWynik.value && e1;
				} 
				break;
			}
			case 6: 	{//OP_BOOL_Or:
				boolean e1;
				iWynik.value=false;
				while (fStosCount>0){
					e1 = Pop();
					iWynik.value=iWynik.value || e1;
				} 
				break;
			}
			default: 	return vResult;
		}
		return true;
	}
	
	public boolean Oblicz(byte[] iWB) {
		byte vProc;
		byte []vParam;
		int vLen;

		int vIndex;
		refBool vDef;
		boolean vResult=false;

		// puste wyrażenie jest prawdziwe
		if (iWB==null) return true;
		if (iWB.length==0) return true;

		try{
			fStosCount=0;
			vIndex=0;
			vDef=new refBool();
			while (vIndex<iWB.length){
				// Bit 7 gives the token's default value and bits 5-6 its parameter length, with 3
				// meaning the length is in the next byte. Bits 5-6 are not masked out of vProc, so
				// a token with a length is none of codes 1-6 and pushes its default. Example: 0x80
				// 0x00 0x01 pushes true, pushes false, then ANDs them to false.
				vProc=(byte) (iWB[vIndex] & 0x7F);
				vDef.value = ((iWB[vIndex] & 0x80) != 0);
				vLen=(iWB[vIndex]>>5)&3;
				if (vLen==3) vLen = iWB[++vIndex];
				vIndex++;
				vParam = new byte[vLen];
				if (vLen>0){
					System.arraycopy(iWB, vIndex, vParam, 0, vLen);
				}
				vIndex=vIndex+vLen;
				doFunc(vProc,vDef,vParam);
				Push(vDef.value);
			}
			// Stack overflow, underflow or a final count other than one all end in the catch and
			// yield false.
			if (fStosCount==1) vResult=Pop();
			else throw new Exception("B\u0142\u0105d w WB");
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}

		return vResult;
	}

}
