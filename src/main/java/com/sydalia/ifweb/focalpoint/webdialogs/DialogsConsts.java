/*
 * Holds relative directory paths as string constants, each built by appending a subdirectory name
 * to its parent constant, with ROOT_PATH at the top.
 */
package com.sydalia.ifweb.focalpoint.webdialogs;

public class DialogsConsts {

	 public static final String ROOT_PATH = "products/i3fp/dialogs/etc/";
	 /**
	  * Each path ends with a slash so the next name can be appended directly.
	  */
	 public static final String SLA_DIRECTORY = ROOT_PATH + "sla/";
	 public static final String AVAILABILITY_SLA_DIRECTORY = SLA_DIRECTORY + "availability/";
	 public static final String SERVICE_TIME_SLA_DIRECTORY = SLA_DIRECTORY + "service/";
	 public static final String RESPONSE_TIME_SLA_DIRECTORY = SLA_DIRECTORY + "response/";
	 public static final String GROUPING_DIRECTORY = ROOT_PATH + "grouping/";
	 public static final String DB_METHODS_DIRECTORY = ROOT_PATH + "db/";
	
}
