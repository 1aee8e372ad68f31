/*
 * Shared static helpers: install folder paths, a clock chosen by the logger running mode, the
 * local host name read from site configuration, and string clean-up for display values and for
 * file or logger names.
 */
package com.sydalia.db.collector.shared.i3.util;

import com.sydalia.db.collector.shared.i3.logger.LogWizard;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.time.I3Time;

import java.io.File;

public class Util {
	/**
	 * Read once when the class is initialised. The path constants below are not compile-time
	 * constants, so each one relies on being declared after the constant it appends to.
	 */
	public final static String I3_ROOT_FOLDER = CommunicationRootFolder.getRootFolder(); 
	
	public final static String PRODUCTS_FOLDER = I3_ROOT_FOLDER + File.separator + "products";
	public final static String LOGS_FOLDER = I3_ROOT_FOLDER + File.separator + "logs";

	/**
	 * Each product folder is the products folder, the platform separator and a fixed name, e.g.
	 * root/products/storage where the separator is '/'.
	 */
	public final static String STORAGE_PRODUCT_FOLDER = PRODUCTS_FOLDER + File.separator + "storage";
	public final static String SQL_SERVER_PRODUCT_FOLDER = PRODUCTS_FOLDER + File.separator + "sql-server";
    public final static String ORACLE_PRODUCT_FOLDER = PRODUCTS_FOLDER + File.separator + "oracle";
    public final static String SYBASE_PRODUCT_FOLDER = PRODUCTS_FOLDER + File.separator + "sybase";
    public final static String SYBASE_RS_PRODUCT_FOLDER = PRODUCTS_FOLDER + File.separator + "sybase-replication";
    public final static String DB2_PRODUCT_FOLDER = PRODUCTS_FOLDER + File.separator + "db2";
	
    private static long startupTime = System.currentTimeMillis();
    		
	/**
	 * Only regular mode uses I3Time; JUnit mode and every other mode fall back to the system wall
	 * clock in milliseconds.
	 */
	public static long getI3CurrenTime() {
		if(LogWizard.isJUnitRunningMode() == true) {
			return System.currentTimeMillis();
		} else if(LogWizard.isRegularRunningMode() == true) {
			return I3Time.getTime();
		} else {
			return System.currentTimeMillis();
		}
	}
	
	public static String getLocalHostName() throws CommunicationException {
		SiteConfigParms configParms = new SiteConfigParms();
		return configParms.getLocalName();	
	}
	
	/**
	 * Treats null, the empty string and a single space as absent. Two spaces or other blanks are
	 * returned unchanged.
	 */
	public static String getValOrNA(String in) {
		if( in != null && in.equalsIgnoreCase("")==false && in.equalsIgnoreCase(" ")==false ) {
			return in; 
		} else {
			return new String("N/A");
		}
	}

	/**
	 * Replaces the characters that cannot be part of a file or logger name by '_' and
	 * upper-cases the result; for example "host\inst.1" becomes "HOST_INST_1". Spaces are kept.
	 */
	public static String removeSpecialChars(String name) {
		// The trailing '-' in the class is literal, the doubled backslash matches one backslash,
		// and upper-casing uses the default locale.
		return name.replaceAll("[<>:/\\\\|*?.!@#%^&()-]", "_").toUpperCase();
	}
		
}
