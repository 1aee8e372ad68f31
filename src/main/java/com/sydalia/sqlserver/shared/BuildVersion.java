/*
 * Build metadata kept as static string constants. Callers read them directly and need no instance.
 */
package com.sydalia.sqlserver.shared;

/**
 * Static class "holding" PI build information
 */
public final class BuildVersion{

    public static final String BUILD_DATE = "12-05-2015";
    
    public static final String BUILD_VERSION = "9.6.3";
    
    public static final String BUILD_USER = "mssqluser";
    
    /**
     * Kept as a String rather than a number so that the leading zeros survive.
     */
    public static final String BUILD_NUMBER = "000473";
}
