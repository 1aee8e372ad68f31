/*
 * Holds data about one web instance as a mutable bean with a getter and setter for each field.
 * Nothing is validated or derived, so unset fields keep Java defaults: null strings, 0 ids and
 * false flags. `isInCluster` and `clusterName` are independent fields, so a caller that sets one
 * has to keep the other consistent.
 */
package com.sydalia.ifweb.upgrade.updates.agent;

public class InstanceInfo
{
	private String m_instanceName;
	/**
	 * Kept separate from `m_instanceIdOnProxy`, so the two ids can differ and each setter changes
	 * only its own field.
	 */
	private int m_instanceId;
	private int m_instanceIdOnProxy;
	private String m_webServerType;
	private String m_webServerVersion;
	private String m_applicationType;
	/**
	 * Client-side, server-side, dynamic and static are four separate flags that nothing here
	 * forces apart, so any mix of them can be set at once.
	 */
	private boolean m_serverSide;
	private boolean m_clientSide;
	private boolean m_dynamicInst;
	private boolean m_staticInst;
	private String m_serverName;
	private String m_clusterName;
	private boolean m_isInCluster;
		
	public int getInstanceId()
	{
		return m_instanceId;
	}
	
	public int getInstanceIdOnProxy()
	{
		return m_instanceIdOnProxy;
	}
	
	public String getInstanceName()
	{
		return m_instanceName;
	}
	
	public String getWebServerType()
	{
		return m_webServerType;
	}	
	
	public String getWebServerVersion()
	{
		return m_webServerVersion;
	}
	
	public String getApplicationType()
	{
		return m_applicationType;
	}
	
	public boolean getClientSide()
	{
		return m_clientSide;
	}
	
	public boolean getServerSide()
	{
		return m_serverSide;
	}	
	
	public boolean getDynamicInst()
	{
		return m_dynamicInst;
	}
	
	public boolean getStaticInst()
	{
		return m_staticInst;
	}
	public void setWebServerType(String mWebServerType) 
	{
		m_webServerType = mWebServerType;
	}
	
	public void setWebServerVersion(String mWebServerVersion) 
	{
		m_webServerVersion = mWebServerVersion;
	}
	
	public void setApplicationType(String mApplicationType) 
	{
		m_applicationType = mApplicationType;
	}
	
	public void setClientSide(boolean mClientSide) 
	{
		m_clientSide = mClientSide;
	}
		
	public void setInstanceId(int mInstanceId) 
	{
		m_instanceId = mInstanceId;
	}
	
	public void setInstanceIdOnProxy(int mInstanceIdOnProxy) 
	{
		m_instanceIdOnProxy = mInstanceIdOnProxy;
	}

	public void setDynamicInst(boolean mDynamicInst) 
	{
		m_dynamicInst = mDynamicInst;
	}
	
	public void setStaticInst(boolean mStaticInst) 
	{
		m_staticInst = mStaticInst;
	}
	
	public void setInstanceName(String mInstanceName) 
	{
		m_instanceName = mInstanceName;
	}

	public void setServerSide(boolean mServerSide) 
	{
		m_serverSide = mServerSide;
	}

	public String getServerName()
	{
		return m_serverName;
	}

	public void setServerName(String serverName)
	{
		m_serverName = serverName;
	}

	public String getClusterName()
	{
		return m_clusterName;
	}

	public void setClusterName(String clusterName)
	{
		m_clusterName = clusterName;
	}

	public boolean isInCluster()
	{
		return m_isInCluster;
	}

	public void setIsInCluster(boolean isInCluster)
	{
		m_isInCluster = isInCluster;
	}	
}
