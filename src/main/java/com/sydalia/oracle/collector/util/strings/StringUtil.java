package com.sydalia.oracle.collector.util.strings;

/**
 *  The Class StringUtil.
 */
public class StringUtil {

/**
	 * Get a specified or maximum length of bytes from the given string.
	 * @param str - the string which we want its bytes.
	 * @param length - the length we want to be returned.
	 */
	public static byte [] toByteArray(String str, int length )
	{
		
		int aligned_length = length;

		// getBytes uses the platform default charset, so the byte count can differ from the
		// character count.
		byte[] myBytes = str != null ? str.getBytes() : new byte[0];
		
		// The result always has exactly length bytes. For example, "abc" with length 5 gives the
		// bytes of "abc" followed by two zeros, and with length 2 it gives only "ab".
		byte[] toWrite = new byte [aligned_length];
		
		int byteArraySize = Math.min(aligned_length, myBytes.length);
		for (int i=0; i< byteArraySize;i++){
			toWrite[i]=myBytes[i];
		}
		
		return toWrite;
	
	}
}
