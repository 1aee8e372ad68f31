/*
 * Keeps one static, process-wide table of transport details per host, keyed by server id and host
 * name. For each host it records the chosen session class, the chosen file injector class, and
 * uudecode and unzip flags. The session and injector setters create an entry when none exists. The
 * uudecode and unzip setters only change an existing entry, so one of the other two setters must
 * run first for that key. Getters return null, or false for unzip, when the key is absent. Every
 * single-argument overload passes a null server id, so those entries are keyed by host name alone.
 */
package com.sydalia.autodiscovery.shared.session;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HostsTransportCache {   
	/**
	 * Maps the key built by getKey to the host's details; filled in the static block before any
	 * method can run.
	 */
	private static Hashtable<String, TransportDetails> m_actualHostTransportModel;

  
	static {
		m_actualHostTransportModel = new Hashtable<String, TransportDetails>();
	}
  
  private static TransportDetails get(Integer serverId, String hostName) {
    return m_actualHostTransportModel.get(getKey(serverId, hostName));
  }
  
  private static void put(Integer serverId, String hostName, TransportDetails transportDetails) {
    m_actualHostTransportModel.put(getKey(serverId, hostName), transportDetails);
  }
  
  /**
   * Builds the table key: server 7 and host "alpha" give "7_alpha", while a null server id gives
   * just "alpha".
   */
  public static String getKey(Integer serverId, String hostName) {
    if (serverId == null) {
      return hostName;
    } else {
      return serverId + "_" + hostName;
    }
  }


	/**
	 * Gets whether the uudecode command exists on the server.
	 * @param serverId serverId
	 * @param hostName Host name
	 * @return whether the uudecode command exists on the server.
	 */
	public static Boolean getUudecodeExists(Integer serverId, String hostName){
		// Stays null when the host has no entry, so callers must handle three outcomes: true,
		// false or unknown.
		Boolean retVal = null;
		TransportDetails hostDetails = get(serverId, hostName);
    if ( hostDetails != null ) {
      retVal = hostDetails.getUudecodeExists();
    }
      
		return retVal;                              
	}

  /**
   * Gets whether the uudecode command exists on the server.
   * @param hostName Host name
   * @return whether the uudecode command exists on the server.
   */
    public static Boolean getUudecodeExists(String hostName){
        return getUudecodeExists(null, hostName);
    }

 
	public static String getFileInjectorFromCache(Integer serverId, String hostName) {
		String returnedFileInjector = null;
		try {
			// A missing entry makes get return null, and the dereference throws the
			// NullPointerException caught below, so an absent host yields null.
			returnedFileInjector = get(serverId, hostName).getFileInjector();
		}
		catch (NullPointerException ex){
			// NPE is ok, it only means that the data is not in the cache
		}
			
		return returnedFileInjector;
	}

	public static String getFileInjectorFromCache(String hostName) {
		return getFileInjectorFromCache(null, hostName);
	}
    
	public static String getSessionFromCache(Integer serverId, String hostName) {
		String returnedSession = null;
		try {
			// Same lookup pattern as the injector getter: an absent host ends in the caught
			// NullPointerException and a null result.
			returnedSession = get(serverId, hostName).getSession();
		}
		catch (NullPointerException ex){
			// NPE is ok, it only means that the data is not in the cache
		}
	
		return returnedSession;
	}    
    
	public static String getSessionFromCache(String hostName) {
		return getSessionFromCache(null, hostName);
	}    


	/**
	 * Sets whether the uudecode command exists on the server.
	 * @param serverId serverId
	 * @param hostName Host name
	 * @param exists whether the uudecode command exists.
	 */
	public static void setUudecodeExists(Integer serverId, String hostName, Boolean exists){
		// Does nothing when no entry exists, so the flag is lost unless a session or injector was
		// recorded for the same key first.
		TransportDetails hostTransportDetails = get(serverId, hostName);
    if (hostTransportDetails != null ) {
      hostTransportDetails.setUudecodeExists(exists);
      put(serverId, hostName, hostTransportDetails);
    }                          
	}

	/**
	 * Sets whether the uudecode command exists on the server.
	 * @param hostName Host name
	 * @param exists whether the uudecode command exists.
	 */
	public static void setUudecodeExists(String hostName, Boolean exists){
		setUudecodeExists(null, hostName, exists);
	}

  public static void setChosenSessionForHost(Integer serverId, String hostName, String sessionClassName) {
    TransportDetails hostTransportDetails = get(serverId, hostName);
    if (hostTransportDetails != null ) {
      hostTransportDetails.setSession(sessionClassName);
    } else {
      // A new entry holds only the session class name; the injector stays unset until
      // setChosenInjectorForHost runs.
      hostTransportDetails = new TransportDetails(sessionClassName);
    }
    put(serverId, hostName, hostTransportDetails);
  }
    
  public static void setChosenSessionForHost(String hostName, String sessionClassName) {
    setChosenSessionForHost(null, hostName, sessionClassName);
  }

  public static void setChosenInjectorForHost(Integer serverId, String hostName, String injectorClassName) {
    TransportDetails hostTransportDetails = get(serverId, hostName);
    if (hostTransportDetails != null ) {
      hostTransportDetails.setFileInjector(injectorClassName);
    } else {
      // A new entry created here has a null session and only the injector class name.
      hostTransportDetails = new TransportDetails(null, injectorClassName);
    }
    put(serverId, hostName, hostTransportDetails);
  }

  public static void setChosenInjectorForHost(String hostName, String injectorClassName) {
    setChosenInjectorForHost(null, hostName, injectorClassName);
  }

	/**
	 * Builds a text report in three parts: counts per session class and per injector, a block of
	 * details for each host, and the available session configuration for each OS type. Entries
	 * come out in Hashtable and HashMap order, which is unspecified.
	 */
	public static String getActualHostTransportModelString() {
		Map<String, Integer> sessionTypes = new HashMap<String,Integer>();
		Map<String, Integer> injectorTypes = new HashMap<String,Integer>();
		
		StringBuffer buffer = new StringBuffer();
		Enumeration<String> hostEnum = m_actualHostTransportModel.keys();
		
		while (hostEnum.hasMoreElements()) {
			String hostName = hostEnum.nextElement();
			buffer.append("\n\nHost " + hostName);
			buffer.append("\n-----------------");
			
			TransportDetails hostDetails = m_actualHostTransportModel.get(hostName);
			buffer.append("\n" + hostDetails);
			buffer.append("\n=========================================");
			
			Integer counter;
			int value;
			String session = hostDetails.getSession();
			// Counts hosts per full session class name; a name not seen before starts at 0 and is
			// stored as 1.
			counter = sessionTypes.get(session);
			
			if (counter == null) {
				 counter = new Integer(0);
			}
			
			value = counter;
			
			value++;
			
			sessionTypes.put(session , new Integer(value));
			
			String injector = hostDetails.getFileInjector();
			// Strips the package from the session name, so "a.b.SSHSession" gives index 4 and
			// "SSHSession". A name with no dot gives index 0 and is kept whole.
			int index = session.lastIndexOf(".") + 1;
			session = session.substring(index);
			// Injector counts are keyed by injector plus short session name, such as "X
			// (SSHSession)", so the same injector under two session types is counted twice.
			injector = injector + " (" + session + ")";
			
			counter = injectorTypes.get(injector);
			
			if (counter == null) {
				 counter = new Integer(0);
			}
			
			value = counter;
			
			value++;
			
			injectorTypes.put(injector , new Integer(value));			
		}
		
		StringBuffer summery = new StringBuffer();
		Iterator<Map.Entry<String, Integer>> iter;
		Map.Entry<String, Integer> entry;
		
		if (sessionTypes.size() > 0) {
			summery.append("\n\n Session Types:");
			summery.append("\n-----------------------");
			
			 iter = sessionTypes.entrySet().iterator();
			 
			 while (iter.hasNext()) {				 
				 entry = iter.next();
				 summery.append("\n" + entry.getKey() + ":" + entry.getValue());
			 }
		}
		
		if (injectorTypes.size() > 0) {
			summery.append("\n\n Injector Types:");
			summery.append("\n-----------------------");
			
			 iter = injectorTypes.entrySet().iterator();
			 
			 while (iter.hasNext()) {				 
				 entry = iter.next();
				 summery.append("\n" + entry.getKey() + ":" + entry.getValue());
			 }
		}	
		
		// Appends each OS type's configured protocol list to the host details buffer, after all
		// the host blocks, using Protocol.toString for each item.
		Map<String,List<Protocol>> sessionsList = SessionFactory.getInstanceByi3RegistryConfig().getSessionConfig().getAvailableSessions() ;
		Iterator<Map.Entry<String,List<Protocol>>> sessionsIterator = sessionsList.entrySet().iterator();
		
		while (sessionsIterator.hasNext()) {
			Map.Entry<String,List<Protocol>> entry2 = sessionsIterator.next();
			
			String OSType = entry2.getKey();			
			buffer.append("\n\nAvailable session configuration for " + OSType + ":");
			buffer.append("\n------------------------------------------------");
			
			List<Protocol> currSessions = entry2.getValue();
			
			for (int i =0;i < currSessions.size();i++){
				buffer.append("\n" + currSessions.get(i));
			}
		}
		
		
		// The summary comes first, then the host details and the session configuration.
		return "\n\n     ****************\n      ITL Protocol \n     ****************" +
		summery.toString() + "\n\n==========================================" + "\n\nHosts Details:" + buffer.toString();
	}

	/**
	 * Can only set the flag to true, and only on an existing entry. Nothing in this class clears
	 * it again.
	 */
	public static void setUnzipExists(Integer serverId, String hostName) {
		TransportDetails hostTransportDetails = get(serverId, hostName);
	    if (hostTransportDetails != null ) {
	      hostTransportDetails.setUnzipExists(true);
	      put(serverId, hostName, hostTransportDetails);
	    } 
	}

	public static void setUnzipExists(String hostName) {
		setUnzipExists(null, hostName);
	}

	/**
	 * An absent host reports false, the same result as a host without unzip.
	 */
	public static boolean getUnzipExists(Integer serverId, String hostName) {
		boolean rc = false;
	    TransportDetails hostTransportDetails = get(serverId, hostName);
	    if (hostTransportDetails != null ) {
	     rc = hostTransportDetails.getUnzipExists();
	    } 
		
	    return rc;
	}
}
