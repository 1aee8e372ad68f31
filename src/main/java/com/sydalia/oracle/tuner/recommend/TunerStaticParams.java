package com.sydalia.oracle.tuner.recommend;

/**
 * Static parameters used by the tuner recommend classes.
 * 
 *
 */
public class TunerStaticParams {

	public static final String PATH_SEP = System.getProperty("file.separator");
	
	/**
	 * Relative path joined to the install root with the platform separator, e.g.
	 * products/oracle/bin on Unix.
	 */
	public static final String ORACLE_XML_FILE_LOCATION = "products" +PATH_SEP + "oracle" + PATH_SEP + "bin";
	public static final String DICTIONARY_DS_STMT_FILE = "object_recommend";
	
}
