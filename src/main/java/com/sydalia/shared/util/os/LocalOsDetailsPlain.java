package com.sydalia.shared.util.os;

import com.sydalia.shared.util.string.EnhancedString;

/**
 * Local platform details read from the Java system properties only (no other classes needed).
 */
public class LocalOsDetailsPlain
{
    /**
     * @return the java "os.name" property, lower-cased (e.g. "windows 2008", "linux", "sunos")
     */
    public static String getOsName()
    {
        return EnhancedString.lower(System.getProperty("os.name"));
    }

    public static boolean isWindows()
    {
        return getOsName().startsWith("windows");
    }
}
