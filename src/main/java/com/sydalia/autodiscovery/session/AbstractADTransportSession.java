/*
 * Shared base for transport sessions that holds the connection properties and last-used time. It
 * funnels both string forms of runCommandByMsgCode into the abstract I3DetectorCommand form and
 * fixes the order of connecting and post-login steps. close does not disconnect: it hands the
 * session back to ADTransportSessionPool, which decides whether physicalClose is called.
 */
package com.sydalia.autodiscovery.session;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.shared.session.ConnectionProperties;

import java.util.Date;
import java.util.Properties;

public abstract class AbstractADTransportSession implements ADTransportSession
{
  protected ConnectionProperties  m_connectionProperties;
	/**
	 * Null until setLastTimeUsed is first called; the pool sets it in returnSession.
	 */
	private Date m_lastTimeUsed;

	/**
	 * Construction new session from connectionProperties
	 * @param properties
	 */
	protected AbstractADTransportSession(ConnectionProperties properties)
	{
		m_connectionProperties =  properties;
	}

	/**
	 * Properties is a Hashtable and rejects null values, so this needs a non-null host name and
	 * last-used time.
	 */
	public  Properties getSessionStatus()
	{
		Properties properties = new Properties();
		properties.put("hostName", getHostName());
		properties.put("Session", toString());
		properties.put("Last time used", getLastTimeUsed());
		properties.put("Is connected",new Boolean(isConnected()));
		if (this instanceof InfraSessionWrapper)
		{
			properties.put("Infra Session Type",((InfraSessionWrapper)this).getInfraSessionType());
		}
		return properties;
	}

	/**
	 * runs the message code.
	 */
	public String runCommandByMsgCode(String msgCode, String cmdInput, long timeout)
																					throws ADException
	{
        // Wraps the message code and input text in a command, so subclasses implement only the
        // command-based overload.
        I3DetectorCommand legacyCommand = new I3DetectorCommand(msgCode, cmdInput);
		return runCommandByMsgCode(legacyCommand, timeout);
	}

	/**
	 * runs the message code.
	 * uses default session timeout
	 */
	public String runCommandByMsgCode(String msgCode, String cmdInput)
																throws ADException
	{
		// The default comes from each subclass; for I3ListenerSession it is the configured i3
		// listener timeout.
		return runCommandByMsgCode(msgCode, cmdInput,
							getDefaultSessionTransportSessionTimeout());
	}
	
  
  protected abstract long getDefaultSessionTransportSessionTimeout();
  
//---------------------------------------------
//	Basic info functions
//---------------------------------------------
		public String toString()
		{
			// Ends with a newline, so log lines that embed a session break after it.
			return getSessionType() + ":" + m_connectionProperties.toString() + "\n";
		}
		
		public String getHostName()
		{
			return m_connectionProperties.getHostName();
		}
                
        public Integer getServerId() {
                return m_connectionProperties.getServerId();
        }
		
		public String getHostOSType()
		{
			return m_connectionProperties.getHostOSType();
		}
		
		public void setLastTimeUsed()
		{
			m_lastTimeUsed = new  Date();
		}
		
		public  Date getLastTimeUsed()
		{
			return m_lastTimeUsed;
		}
	
//---------------------------------------------
//	session management functions
//---------------------------------------------
		
	public abstract boolean isConnected ();
		
		
	public abstract String runCommandByMsgCode (I3DetectorCommand i3Command, 
                                                    long timeout)
                throws ADException;
	
	/**
	 * open a session and perform the post login actions
	 * @throws ADException
	 */
	public void connectAndLogin() throws ADException
	{
		// Connecting must succeed before postLoginActions runs; an exception from connectAndLogin0
		// skips them.
		connectAndLogin0();
		postLoginActions();
	}
	
	// Session type dependent - should be performed after session login.
	protected abstract void postLoginActions() throws ADException;
	public abstract void connectAndLogin0() throws ADException;
	
	
	public void  close()
		throws ADException
	{
          // Logical close: the pool may keep this session for the next caller for the same host,
          // or close it physically.
          ADTransportSessionPool.getInstance().returnSession(this);
        }
  
	public abstract void physicalClose()	throws ADException;
    public abstract String getWorkingDir();
    
    public abstract String getSessionType();


}
