/*
 * Reads typed settings from the text of child elements of an XML element, falling back to a
 * default when the child is missing, and for the typed getters also when it is empty. Also
 * replaces the $hostName and $localHostName placeholders in strings.
 */
package com.sydalia.autodiscovery.shared.util;

import org.jdom.Element;

public class ConfigUtils {

    /**
     * Unlike the typed getters, an empty child text is returned as "" and not replaced by the
     * default.
     */
    public static String getStringValue(Element element, String childName, String defaultVal){
        return getStringValue(element, childName, defaultVal, true);
    }

    public static boolean getBooleanValue(Element element, String childName, boolean defaultVal){
        String rc = getStringValue(element, childName, Boolean.toString(defaultVal), false);
        // Any text other than a case-insensitive "true" gives false.
        return Boolean.valueOf(rc).booleanValue();
    }    

    public static long getLongValue(Element element, String childName, long defaultVal){
        String rc = getStringValue(element, childName, Long.toString(defaultVal), false);
        // Text that is present but not a number makes parseLong throw a NumberFormatException; the
        // default only covers missing or empty text.
        return Long.parseLong(rc);
    }
    
    public static int getIntValue(Element element, String childName, int defaultVal){
        String rc = getStringValue(element, childName, Integer.toString(defaultVal), false);
        return Integer.parseInt(rc);
    }
    
    /**
     * A null text is replaced first, so the equals check below never runs on null.
     */
    private static String getStringValue(Element element, String childName, String defaultVal, boolean allowEmptyString){
        String retVal = XMLUtils.getChildTextValue(element, childName);
        if (null == retVal){
            retVal = defaultVal;
        }
        if (retVal.equals("") && !allowEmptyString){
            retVal = defaultVal;
        }
        return retVal;
    }


    public static String replaceHostNameVariable(String targetStr, String hostName) {

        // replaceAll treats the replacement as a pattern string, so any "$" or "\" in hostName is
        // read as a group reference or an escape.
        String tmpString = targetStr.replaceAll("\\$hostName", hostName);

        return replaceLocalHostNameVariable(tmpString);

    }


    public static String replaceLocalHostNameVariable(String targetStr) {

        // The local host name comes from Env, which looks it up once and keeps it.
        String localHost = Env.getLocalHostName();
        
        return targetStr.replaceAll("\\$localHostName", localHost);

    }
    
}
