/*
 * Static helpers for bit-level work on ints: a padded binary string, and splitting or joining
 * 16-bit words and 8-bit bytes.
 */
package org.belriren.custom.util;

public final class Macros {

	public final static String toBinaryString(int i)	{
	        String binStr = Integer.toBinaryString(i);
	        StringBuffer buf = new StringBuffer(binStr);
	        int count = binStr.length();
	        
	        if (count < 32) {
	        	
  	        	int zeroCount = 32 - count;
	        	 
  	        	for (int k = 0; k < zeroCount; ++k)
  	        		buf.insert(0, '0');
  			}
	        // A space goes after each 8-bit group, and each insert shifts later text by one, hence
	        // offsets 8, 17, 26; e.g. 5 gives 00000000 00000000 00000000 00000101.
	        int offset = 8;
	        
	        for (int k = 0; k < 3; ++k, offset += 9)
	        	buf.insert(offset, ' ');
	        
	        return buf.toString();
	    }

    public final static byte getHiByte(int i)  {
        return  (byte) ( ( i >> 8 ) & 0x000000FF );
    }

    public final static int getHiWord(int i)  {
        return  ( i >> 16 ) & 0x0000FFFF;
    }

    public final static byte getLoByte(int i)  {
        return  (byte) (  i & 0x000000FF );
    }

    public final static int getLoWord(int i)  {
        return  i & 0x0000FFFF ;
    }

    /**
     * E.g. lo 0x1234 and hi 0xABCD give 0xABCD1234; only the low 16 bits of each argument are
     * kept.
     */
    public final static int makeDWORD(int lo, int hi)  {
        return  ( lo & 0x0000FFFF ) | ( ( hi & 0x0000FFFF ) << 16 );
    }

    public final static int makeWORD(int lo, int hi)  {
        return  ( lo & 0x000000FF ) | ( ( hi & 0x000000FF ) << 8 );
    }

}
