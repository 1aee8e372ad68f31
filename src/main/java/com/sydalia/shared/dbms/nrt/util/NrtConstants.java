package com.sydalia.shared.dbms.nrt.util;

/**
 * Slice lengths are in milliseconds; each fits in an int, the largest being 86400000.
 */
public final class NrtConstants {

	public final static String DATA_FILE_POSTFIX = "xml";
	
	// 15 minutes in milliseconds
	public final static int SUMMARY_SLICE = 900000;
	
	// one day in milliseconds
	public final static int DB_SWITCH_SLICE = 86400000;
	
	// 8 hours in milliseconds
	public final static int PURGE_SLICE = 28800000;
	

}
