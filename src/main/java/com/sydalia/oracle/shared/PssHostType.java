package com.sydalia.oracle.shared;

import com.sydalia.db.shared.PssInspectRunTimeException;

import java.util.Hashtable;

// This class manages the fact that the different hosts where Oracle databases
// may be running may have different host operating systems. Basically it
// provides a mapper between a host name and the host type of that host.
public final class PssHostType {
  // Predefined constants
  public static final int HOST_UNKNOWN = 0;
  public static final int HOST_WINDOWS_NT = 1;
  public static final int HOST_WINDOWS_2000 = 2;
  public static final int HOST_WINDOWS_XP = 3;
  public static final int HOST_WINDOWS_2003 = 4;
  public static final int HOST_SOLARIS = 5;
  public static final int HOST_HPUX = 6;
  public static final int HOST_AIX = 7;
  public static final int HOST_TRU64 = 8;
  public static final int HOST_DYNIX = 9;
  public static final int HOST_LINUX = 10;
  public static final int HOST_ZLINUX = 11;
  public static final int HOST_SOLARIS_X86 = 12;

  // Static Variables
  // The hash table where the host types of all hosts are kept.
  private static final Hashtable hostTypesTable = new Hashtable();

  // Static Methods
  
  public static synchronized void init() { 
    // Clears cached types so the next lookup for each host asks PssORIsDatabaseParams again.
    hostTypesTable.clear();
  } // end of init method
  

  /**
   * Results are cached per host name; an unknown type is never cached and throws on every call, so
   * HOST_UNKNOWN is never returned.
   */
  public static synchronized int getHostType(String hostName) {
    int hostType = 0;

    if (hostTypesTable.containsKey(hostName)) {
      hostType = ((Integer)hostTypesTable.get(hostName)).intValue();
    } else {
      PssORIsDatabaseParams pssIsDatabaseParams = 
        PssORIsDatabaseParams.getInstance(hostName); 
      String hostVer = pssIsDatabaseParams.pssHostType();
      String hostVersion = pssIsDatabaseParams.pssHostVersion();
      int hostTypeNum = HOST_UNKNOWN;
      if (hostVer.equals("Windows NT")) {
         // Windows NT versions are told apart by their first three characters, so "5.1.2600" maps
         // to HOST_WINDOWS_XP; a version shorter than three characters throws
         // StringIndexOutOfBoundsException.
         if (hostVersion.substring(0,3).equals("5.0")) {
           hostTypeNum = HOST_WINDOWS_2000;
         } else if (hostVersion.substring(0,3).equals("5.1")) {
           hostTypeNum = HOST_WINDOWS_XP;
         } else if (hostVersion.substring(0,3).equals("5.2")) {
           hostTypeNum = HOST_WINDOWS_2003;
         } else {
           // Any other Windows NT version, older or newer, falls back to HOST_WINDOWS_NT.
           hostTypeNum = HOST_WINDOWS_NT;
         }
      } else if (hostVer.equals("SunOS")) {
        hostTypeNum = HOST_SOLARIS;
      } else if (hostVer.equals("OSF1")) {
        hostTypeNum = HOST_TRU64;
      } else if (hostVer.equals("HP-UX")) {
        hostTypeNum = HOST_HPUX;
      } else if (hostVer.equals("AIX")) {
        hostTypeNum = HOST_AIX;
      } else if (hostVer.equals("DYNIX")) {
        hostTypeNum = HOST_DYNIX;
      } else if (hostVer.equals("Linux")) {
        hostTypeNum = HOST_LINUX;
      } else if (hostVer.equals("s390")) {
        hostTypeNum = HOST_ZLINUX;
      } else if (hostVer.equals("SunOS_x86")) {
        hostTypeNum = HOST_SOLARIS_X86;
      } else {
        hostTypeNum = HOST_UNKNOWN;
      }
      if (hostTypeNum != HOST_UNKNOWN) {
        hostType = hostTypeNum;
        hostTypesTable.put(hostName, new Integer(hostType));
        PssOracleFpLoggers.mainLogger.fine(
          "Host Name is " + hostName + ", Host Type is: " + 
           hostVer + " ("+Integer.toString(hostType)+")");
      } else {
        throw new PssInspectRunTimeException(
          "PssHostType:getHostType - Cannot figure host type " + hostVer);
      }
    } // entry does not exist in Hash Table for the hostName provided
    
    return(hostType);
  } // end of getHostType method

  public static synchronized int getHostType() {
    return(getHostType(PssHostData.getHostName()));
  } // end of getHostType method

  





  public static String getPathSep(String host) {
    String targetPathSep;
    // getHostType throws for an unrecognised host, so the HOST_UNKNOWN case is never reached
    // through this call.
    switch (getHostType(host)) {
      case HOST_UNKNOWN:
        // Not really sure what it is, so default to "/"
        targetPathSep = "/";
        break;
        
      // Windows
      case HOST_WINDOWS_NT:
      case HOST_WINDOWS_2000:
      case HOST_WINDOWS_XP:
      case HOST_WINDOWS_2003:
        // Only the four Windows types get a backslash; all others get "/".
        targetPathSep = "\\";
        break;

      // UNIX-based
      case HOST_SOLARIS:
      case HOST_HPUX:
      case HOST_AIX:
      case HOST_TRU64:
      case HOST_DYNIX:
      case HOST_LINUX:
      case HOST_ZLINUX:
      case HOST_SOLARIS_X86:
      default:
        targetPathSep = "/";
        break;
    } // end of switch
    return(targetPathSep);
    

  } // end of getPathSep method

} // end of PssHostType class
