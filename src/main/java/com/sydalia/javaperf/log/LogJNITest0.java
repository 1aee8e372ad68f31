/*
 * Timing and test-call interface whose implementation comes from LogPlugIn.getLogJNITest0.
 */
package com.sydalia.javaperf.log;

public interface LogJNITest0 {

	long getProcessCPUTime();

	long currentTimeMillis();
	
	void testNativeSocketWrite();

	// For test purposes only
	void testUnicodeToCharPointer(String string);
	void testUnicodeToUTF8CharPointer(String string);
}
