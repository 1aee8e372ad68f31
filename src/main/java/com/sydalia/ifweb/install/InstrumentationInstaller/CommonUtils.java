/*
 * Writes the installer's status lines to standard output, each starting with "+", sets up the
 * shared Logger from an XML file, and converts technology names to codes and back. errorOutput
 * prints a start line and a fail line, then passes the details to printFail, while done prints a
 * start line and an end line. initLogger reports any failure to load the config as error 3750
 * through the same output.
 */
package com.sydalia.ifweb.install.InstrumentationInstaller;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;

public class CommonUtils
{

	/**
	 * Only a successful initLogger sets this, and nothing resets it.
	 */
	private static boolean loggerActive = false;
	
	public static void erorrOutput(String number, String message) {
		errorOutput(number, message, null);
	}
	
	/**
	 * For example, errorOutput("3750", "msg", null) prints the start line, the fail line, "+FAIL"
	 * and "+3750:msg". No "+PARAM" line is printed when param is null.
	 */
	public static void errorOutput(String number , String message, String param){
		System.out.println("+0 100 SI START starting");
		System.out.println("+100 100 SI FAIL failed");
		printFail(number, message, param);
	}
	
	public static void printFail(String number, String message, String param) {
		System.out.println("+FAIL");
		System.out.println("+"+number+":"+message);
		if (param != null)
			System.out.println("+PARAM "+param);
	}
	
	public static void done(){
		System.out.println("+0 100 SI START starting");
		System.out.println("+100 100 SI END finished");
	}
	
	public static boolean initLogger() {
		// The path is relative, so it resolves against the process working directory.
		return initLogger("products"+File.separator+"www"+File.separator+
				"scriptinstaller"+File.separator+
				"conf"+File.separator+"logger.xml");
	}

	public static boolean initLogger(String loggerXml)
	{
		Conf loggerConf = null;
		
		try {
			loggerConf = ConfFactory.createXMLConf(loggerXml);
		} catch (Exception ee) {
			//install_utils erorr output
			erorrOutput("3750", "can not load logger.xml: " + ee.getMessage());
			return false;
		}

		Logger.init(loggerConf.getConf("logging"));
		// The flag is set only after Logger.init returns, so an exception from that call leaves
		// the flag false.
		loggerActive = true;
		
		return true;
	}
	
	public static boolean isLoggerActive() {
		return loggerActive;
	}

	/**
	 * convertTechToNumber - get technology string and return the number represent this string
	 * 
	 * @param technology
	 * @return technology number or TECH_WEB_NUM if unknown
	 */
	public static String convertTechToNumber(String technology) {
		// Matching ignores case, so "sap was" gives "1". An unmatched name such as "Oracle" gives
		// "0". A null argument throws NullPointerException.
		if (technology.equalsIgnoreCase(CommonConstants.TECH_SAP_STR))
			return CommonConstants.TECH_SAP_NUM;
		else if (technology.equalsIgnoreCase(CommonConstants.TECH_SIEBEL_STR))
			return CommonConstants.TECH_SIEBEL_NUM;
		else if (technology.equalsIgnoreCase(CommonConstants.TECH_PEOPLESOFT_STR))
			return CommonConstants.TECH_PEOPLESOFT_NUM;
		else if (technology.equalsIgnoreCase(CommonConstants.TECH_ORACLE_APPS_STR))
			return CommonConstants.TECH_ORACLE_APPS_NUM;
		else
			return CommonConstants.TECH_WEB_NUM;
	}
	
	/**
	 * This is the reverse of convertTechToNumber. Any code not matched, for example "3", maps to
	 * "Web".
	 */
	public static String convNumber2Technology(String number) {
		if (number.equalsIgnoreCase(CommonConstants.TECH_SAP_NUM))
			return CommonConstants.TECH_SAP_STR;
		else if (number.equalsIgnoreCase(CommonConstants.TECH_SIEBEL_NUM))
			return CommonConstants.TECH_SIEBEL_STR;
		else if (number.equalsIgnoreCase(CommonConstants.TECH_PEOPLESOFT_NUM))
			return CommonConstants.TECH_PEOPLESOFT_STR;
		else if (number.equalsIgnoreCase(CommonConstants.TECH_ORACLE_APPS_NUM))
			return CommonConstants.TECH_ORACLE_APPS_STR;
		else
			return CommonConstants.TECH_WEB_STR;
	}
	
	/**
	 * For example, {"a", "b"} gives "[a, b]" and an empty array gives "[]".
	 */
	public static String StringArrayToString(String[] strings) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0 ; i < strings.length ; i++) {
			if (i != 0) {
				sb.append(", ");
			}
			sb.append(strings[i]);
		}
		sb.append("]");
		return sb.toString();
	}
	
}
