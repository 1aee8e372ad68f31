/*
 * String constants for the settings-dialog code. They cover the element and attribute names read
 * from the request and resource XML, the three table operations, and where resource files live.
 * They also hold the delimiters and reserved names used to expand statement templates.
 */
package com.sydalia.sap.FocalPoint.SettingsDialogs;

import java.io.File;

public class Constants {
	// XML Names
	public final static String XML_REQUEST    = "request";
	public final static String XML_DLG        = "settings-dlg";
	public final static String XML_SCREEN     = "screen";
	public final static String XML_OPER       = "operation";
	public final static String XML_MAIN       = "main";
	public final static String XML_TABLE      = "table";
	public final static String XML_NAME       = "name";
	public final static String XML_SEQUENCE   = "sequence";

	// XML Values
	public final static String DLG_OPER_ADD    = "add";
	public final static String DLG_OPER_REMOVE = "remove";
	public final static String DLG_OPER_UPDATE = "update";
    
	// Files and Folders
	public final static String PATH_DLG_CONFIG = "." + File.separator + "products" + File.separator + 
												 "sap" + File.separator + "focalpoint" + File.separator + "settings-dialogs" + File.separator;
	/**
	 * The resource file for screen X is actions-X.xml in the configured folder.
	 */
	public final static String DLG_RESOURCE_PREFIX = "actions-";
    
    // Others Ids and Constants
    public final static String FIRST_DELIM  = "!";
    /**
     * A template is split on ! into tokens. A token wrapped in $ on both ends, such as $_date_$,
     * is replaced by a value.
     */
    public final static String SECOND_DELIM = "$";
    /**
     * Reserved names are checked before request values. _date_ gives the current time, and _seq_
     * gives the next value of the sequence named in the operation's sequence attribute.
     */
    public final static String LOGICAL_SEQUENCE = "_seq_";
    public final static String LOGICAL_DATE = "_date_";
}
