/*
 * Builds the install paths of the bundled Tomcat web application and its instrumentation folder
 * from the I3_ROOT_FOLDER system property.
 */
package com.sydalia.javaperf.ui;

import java.io.File;

public class UIConsts {

	/**
	 * If the property is unset, concatenation makes every derived path start with "null".
	 */
	public final static String I3_ROOT_PATH 						= System.getProperty("I3_ROOT_FOLDER");
	public final static String I3_GUI_TOMCAT_PATH 					= I3_ROOT_PATH + File.separator + "products" + File.separator + "j2ee" + File.separator + "j2ee_ixp" + File.separator + "tomcat";
	public final static String I3_WEB_APP_PATH	 					= I3_GUI_TOMCAT_PATH + File.separator + "webapps" + File.separator + "i3";
	public final static String I3_WEB_APP_J2EE_PATH 				= I3_WEB_APP_PATH + File.separator + "J2EE";
	public final static String I3_WEB_APP_J2EE_INSTRUM_FILES_PATH	= I3_WEB_APP_J2EE_PATH + File.separator + "instrumentationFiles";
	
}
