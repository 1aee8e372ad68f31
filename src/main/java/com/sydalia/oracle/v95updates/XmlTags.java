package com.sydalia.oracle.v95updates;

/**
 *  XmlTags relevant to Ora collectors update
 *
 */
public final class XmlTags {
	  
	  
	/**
	 * Product code passed together with per instance calls.
	 */
	final public static String ORA_PROD = "OR";
	
	final public static String ORA_FP_INSTALL = "FP";    
    
	/**
	 * Installation code of the Oracle collector, used when listing collector instances.
	 */
	final public static String ORA_COL_INSTALL = "ORCOL";
	
    // indepth-oracle technology Installation Code 
    final public static String TECH = "OR";
	
    // Windows OS Flavor
    final public static String WIN = "WIN";
	
	// Unix OS Flavor
    final public static String UNIX = "UNIX";
	
    
	
}
