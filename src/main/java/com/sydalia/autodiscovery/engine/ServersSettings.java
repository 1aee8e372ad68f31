package com.sydalia.autodiscovery.engine;

import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This singleton class represents the credentials of all servers.
 * 
 * 
 */
public class ServersSettings implements Serializable
{
    private static final long serialVersionUID = 9066089488884678595L;
    /**
     * Keyed by host name, so there is at most one entry per host.
     */
    private Map<String,ServerSettings> m_servers;
    private static ServersSettings m_serversSettingsSingleton;
    
    
    /**
     * Constructor
     */
    private ServersSettings()
    {
      m_servers = new HashMap<String,ServerSettings>();
    }
    
    
    /**
     * Replace the current servers with the given servers.
     * @param servers The servers to add.
     */
    public void updateServersSettings(List<ServerSettings> servers)
    {
        // Replaces everything; for duplicate host names in the list the last differing entry wins.
        m_servers.clear();
        ServerSettings serverSettings;
        Iterator<ServerSettings> iter = servers.iterator();
        while(iter.hasNext())
        {
            serverSettings = iter.next();
            addServer(serverSettings);
        }
    }
    
    
    /**
     * Add the given server credentials in case this host doesn't exist yet.<br>
     * However if this host was already inserted to the list with different settings then update the old settings with the new one.
     * @param server the server credentials.
     */
    public void addServer(ServerSettings server)
    {
        String serverName = server.getHostName();
        ServerSettings currServer = m_servers.get(serverName);
        if (currServer!=null)
        {
            // An equal entry keeps the existing instance, so references already handed out stay
            // the stored ones.
            if (!currServer.equals(server))
            {
                m_servers.put(serverName,server);
            }
        }
        else
        {
            m_servers.put(serverName,server);
        }
    }
    
    
    /**
     * Check if a host has been inserted to the list.
     * @param serverName The server name.
     * @return True in case this host already exists, else false.
     */
    public boolean hasServer(String serverName)
    {
        return m_servers.containsKey(serverName);
    }
    
    
    /**
     * Return a copy of the servers list.
     * @return The servers list.
     */
    public List<ServerSettings> getClonedServersCredentials()
    {
        // A new list, but its elements are the instances held in the map; setters on them change
        // the stored settings.
        List<ServerSettings> clonedList = new ArrayList<ServerSettings>();
        Collection<ServerSettings> entries = m_servers.values();
        Iterator<ServerSettings> iter = entries.iterator();
        while (iter.hasNext())
        {
           ServerSettings serverEntry = iter.next(); 
           clonedList.add(serverEntry);
        }
        return clonedList;
    }
    
    
    /**
     * Return a clone map containing all the servers settings.
     * @return The cloned map.
     */
    public Map<String,ServerSettings> getClonedServersSettings()
    {
        Map<String,ServerSettings> clonedMap = new HashMap<String,ServerSettings>();
        ServerSettings serverSettings;
        Iterator<ServerSettings> iter = m_servers.values().iterator();
        while (iter.hasNext())
        {
           serverSettings = iter.next();
           try
           {
               // ServerSettings implements Cloneable, so Object.clone does not throw here; the
               // catch satisfies the checked signature.
               serverSettings = (ServerSettings) serverSettings.clone();
               // Each clone is a separate instance, so changes to the returned map or its entries
               // leave this registry untouched.
               clonedMap.put(serverSettings.getHostName(),serverSettings);
           }
           catch (CloneNotSupportedException e)
           {
               ADLogger.ADTLogger.log(Level.SEVERE,"1006528",new Object[]{serverSettings.getHostName()},e);
           }
        }
        
        return clonedMap;
    }
    

    /**
     * Set the server setting into the servers list.
     * @param serverSettings The server settings.
     */
    public void setServerSettings(ServerSettings serverSettings)
    {
        // Same rules as addServer: one entry per host, replaced only when the settings differ.
        addServer(serverSettings);
    }
    
    
    /**
     * Use singleton for a single instance of the ServersSettings class
     * @return The singleton instance.
     */
    public static synchronized ServersSettings getInstance()
    {
        // Lazy creation under the class lock, so concurrent first callers share one instance.
        if (m_serversSettingsSingleton==null)
        {
            m_serversSettingsSingleton = new ServersSettings();
        }
        return m_serversSettingsSingleton;
    }
    
    
    /**
     * Get the credentials of the specified host.
     * @param serverName The server name to retrieve its credentials.
     * @return The host credentials in case server was found, else Null.
     */
    public ServerSettings getServerCredentials(String serverName)
    {
        // Returns null for an unknown host.
        return m_servers.get(serverName);
    }
    
    
    /**
     * Check if the host already exists.
     * @param serverName The host name to search.
     * @return True in case host already exists else false.
     */
    public boolean isServerDefined(String serverName)
    {
        // Same answer as hasServer, since null values are never stored.
        return (m_servers.get(serverName) != null );
    }
    
    
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Both objects are read back in readObject in this exact order; keep the two methods in
        // step.
        out.writeObject(m_serversSettingsSingleton);
        out.writeObject(m_servers);
    }
    
    private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException
    {
        // Reading an instance also replaces the static singleton with the deserialized one.
        m_serversSettingsSingleton = (ServersSettings) in.readObject();
        m_servers = (Map<String,ServerSettings>) in.readObject();
    }
}
