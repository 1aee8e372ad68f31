package com.sydalia.sybase.shared;

/**
 * Build identification constants. They are compile-time constants, so they are inlined into the
 * classes that use them and change only when those classes are recompiled.
 */
public final class BuildVersion {

    /**
     * The DATE relevant to the build
     */
    public static final String BUILD_DATE = "13-05-2015";

    /**
     * The Version relevant to the build
     */
    public static final String BUILD_VERSION = "9.6.3";

    /**
     * The User relevant to the build
     */
    public static final String BUILD_USER ="mssqluser";

    /**
     * The Number relevant to the build
     */
    public static final String BUILD_NUMBER = "000459";
}
