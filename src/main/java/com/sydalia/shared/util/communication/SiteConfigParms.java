package com.sydalia.shared.util.communication;

import com.sydalia.infra.communication.core.client.SiteConfiguration;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.installers.server.SetupFile;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * retrieve and manipulate site configuration parameters
 * 
 * 
 */
public class SiteConfigParms
{
    static private volatile SiteConfiguration m_siteStatic = null;
    static private volatile String m_ip = null;
    private volatile SiteConfiguration m_site = null;
    static private volatile String m_localBindAddress = null;

    /**
     * returns the machine ip, resolved from the local bind address. empty
     * string if the address cannot be resolved.
     * 
     * @return java.lang.String local machine ip in the form of "nnn.nnn.nnn.nnn"
     * @exception PssInternalException
     *            error loading the bind address
     */

    static private String getMyIp() throws PssInternalException
    {
        // The resolved ip is cached for the life of the class; clearLocalBindAddress() does not
        // reset it, so a changed bind address is not reflected here.
        if (m_ip == null){

            String address = getLocalBindAddress();

            try
            {
                // special support for "localhost"
                if (address.equals("127.0.0.1")){
                    m_ip = InetAddress.getLocalHost().getHostAddress();
                }
                else{
                    m_ip = InetAddress.getByName(address).getHostAddress();
                }

            }
            catch (UnknownHostException e)
            {
                // An empty string caches the failure too, so resolution is not retried and no real
                // address will ever equal it.
                m_ip = "";
            }

        }

        return m_ip;

    }

    /**
     * ctor
     */
    public SiteConfigParms() throws CommunicationException
    {
        // Every instance shares the first loaded configuration until clearCache() or
        // manualUpdate() replaces it.
        this.m_site = m_siteStatic;

        if (this.m_site != null){
            return;
        }

        // Two threads may both load at the same time; the last one to finish wins, and both get a
        // complete object because the static is assigned only after load().
        SiteConfiguration siteConfig = new SiteConfiguration();
        siteConfig.load();

        // set static variable here, after site configuration was served,.
        // since this is static variable, the code need to be thread safe, so
        // set it only after object was created
        m_siteStatic = siteConfig;
        this.m_site = siteConfig;
    }

    /**
     * this ctor allows an manual update of site config
     * 
     * @param i3Address
     *        - i3 server machine
     * @param i3Port
     *        - i3 server port
     * @param localName
     *        - site local name
     */
    private SiteConfigParms(String i3Address, int i3Port, String localName)
    {
        // update site parms
        SiteConfiguration siteConfig = new SiteConfiguration();
        siteConfig.setI3fpAddress(i3Address);
        siteConfig.setI3fpPort(i3Port);
        siteConfig.setLocalName(localName);

        // the code need to be thread safe, so set it after object was created
        m_siteStatic = siteConfig;
        this.m_site = siteConfig;
    }

    /**
     * manual update to static site existing site registry. thread safe
     * 
     * @param i3Address
     *        - i3 server machine
     * @param i3Port
     *        - i3 server port
     * @param localName
     *        - site local name
     */
    static synchronized public void manualUpdate(String i3Address, int i3Port, String localName)
    {
        // The object is created only for its constructor's side effect of replacing the shared
        // configuration; the new configuration is not loaded from file, only the three given
        // values are set.
        new SiteConfigParms(i3Address, i3Port, localName);
    }

    /**
     * returns the I3FP hostname
     * 
     * @return string of host name
     */
    public String getI3FPServerAddress()
    {
        return this.m_site.getI3fpAddress();
    }

    /**
     * returns the I3FP port
     * 
     * @return thePort
     */
    public int getI3FPServerPort()
    {
        return this.m_site.getI3fpPort();
    }

    /**
     * retrieves this side's hash secret
     * 
     * @return String
     * @exception PssInternalException
     *            if illegal registry file operation fails
     */
    public String getI3FPHash() throws PssInternalException
    {
        return this.m_site.getI3fpHash();
    }

    /**
     * retrieves this side's hash secret as integer
     * 
     * @return 0 to 0xff byte as integer
     * @throws PssInternalException
     *         illegal IO
     */
    public int getI3fpHashAsInteger() throws PssInternalException
    {
        return this.m_site.getI3fpHashAsInteger();
    }

    /**
     * @return site local name
     */
    public String getLocalName()
    {
        return this.m_site.getLocalName();
    }

    /**
     * returns this side's db server
     * 
     * @return the DbServer of this side
     * @throws PssInternalException
     *         error loading the db server
     */
    public DbServer getLocalDbServer() throws PssInternalException
    {
        // The main-thread flag is changed only around the lookup and restored in finally, so the
        // caller's thread state is the same even if the load throws.
        boolean isMain = MainThread.isMainThread();
        try
        {
            MainThread.setMainThread(false);
            return DbServer.loadByNameGlobal(getLocalName(), false, true);
        }
        finally
        {
            MainThread.setMainThread(isMain);
        }
    }

    /**
     * return db server for this machine using PortsData.getConfiguredPort()
     * 
     * @return dbserver
     * @throws PssInternalException
     */
    public DbServer getLocalDbServerByPort() throws PssInternalException
    {
        boolean isMain = MainThread.isMainThread();
        try
        {
            // Unlike getLocalDbServer, this lookup runs with the main-thread flag set to true.
            MainThread.setMainThread(true);
            int port = PortsData.getConfiguredPort("IN");
            return DbServer.loadByNameAndPort(getLocalName(), port, false, true);
        }
        finally
        {
            MainThread.setMainThread(isMain);
        }
    }

