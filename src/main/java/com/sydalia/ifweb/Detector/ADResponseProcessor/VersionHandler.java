/*
 * Turns a dotted version string into a display version for a named server product.
 * getDisplayVersion first splits the string into up to six numeric fields, then hands off to a
 * per-product mapper that folds known versions into coarse labels such as "8.x" or a version
 * range. Any product or version without a mapping gets the original string back unchanged.
 */
package com.sydalia.ifweb.Detector.ADResponseProcessor;

import java.util.StringTokenizer;

public class VersionHandler {	
	/**
	 * Raw version text as given, returned whenever no mapping applies.
	 */
	private String sVersionAsString;
	/**
	 * Numeric fields are filled left to right by parseVersion; each stays 0 when the string has
	 * fewer tokens.
	 */
	private int nMajorVersion;
	private int nMinorVersion;
	private int nBugVersion;
	private int n4Version;
	private int n5Version;
	private int n6Version;
	private final String VERSION_DELIMITER_STR = ".";
	private final String APACHE = "Apache";
	private final String WEB_LOGIC = "WebLogic";
	private final String WEB_SPHERE = "WebSphere";
	private final String TOMCAT = "Tomcat";
	private final String SUNONE = "SunOne";
	private final String SAP_WAS_J2EE = "SAP WAS J2EE";
	private final String SAP_WAS_ABAP = "SAP WAS ABAP";
	private final String ORACLE_AS = "Oracle AS";
	private final String APACHE_1_3_x = "1.3.x";
	private final String APACHE_2_0_x = "2.0.x";
	private final String APACHE_2_2_x = "2.2.x";
	private final String WEBLOGIC_8_X = "8.x";
	private final String WEBLOGIC_9_X = "9.x";
	private final String WEBLOGIC_10_X = "10.x";
	private final String WEBLOGIC_12_X = "12.x";	
	private final String WEBSPHERE_5_X = "5.x";
	private final String WEBSPHERE_6_0 = "6.0";	
	private final String WEBSPHERE_6_1_A = "6.1 - 6.x";
	private final String WEBSPHERE_7_X = "7.x";
	private final String WEBSPHERE_8_X = "8.x";
	private final String ORACLE_AS_VERS = "9.0.4.0.1 - 10.1.3";
	
	
	public VersionHandler(String sVersion) {
		sVersionAsString = sVersion;
		nMajorVersion = 0;
		nMinorVersion = 0;
		nBugVersion = 0;
		n4Version = 0;
		n5Version = 0;
		n6Version = 0;
	}

	public void parseVersion() {
		// StringTokenizer yields no empty tokens, so "2..2" parses as major 2, minor 2. A
		// non-numeric token makes parseInt throw NumberFormatException, and fields parsed before
		// it keep their values.
		StringTokenizer st = new StringTokenizer(sVersionAsString, VERSION_DELIMITER_STR);
		if (st.hasMoreTokens()) {
			nMajorVersion = Integer.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens()) {
			nMinorVersion = Integer.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens()) {
			nBugVersion = Integer.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens()) {
			n4Version = Integer.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens()) {
			n5Version = Integer.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens()) {
			n6Version = Integer.parseInt(st.nextToken());
		}
	}
	
	/**
	 * Only the first two fields matter: "2.2.15" gives "2.2.x", while 2.4 falls through to the raw
	 * string.
	 */
	private String getApacheDisplayVersion() {
		if ((nMajorVersion == 1) && (nMinorVersion == 3)) {
			return APACHE_1_3_x;
		} else if ((nMajorVersion == 2) && (nMinorVersion == 0)) {
			return APACHE_2_0_x;
		} else if ((nMajorVersion == 2) && (nMinorVersion == 2)) {
			return APACHE_2_2_x;
		} else {
			return sVersionAsString;
		}
	}
	
	/**
	 * Matches on the major field alone, so "10.3.6" gives "10.x"; major 11 returns the raw string.
	 */
	private String getWebLogicDisplayVersion() {
		if (nMajorVersion == 8) {
			return WEBLOGIC_8_X;
		} else if (nMajorVersion == 9) {
			return WEBLOGIC_9_X;
		} else if (nMajorVersion == 10) {
			return WEBLOGIC_10_X;
		} else if (nMajorVersion == 12) {
			return WEBLOGIC_12_X;
		} else {
			return sVersionAsString;
		}
	}

	private String getWebSphereDisplayVersion() {
		if (nMajorVersion == 5) {
			return WEBSPHERE_5_X;
		} else if (nMajorVersion == 6) {
			if (nMinorVersion == 0) {
				return WEBSPHERE_6_0;
			} else {
				return WEBSPHERE_6_1_A;
			}
		} else if (nMajorVersion == 7) {
			return WEBSPHERE_7_X;
		} else if (nMajorVersion == 8) {
			return WEBSPHERE_8_X;
		} else {
			return sVersionAsString;
		}
	}

	private String getOracleASDisplayVersion() {
		if ((nMajorVersion < 9) || (nMajorVersion > 10)) {
			return sVersionAsString;
		}
		// For major 9 the third field decides. At bug 4 the sixth field must be at least 1, so
		// "9.0.4.0.1" (five fields, sixth left 0) returns the raw string. A bug field above 4
		// skips the major-10 checks and reaches the range label.
		if (nMajorVersion == 9) {
			if (nBugVersion < 4) {
				return sVersionAsString;
			} else if (nBugVersion == 4) {
				if (n6Version < 1) {
					return sVersionAsString;
				}
				return ORACLE_AS_VERS;
			}
		}
		// For major 10 the range ends at 10.1.3: "10.1.3" and "10.0.2" map to the label, while
		// "10.1.4" and "10.2" do not.
		if ((nMajorVersion == 10) && (nMinorVersion > 1)) {
			return sVersionAsString;
		}
		if ((nMajorVersion == 10) && (nMinorVersion == 1) && (nBugVersion > 3)) {
			return sVersionAsString;
		}
		return ORACLE_AS_VERS;
	}
	
	/**
	 * Reparses on every call, then compares the product name case-insensitively; a null product
	 * name throws NullPointerException.
	 */
	public String getDisplayVersion(String sServerType) {
		parseVersion();
		if (sServerType.equalsIgnoreCase(APACHE)) {
			return getApacheDisplayVersion();
		} else if (sServerType.equalsIgnoreCase(WEB_LOGIC)) {
			return getWebLogicDisplayVersion();
		} else if (sServerType.equalsIgnoreCase(WEB_SPHERE)) {
			return getWebSphereDisplayVersion();
		} else if (sServerType.equalsIgnoreCase(ORACLE_AS)) {
			return getOracleASDisplayVersion();
		}
		/*
		 * if we reached this far than we are unable to parse the server version 
		 * for some good reasons:
		 * 	(a) there is no such parser yet coded e.g. came in with new product vendor
		 * 	(b) we haven't got any information for the current server to parse (e.g. no version info was detected at all)
		 * 	(c) erroneous internal API usage (e.g no parse called by us for no reason)
		 */
		return sVersionAsString;
	}	
}
