/*
 * Lists the InfoProvider kinds, each with a display label and a context string. A kind can also be
 * parsed from a slash-separated name.
 */
package com.sydalia.sap.bi.BIBusinessLogic;

public enum InfoProviderType {
    CUBE, MPRO, ODSO, UNKNOWN;
    public final static String INFOPROVIDER_TYPE = "InfoProviderType";

    public String displayName() {
        switch (this) {
            case CUBE    : return "InfoCube";
            case MPRO    : return "MultiProvider";
            case ODSO    : return "DataStore Object";
            case UNKNOWN : return "Unknown";
            default      : throw new AssertionError("Unknown type: " + this);
        }
    }

    /**
     * Takes the text between the first and second '/', so "X/ODSO/Y" gives ODSO and "X/#/Y" gives
     * UNKNOWN. A name with fewer than two slashes makes substring throw, and an unknown segment
     * makes valueOf throw IllegalArgumentException.
     */
    public static InfoProviderType getInstance(String fullName) {
    	// the type is the segment between the first and the second '/'
    	String name = fullName.substring(fullName.indexOf("/")+1,fullName.indexOf("/", fullName.indexOf("/")+1));
		if (name.equals("#")) return InfoProviderType.UNKNOWN;
    	return InfoProviderType.valueOf(name);
    }

    /**
     * For CUBE this gives "InfoProviderType=CUBE".
     */
    public String toContext() {
        return INFOPROVIDER_TYPE + "=" + this.toString();
    }

}
