package com.sydalia.autodiscovery.shared.util;

import com.sydalia.shared.util.os.LocalOsDetailsPlain;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Provides miscellaneous information about environment we run in.
 *  
 */
public class Env {

    public final static int OS_TYPE_UNIX = 1;

    public final static int OS_TYPE_WINDOWS = 2;


    /**
     * Cached values are filled lazily on first use, with no locking between threads.
     */
    private static int m_osType = -1;

    private static String m_osName = null;
    
    private static String m_localHostName = null;
    
    private static boolean m_testMode = false;
    
    private static final String TEST_MODE = "testMode";

    // Init: check if we run in test mode.
    static {
        // Test mode is on only when the testMode system property equals "true", ignoring case,
        // when the class is loaded.
        String testMode = System.getProperty(TEST_MODE);
        if (null != testMode) {
            if (testMode.equalsIgnoreCase("true")){
                m_testMode = true;
                ADLogger.sharedlogger.finer("in tests mode. " + TEST_MODE + " property was " + testMode, new Object[0]);
            } 
        }     
    } //Init


    /**
     * Returns type of local operational system.
     * 
     * @return OS_TYPE_UNIX or OS_TYPE_WINDOWS.
     */
    public static int getLocalOsType() {
        if (m_osType < 0) {
            String osName = getLocalOsName();      
            
            // Any OS name containing "win" or "nt" counts as Windows and everything else as Unix.
            // The match is case-sensitive, so it depends on the case LocalOsDetailsPlain returns.
            if (osName.indexOf("win") > -1 || osName.indexOf("nt") > -1){
                //      windows
                m_osType = Env.OS_TYPE_WINDOWS;
            } else 
                //      i.a. some of unixs
                m_osType = Env.OS_TYPE_UNIX;
        }
        
        return m_osType;
    }
    
    /**
     * 
     * @return boolean true if local OSs is 'Windows'; false otherwise
     */
    public static boolean isLocalOSWindows() {
    	int getLocalOSType = getLocalOsType();         
        return getLocalOSType == Env.OS_TYPE_WINDOWS;
    }
    
    /**
     * 
     * @return boolean true if local OSs is 'UNIX/Linux'; false otherwise
     */
    public static boolean isLocalOSUNIX() {
    	int getLocalOSType = getLocalOsType();
    	return getLocalOSType == Env.OS_TYPE_UNIX;
    }    
    

    
    public static String getLocalOsName() {
        if (m_osName == null) {
            m_osName = LocalOsDetailsPlain.getOsName();      
        }
        
        return m_osName;
    }

    /**
     * Retrieves the host name from the OS and stores it in member field. 
     * @return
     * 		String - Actual name of local host
     * 	
     */
    public static String getLocalHostName(){
    	if (m_localHostName == null){
    		// Retrieve host name from OS
            try {

                InetAddress addr = InetAddress.getLocalHost();
                m_localHostName = addr.getHostName();
            } // end - try
            
            catch (UnknownHostException e) {

            	ADLogger.sharedlogger.finer("Could not determine local Hostname." +
                        " Setting default value localhost. StackTrace:" + e);

                // If the local host cannot be resolved, "localhost" is cached, and lookup is not
                // tried again.
                m_localHostName = "localhost";
            } // end - catch
    	}
    	return m_localHostName;
    }
    
    /**
     * Returns value of internal <code>m_testMode</code>boolean flag. 
     * 
     * @return returns value of <code>m_testMode</code> boolean flag
     */
    public static boolean isTestMode(){
    	return m_testMode;
    }
    
    /**
     * Get the flavor of the UNIX-based OS used
     * @return
     * 		OSFlavor - Returns the OS flavor used 
     */
    public static OSPlatform.OSFlavor getLocalUnixSpecificType(){
    	String osName = getLocalOsName();
        // Unlike getLocalOsType, this is not cached here; it is worked out again on every call.
        OSPlatform.OSFlavor rc = OSPlatform.translateOSNameToFlavor(osName);
        
        return rc;
    }

}
