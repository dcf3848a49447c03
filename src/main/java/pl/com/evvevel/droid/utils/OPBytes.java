/*
 * Wraps a byte array and reads or writes 1-, 2-, 4- and 8-byte integers, floats and doubles at a
 * given offset, all little-endian. The wrapper either owns its array, made by Alloc, Clear or
 * setBytesAsCopy, or shares one passed in through setBytes or setOPBytes. The fOwn flag records
 * which, and Realloc grows only an owned array. No accessor checks bounds, so callers must size
 * the array first. An offset out of range throws from the array access or from ByteBuffer.
 */
package pl.com.evvevel.droid.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OPBytes
{
    /**
     * Backing array; both constructors leave it non-null, and the no-arg one leaves it empty.
     */
    private byte[] fBytes               = null;
    /**
     * True when fBytes was allocated here; a shared array sets it false so Realloc leaves it
     * alone.
     */
    private boolean fOwn                = false;
    
    public OPBytes()
    {
        Clear();
    }

    public OPBytes(int iAllocSize)
    {
        Alloc(iAllocSize);
    }

    public void Alloc(int iAllocSize)
    {
        fOwn = true;
        fBytes = new byte[iAllocSize];
    }
    
    /**
     * Copies iSize bytes starting at iStart into a fresh array, so later writes to the source do
     * not show here.
     */
    public void setBytesAsCopy(byte[] iBytes, int iStart, int iSize)
    {
        fOwn = true;
        fBytes = new byte[iSize];
        System.arraycopy(iBytes, iStart, fBytes, 0, iSize);
    }

    /**
     * Shares the caller's array: writes through this object change it, and Realloc will not grow
     * it.
     */
    public void setBytes(byte[] iBytes)
    {
        fOwn = false;
        fBytes = iBytes;
    }

    public void setOPBytes(OPBytes iBytes)
    {
        fOwn = false;
        // Takes the other wrapper's current array; if that wrapper later reallocates, the two stop
        // sharing storage.
        fBytes = iBytes.fBytes;
    }

    public void Clear()
    {
        Alloc(0);
    }

    public boolean isOwnBytes()
    {
        return fOwn;
    }
    
    public int Size()
    {
        return fBytes.length;
    }

    public void Realloc(int iNewSize)
    {
        // Grows only: a smaller or equal iNewSize, or a shared array, leaves fBytes as it is. Old
        // bytes stay at the front and the added bytes are zero.
        if( fOwn && fBytes.length < iNewSize )
        {
            byte[] newBytes = new byte[iNewSize];
            System.arraycopy(fBytes, 0, newBytes, 0, fBytes.length);
            fBytes = newBytes;
        }
    }

    public int getInt(int iOffset)
    {
        int result = 0;
        result |= fBytes[iOffset++] & 0xff;
        result |= (fBytes[iOffset++] & 0xff) << 8;
        result |= (fBytes[iOffset++] & 0xff) << 16;
        // The top byte is not masked, because the shift by 24 pushes its sign-extension bits out.
        // For example, bytes 00 00 00 FF give 0xFF000000, which is -16777216.
        result |= fBytes[iOffset++] << 24;
        return result; 
    }

    public long getUInt(int iOffset)
    {
        long result = 0;
        result |= fBytes[iOffset++] & 0xff;
        result |= (fBytes[iOffset++] & 0xff) << 8;
        result |= (fBytes[iOffset++] & 0xff) << 16;
        // Widening to long before the shift keeps bit 31 from making the result negative. Bytes FF
        // FF FF FF give 4294967295, not -1.
        result |= ((long)(fBytes[iOffset++] & 0xff)) << 24;
        return result; 
    }

    public long getLong(int iOffset)
    {
        long result = 0;
        result |= fBytes[iOffset++] & 0xff;
        result |= (fBytes[iOffset++] & 0xff) << 8;
        result |= (fBytes[iOffset++] & 0xff) << 16;
        // From the fourth byte on, each byte is widened to long before shifting. An int shift by
        // 32 or more would wrap, because Java masks int shift counts to 5 bits.
        result |= (long)(fBytes[iOffset++] & 0xff) << 24;
        result |= (long)(fBytes[iOffset++] & 0xff) << 32;
        result |= (long)(fBytes[iOffset++] & 0xff) << 40;
        result |= (long)(fBytes[iOffset++] & 0xff) << 48;
        result |= (long)(fBytes[iOffset++] & 0xff) << 56;
        return result; 
    }

    public int getWord(int iOffset)
    {
        int result = 0;
        result |= fBytes[iOffset++] & 0xff;
        result |= (fBytes[iOffset++] & 0xff) << 8;
        return result; 
    }

    public int getByte(int iOffset)
    {
        // The mask returns 0 to 255 rather than the signed byte value.
        return fBytes[iOffset] & 0xff;
    }

    public void setInt(int iOffset, int iValue)
    {
        // Stores the least significant byte first, as getInt reads it. For example, 0x12345678 is
        // stored as 78 56 34 12.
        fBytes[iOffset++] = (byte)(iValue & 0xff);
        fBytes[iOffset++] = (byte)((iValue >>> 8) & 0xff);
        fBytes[iOffset++] = (byte)((iValue >>> 16) & 0xff);
        fBytes[iOffset++] = (byte)((iValue >>> 24) & 0xff);
    }

    public void setUInt(int iOffset, long iValue)
    {
        // Only the low 32 bits of iValue are stored, which is the inverse of getUInt.
        fBytes[iOffset++] = (byte)(iValue & 0xff);
        fBytes[iOffset++] = (byte)((iValue >>> 8) & 0xff);
        fBytes[iOffset++] = (byte)((iValue >>> 16) & 0xff);
        fBytes[iOffset++] = (byte)((iValue >>> 24) & 0xff);
    }

    public void setLong(int iOffset, long iValue)
    {
        fBytes[iOffset++] = (byte)(iValue & 0xff);
        fBytes[iOffset++] = (byte)((iValue >>> 8) & 0xff);
        fBytes[iOffset++] = (byte)((iValue >>> 16) & 0xff);
        fBytes[iOffset++] = (byte)((iValue >>> 24) & 0xff);
        fBytes[iOffset++] = (byte)((iValue >> 32) & 0xff);
        fBytes[iOffset++] = (byte)((iValue >>> 40) & 0xff);
        fBytes[iOffset++] = (byte)((iValue >>> 48) & 0xff);
        fBytes[iOffset++] = (byte)((iValue >>> 56) & 0xff);
    }

    public void setWord(int iOffset, int iValue)
    {
        fBytes[iOffset++] = (byte)(iValue & 0xff);
        fBytes[iOffset++] = (byte)((iValue >>> 8) & 0xff);
    }

    public void setByte(int iOffset, int iValue)
    {
        fBytes[iOffset] = (byte)(iValue & 0xff);
    }
    
    public void setFloat(int iOffset, float iValue)
    {
        // The wrap does not copy, so putFloat writes straight into fBytes; the little-endian order
        // matches the integer accessors.
        ByteBuffer bb = ByteBuffer.wrap(fBytes);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putFloat(iOffset, iValue);
    }
    
    public float getFloat(int iOffset)
    {
        ByteBuffer bb = ByteBuffer.wrap(fBytes);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getFloat(iOffset);
    }

    public double getDouble(int iOffset)
    {
        ByteBuffer bb = ByteBuffer.wrap(fBytes);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getDouble(iOffset);
    }

    public void setDouble(int iOffset, double iValue)
    {
        ByteBuffer bb = ByteBuffer.wrap(fBytes);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putDouble(iOffset, iValue);
    }
    
    public void setData(int iOffset, byte[] iValue, int iStart, int iSize)
    {
        // Copies into the array without growing it, so the target range must already fit.
        System.arraycopy(iValue, iStart, fBytes, iOffset, iSize);
    }
    
    public void setData(int iOffset, byte[] iValue)
    {
        System.arraycopy(iValue, 0, fBytes, iOffset, iValue.length);
    }

    public byte[] getBytes()
    {
        // Returns the live backing array, not a copy, so changes made through it show in this
        // object.
        return fBytes;
    }
    
}
