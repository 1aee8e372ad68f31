package com.sydalia.autodiscovery.session;

import com.sydalia.autodiscovery.client.ADException;

import java.util.Date;

/**
 * Contract for a connection to one host that runs message codes. close() may hand the session back
 * for reuse, while physicalClose() really ends it.
 */
public interface ADTransportSession
{
	   /**
	   * run message code and its parameters on the host of this session.
	     * @param msgCode messagecode to be sent
	     * @param cmdInput parameters to be sent for messagecode
	     * @param timeout how long to wait for the response
	   */
	 	public String runCommandByMsgCode (String msgCode, String cmdInput, long timeout) throws ADException;
		
	/**
	 * run message code and its parameters.
	 * Uses 'default' timeout
	 * @param msgCode
	 * @param cmdInput
	 * @return
	 * @throws ADException
	 */
	public String runCommandByMsgCode (String msgCode, String cmdInput) throws ADException;
		
	/**
	 * The two string overloads in AbstractADTransportSession both end up in this method.
	 */
	public String runCommandByMsgCode (I3DetectorCommand i3Command, long timeout) throws ADException;
	
	/**
	* get the hostname of this session
	* @return hostname of this session
	*/
	public String getHostName ();
	
	public String getHostOSType();
	
	/**
	  * close the session 
	  */
	public void close() throws ADException;
	
	/**
	  * physically close the session 
	  */
	public void physicalClose() throws ADException;
	
	/**
	 * May be null. I3ListenerSession always returns null here.
	 */
	public String getWorkingDir();
	/**
	* set the Last Time this session was used to now
	*/
	public void setLastTimeUsed();
	
	/**
	  * get the Last Time this session was used
	  * @return the date this session was last used
	  */
	public Date getLastTimeUsed();
	
	/**
	 * checks if the session is connected to the host. 
	 * @return true if connected and false otherwise
	 */
	public boolean isConnected ();
	
	/**
	  * connect and login this session 
	  */
	public void connectAndLogin () throws ADException;
	
	public String getSessionType ();
	
	/**
	 * The value depends on the session type. I3ListenerSession always returns "I3 BA".
	 */
	public String getLastUsedInjector();

}
