/*
 * Holds the settings for discovering one server: host, OS type, credentials, the message codes to
 * run, an optional IP range with a network-check flag, and lsof options. The values are set once
 * in the constructor and are only read afterward through the getters.
 */
package com.sydalia.autodiscovery.engine;

import com.sydalia.autodiscovery.shared.util.StringUtils;

/**
 * This class represents all the discover required parameters.
 */
public class DiscoverServerParams
{
    private String m_server;
    private String m_osType;
    private String m_username;    
    private String m_password;
    /**
     * The getter returns this array itself, so any change a caller makes to it is seen by every
     * holder of these parameters.
     */
    private String[] m_msgCodes;
    private String m_startIPRange;
    private String m_endIPRange;
    private boolean m_checkNetwork;
    private boolean m_useInstanceConnections;
    private boolean m_useExistingLsof;
    private String m_lsofLocation;

    /**
     *  Constructor
     * @param hostname
     * @param osType
     * @param username
     * @param password
     * @param msgCodes
     * @param checkNetwork
     * @param startIPRange
     * @param endIPRange
     * @param useInstanceConnections
     * @param useExistingLsof
     * @param lsofLocation
     */
    public DiscoverServerParams(String hostname,String osType,String username,String password,String[] msgCodes,boolean checkNetwork,String startIPRange,String endIPRange,boolean useInstanceConnections, boolean useExistingLsof, String lsofLocation)
    {
        // In the constructor, checkNetwork comes before the two IP range arguments, while the
        // fields list it after them, so callers must pass the arguments in the constructor's
        // order.
        m_server = hostname;        
        m_osType = osType;
        m_username = username;
        m_password = password;
        m_msgCodes = msgCodes;
        m_startIPRange = startIPRange;
        m_endIPRange = endIPRange;
        m_checkNetwork = checkNetwork;
        m_useInstanceConnections = useInstanceConnections;
        m_useExistingLsof = useExistingLsof;
        m_lsofLocation = lsofLocation;
    }
   
    public String getHostName()
    {
        return m_server;
    }
    

    public String[] getMsgCodes()
    {
        return m_msgCodes;
    }
    
      
    
    // method to retrieve password
    public String getPassword()
    {
        return m_password;
    }
    
    
    public String getUserName()
    {
        return m_username;
    }
    
    
    public String getOSType()
    {
        return m_osType;
    }
    
    
    public boolean getCheckNetwork()
    {
        return m_checkNetwork;
    }
    
   
    public String getEndIPRange()
    {
        return m_endIPRange;
    }
     
     
    public String getStartIPRange()
    {
        return m_startIPRange;
    }
     
    
    @Override
    public String toString()
    {
        // Leaves out the password, along with the instance-connection and lsof settings, so the
        // text can be logged.
        return " Server: " + m_server + " User: " + m_username + " OsType: " + m_osType +
        " Check Network: " + m_checkNetwork + " IP Range Start: " + m_startIPRange + " IP Range end: " + m_endIPRange + "\n" +
        "MsgCodes to Execute: " + StringUtils.getConcatenatedString(m_msgCodes,",");
    }
    
    
    public boolean useInstanceConnections()
    {
        return m_useInstanceConnections;
    }
    
    /**
     * The value is stored as passed and never checked, so it may be null.
     */
    public String getlsofLocation()
    {
        return m_lsofLocation;
    }
    
    public boolean isUseExistingLsof()
    {
        return m_useExistingLsof;
    }
}
