package com.sydalia.oracle.shared;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.SiteConfigParms;

public final class PssHostData {
  // Static Variables

  // The host name that PTSS is running on.
  private static String hostName = null;  
  // The registration host name that PTSS is running on, which may be same as hostName.
  private static String hostRegName = null;  

  // Static Methods

  // Initialize static variables.  Note that this method may be called multiple times.
  public static synchronized void init() {

    // Init Host Name
    try {
      hostName = new SiteConfigParms().getLocalName();
    } catch (CommunicationException ce) {
      // This just means that the host name will be unavailable. The exception
      // will be ignored
      hostName = "Unavailable";
    } // end of try
    // The registered host name is the same
    hostRegName = getHostRegName(hostName);

    PssOracleFpLoggers.mainLogger.fine(
      "-1","#product-OR# #installation-FP# running on hostName= %s, hostRegName=%s",
      new Object[] {hostName,hostRegName});

  } // end of init method

  // Returns the name of the host that this instance of the TSS is
  // running on.
  public static String getHostName() {
    return(hostName);
  } // end of getHostName method



  // Returns the registered name of the host that this instance of the
  // TSS is running on.
  public static String getHostRegName() {
    return(hostRegName);
  } // end of getHostRegName method


  /**
   * Currently returns its argument unchanged, so the registration name always equals the host name
   * passed in.
   */
  public static String getHostRegName(String newHostName) {
    return(newHostName);

  } // end of getHostRegName method


} // end of PssHostData class