    /**
     * checks whether the name or ip are of this machine. checks the name
     * against localhost and the site local name, then against the bind
     * address and the local ip
     * 
     * @param hostNameOrIP
     *        the name or IP to check.
     * @return boolean true if yes false if no
     */
    public boolean isLocalAddress(String hostNameOrIP) throws PssInternalException
    {

        // special support for localhost and 127.0.0.1
        if (hostNameOrIP.equals("127.0.0.1") || hostNameOrIP.equalsIgnoreCase("localhost")
                || hostNameOrIP.equalsIgnoreCase(this.m_site.getLocalName())){
            return true;
        }

        // get the packed IP.
        String thePacketIp;
        try
        {
            // The name is resolved before the bind address check, so a name that does not resolve
            // returns false even if it equals the bind address text.
            thePacketIp = InetAddress.getByName(hostNameOrIP).getHostAddress();
        }
        catch (Exception e)
        {
            return false;
        }

        // get binded address
        String bindAddress;
        try
        {
            bindAddress = getLocalBindAddress();
        }
        catch (Exception e)
        {
            return false;
        }

        // check for localhost support first
        if (hostNameOrIP.equalsIgnoreCase(bindAddress)){
            return true;
        }

        // check for ip comperation
        if (thePacketIp.equalsIgnoreCase(getMyIp())){
            return true;
        }

        return false;
    }

    /**
     * checks whether the address and port are of this machine and instance.
     * checks the name or address against the local machine and the port
     * against the local "IN" instance port. an address equal to the bind
     * address is accepted without port check.
     * 
     * @param dbServer
     *        bean containing server name/ip and port.
     * @return boolean true if yes false if no
     */
    public boolean isLocalAddress(DbServer dbServer) throws PssInternalException
    {
        String hostNameOrIP = dbServer.getFullName();
        int port = dbServer.getPort();

        // special support for localhost and 127.0.0.1
        if (hostNameOrIP.equals("127.0.0.1") || hostNameOrIP.equalsIgnoreCase("localhost")
                || hostNameOrIP.equalsIgnoreCase(this.m_site.getLocalName())){

            // A local name whose port is not the instance port does not return here and goes on to
            // the address checks below.
            if (isLocalPort(port)){
                return true;
            }
        }

        // get the packed IP.
        String thePacketIp;
        try
        {
            thePacketIp = InetAddress.getByName(hostNameOrIP).getHostAddress();
        }
        catch (Exception e)
        {
            return false;
        }

        // get binded address
        String bindAddress;
        try
        {
            bindAddress = getLocalBindAddress();
        }
        catch (Exception e)
        {
            return false;
        }

        // check for localhost support first
        if (hostNameOrIP.equalsIgnoreCase(bindAddress)){
            return true;
        }

        // check for ip comperation
        if (thePacketIp.equalsIgnoreCase(getMyIp()) && isLocalPort(port)){
            return true;
        }

        return false;
    }

    /**
     * check if port matches current instance
     * 
     * @param port
     * @return true if port is the instance port
     */
    private boolean isLocalPort(int port) throws PssInternalException
    {
        // Port 0 is never treated as local, so a server with no port set never matches.
        if (port == 0){
            return false;
        }

        PortsData pd = new PortsData();
        int instancePort = pd.getProductPort("IN");
        if (instancePort == port){
            return true;
        }
        else{
            return false; // not this instance's port
        }
    }

    /**
     * checks whether this machine is the i3fp machine.
     * 
     * @return true: machine is I3FP machine, false otherwise
     */
    public boolean isI3fpMachine() throws PssInternalException
    {
        return this.m_site.getIsI3fp();
    }

    /**
     * clear site cache
     */
    public static void clearCache()
    {
        // Only the site configuration is cleared; the cached ip and bind address stay until
        // cleared on their own.
        m_siteStatic = null;
    }

    /**
     * return local server bind address. read setup file for the bind listener
     * address. if setup.xml does not exist or the address is empty, return
     * '127.0.0.1'.
     * 
     * @return bind address
     * @throws PssInternalException
     */
    public static String getLocalBindAddress() throws PssInternalException
    {
        if (m_localBindAddress == null){
            loadLocalBindAddress();
        }

        return m_localBindAddress;
    }

    /**
     * clear cached bind address
     */
    public static void clearLocalBindAddress()
    {
        m_localBindAddress = null;
    }

    /**
     * load address to cache
     * 
     * @throws PssInternalException
     */
    private static void loadLocalBindAddress() throws PssInternalException
    {
        // The path is relative, so it is resolved against the process working directory.
        if (!new File("infra/setup.xml").exists()){
            m_localBindAddress = "127.0.0.1";
            return;
        }

        SetupFile setupFile = new SetupFile();
        String bindListenerAddress = setupFile.getBindListenerAddress();

        if (new EnhancedString(bindListenerAddress).isEmptyOrNull()){
            m_localBindAddress = "127.0.0.1";
            return;
        }

        // get ip
        m_localBindAddress = IpUtil.getIpFromName(bindListenerAddress);
    }

}
