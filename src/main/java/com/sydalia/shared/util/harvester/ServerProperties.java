/*
 * Carries one server's name, retry count and HarvestProperties. Ordering, equality and hashing use
 * only the server name, so two entries with the same name but different settings count as equal.
 * The serverPort argument is accepted by every constructor but never stored.
 */
package com.sydalia.shared.util.harvester;

import java.util.Comparator;

public class ServerProperties implements Comparator<Object>
{
    private String m_serverName;
    private int m_retriesNum;
    private HarvestProperties m_properties;
    
    public ServerProperties()
    {
        
    }
    
    public ServerProperties(String serverName, int serverPort, int retriesNum, String sourcePath, String destinationPath, String dataPostfix, String stampPostfix, int maxFilesInFolder, boolean nonUpgradedServerDeleteOnly)
    {
        m_serverName = serverName;
        m_retriesNum = retriesNum;
        m_properties = new HarvestProperties( sourcePath, destinationPath, dataPostfix, stampPostfix, maxFilesInFolder, nonUpgradedServerDeleteOnly);
    }

    public ServerProperties(String serverName, int serverPort, String sourcePath, String destinationPath, String dataPostfix, String stampPostfix, int maxFilesInFolder)
    {
        // Delegates with a retry count of -1, and through the eight-argument constructor the
        // delete-only flag ends up false.
        this(serverName, serverPort, -1, sourcePath, destinationPath, dataPostfix, stampPostfix, maxFilesInFolder);
    }


    public ServerProperties(String serverName, int serverPort, int retriesNum, String sourcePath, String destinationPath, String dataPostfix, String stampPostfix, int maxFilesInFolder)
    {
        m_serverName = serverName;
        m_retriesNum = retriesNum;
        // Builds HarvestProperties through its five-argument constructor, which sets the
        // delete-only flag to false.
        m_properties = new HarvestProperties( sourcePath, destinationPath, dataPostfix, stampPostfix, maxFilesInFolder );
    }
    
    public String getServerName()
    {
        return m_serverName;
    }
    
    /**
     * Returns 0 whatever port was passed to a constructor.
     */
    public int getServerPort()
    {
    	return 0;
    }

    public int getRetriesNum()
    {
        return m_retriesNum;
    }
    
    public HarvestProperties getProperties()
    {
        return m_properties;
    }
    
    /**
     * Orders by server name alone; a null name throws NullPointerException.
     */
    public int compare(Object obj1, Object obj2) 
	{
    	ServerProperties sp1 = (ServerProperties) obj1;
    	ServerProperties sp2 = (ServerProperties) obj2;

		return sp1.getServerName().compareTo(sp2.getServerName());
	}
    
    /**
     * A non-ServerProperties argument throws ClassCastException and a null one throws
     * NullPointerException, instead of returning false.
     */
    @Override
	public boolean equals(Object obj)
	{
		ServerProperties sp = (ServerProperties)obj;
		
		return(this.getServerName().equals(sp.getServerName()));
	}
    
    /**
     * Matches equals by hashing the name alone, so equal names give equal hash codes.
     */
    public int hashCode()
    {
		return this.getServerName().hashCode();
    }
}
