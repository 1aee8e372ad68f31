/*
 * Holds the shared names for the IVP configuration file, its XML tags and the test file, plus an
 * operating-system flag that is set once when the class loads.
 */
package com.sydalia.ifweb.ivp;

import java.io.File;

public class Const {
    public static final String CONF_FILE = "_ivp.xml";
    public static final String RESOURCE_PATH = "products" + File.separator + "www" +
        File.separator + "ivp" + File.separator + "resources";
    
    public static final String LOGGER     = "logging";
    public static final String FUNCTION   = "function";
    public static final String FUNCTIONS  = "functions";
    public static final String FUNCTIONS_FLOW = "functions-flow";
    public static final String DEPEND     = "dependencies";
    public static final String FUNCTION_ID  = "id";
    
    public static final String TEST_FILE = "ivp.test";
    
    public static final String TEST_OUTPUT = "IVP_Test-1 2 3 4?";
    
    public static final int OS_UNIX = 1;
    public static final int OS_WINDOWS = 2;
        
    /**
     * OS starts as OS_UNIX, and the static block sets it at class load by checking whether os.name
     * contains "windows" in any case. For example, "Windows Server" gives OS_WINDOWS and "Linux"
     * gives OS_UNIX.
     */
    public static int OS = OS_UNIX;

    static {
        String os = System.getProperty("os.name");

        if (os.toLowerCase().indexOf("windows") > -1) {
            OS = OS_WINDOWS;
        }
        else {
            OS = OS_UNIX;
        }
    }
}
