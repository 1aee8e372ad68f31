/*
 * Maps a sequence-number string to an entry string; LogPlugIn.getJVMNamingService supplies the
 * implementation.
 */
package com.sydalia.javaperf.log;

public interface JVMNamingService {
	String createEntry(String seqNo);
}
