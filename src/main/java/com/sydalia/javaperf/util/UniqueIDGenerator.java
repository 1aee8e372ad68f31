/*
 * Builds identifier strings from the current millisecond time and a serial counter that restarts
 * at 0 whenever the millisecond changes, appending both through BaseJ64Codec.toJavaIdentifier
 * after an optional prefix. The public overloads funnel into generateUniqueID(String,
 * StringBuffer), which reads and updates the shared timestamp and serial under serialLock.
 */
package com.sydalia.javaperf.util;

public class UniqueIDGenerator
{
	public static String generateUniqueID()
	{
		final StringBuffer buffer = new StringBuffer();
		generateUniqueID(null, buffer);
		return(buffer.toString());
	}
	public static void generateUniqueID(StringBuffer buffer)
	{
		generateUniqueID(null, buffer);
	}
	public static String generateUniqueID(String prefix)
	{
		final StringBuffer buffer = new StringBuffer();
		generateUniqueID(prefix, buffer);
		return(buffer.toString());
	}
	private static long serialTimestamp;
	private static int serial;
	public static void generateUniqueID(String prefix, StringBuffer buffer)
	{
		long serialTimestamp;
		int serial;
		
		// The pair is copied into locals inside the lock so the encoding runs unlocked; three
		// calls within one millisecond get serials 0, 1 and 2.
		synchronized (serialLock)
		{
			final long timestamp = currentTimeMillis();
			
			if (timestamp != UniqueIDGenerator.serialTimestamp)
			{
				UniqueIDGenerator.serialTimestamp = timestamp;
				UniqueIDGenerator.serial = 0;
			}
			
			serialTimestamp = UniqueIDGenerator.serialTimestamp;
			serial = UniqueIDGenerator.serial;
			
			++UniqueIDGenerator.serial;
		}
		
		toJavaIdentifier(prefix, serialTimestamp, serial, buffer);
	}
	public static String toJavaIdentifier(String prefix, long timestamp, int serial)
	{
		final StringBuffer buffer = new StringBuffer();
		toJavaIdentifier(prefix, timestamp, serial, buffer);
		return(buffer.toString());
	}
	public static void toJavaIdentifier(String prefix, long timestamp, int serial, StringBuffer buffer)
	{
		if (prefix != null)
			buffer.append(prefix);
		
		BaseJ64Codec.toJavaIdentifier('a', timestamp, buffer);
		BaseJ64Codec.toJavaIdentifier('a', serial, buffer);
	}
	private static long currentTimeMillis()
	{
		return(System.currentTimeMillis());
	}
	
	private static final Object serialLock = new Object(){};
}
