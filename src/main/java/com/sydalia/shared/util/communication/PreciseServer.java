package com.sydalia.shared.util.communication;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.communication.core.server.Listener;
import com.sydalia.infra.communication.core.server.ListenerClients;
import com.sydalia.infra.communication.core.server.ListenerClientsDispatcher;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * start a Precise server.
 */
public class PreciseServer
{

    // list of servers currently listening. hash key is product code
    static private Hashtable<String, PreciseServer> m_servers = new Hashtable<String, PreciseServer>();
    private String m_productCode;

    // list of listeners currently listening, per product
    private LinkedList<Listener> m_listeners = null;

    // is daemon?
    private boolean m_daemon = false;

    // logger
    private CommunicationLogger m_logger = null;

    // dispatcher
    private ListenerClientsDispatcher m_dispatcher = null;

    /**
     * constructor of server
     * 
     * @param product
     *        product to set communication server for
     * @throws CommunicationException
     *             product code is null
     */
    public PreciseServer(String product) throws CommunicationException
    {
        // The product code is set before any other step because every later call, including the
        // registry key and the logger, depends on it.
        this.m_productCode = product;

        checkProduct();

        // Only the first instance per product is registered; a later instance for the same code
        // does not replace it, so attach() on it copies state from the first one.
        if (!m_servers.containsKey(this.m_productCode)){
            m_servers.put(this.m_productCode, this);
        }

        // The logger is always null at this point in a new object, so every instance gets its own
        // logger until attach() replaces it with the registered server's logger.
        if (this.m_logger == null){
            this.m_logger = new CommunicationLogger(this.m_productCode);
        }

    }

    /**
     * attach to a server that was already started, to activate client code for
     * that server
     * 
     * @throws CommunicationException
     *             thrown if no server found for this product
     */
    public void attach() throws CommunicationException
    {
        PreciseServer server = m_servers.get(this.m_productCode);
        if (server == null){
            throw new CommunicationException("server for product(" + this.m_productCode + ") not found");
        }

        // Copies the running state of the registered server so this instance can stop the same
        // listeners and dispatcher; if the registered instance is this one, the fields are copied
        // onto themselves.
        this.m_daemon = server.m_daemon;
        this.m_listeners = server.m_listeners;
        this.m_logger = server.m_logger;
        this.m_dispatcher = server.m_dispatcher;
    }

    /**
     * set listeners to run as daemon
     */
    public void startAsDaemon()
    {
        // Only takes effect for listeners started after this call, because the flag is read when
        // each Listener is built.
        this.m_daemon = true;
    }

    /**
     * start listener for every port in the registration list for target
     * product. if none was found in the list then start listener for any port.
     * 
     * @throws CommunicationException
     *             opening socket
     */
    public void startListeners() throws CommunicationException
    {
        // check product code
        checkProduct();

        // get ports
        LinkedList<Integer> ports;
        try
        {
            PortsData portsData = new PortsData(this.m_productCode);
            ports = portsData.getPorts();
        }
        catch (CommunicationException e)
        {
            // The failure is logged here and rethrown as is, so the caller sees the original
            // exception and not the wrapping used for listener errors below.
            this.m_logger.logSevere("1000003", "cannot load ports file for product", null, e);
            throw e;
        }

        // start socket listener per port
        try
        {
            startSocketListeners(ports, this.m_productCode);
        }
        catch (Exception e)
        {
            // Any failure while starting sockets, including the null-ports check, reaches the
            // caller wrapped as a CommunicationException.
            throw new CommunicationException("error in listener", e);
        }

    }

    /**
     * start socket listener thread per port in list
     * 
     * @param ports
     * @param product
     * @throws PssInternalException
     */
    private void startSocketListeners(LinkedList<Integer> ports, String product) throws PssInternalException
    {
        if (ports == null){
            CommunicationException e = new CommunicationException("internal error - ports is null");
            this.m_logger.logSevere("1000003", "internal error", null, e);
            throw e;
        }

        // create clients collection and a dispatcher
        ListenerClients queue = new ListenerClients();
        // The dispatcher is created before any listener so the shared queue already has a consumer
        // when the first client arrives.
        m_dispatcher = new ListenerClientsDispatcher(this.m_productCode, queue);
        Thread dispatherThread = new Thread(this.m_dispatcher, "CommunicationDispatcher(" + this.m_productCode + ")");
        // The dispatcher thread is always a daemon, whatever m_daemon says, so it never keeps the
        // JVM alive by itself.
        dispatherThread.setDaemon(true);
        dispatherThread.start();

        // start listeners
        this.m_listeners = new LinkedList<Listener>();

        // An empty port list becomes one listener on port 0, which asks the system for any free
        // port; this changes the list the caller passed in.
        if (ports.size() == 0){
            ports.add(0);
        }

        for (Integer port : ports)
        {
            Listener listener = new Listener(this.m_productCode, port, this.m_daemon, this.m_logger, queue);
            this.m_listeners.add(listener);
            listener.start();
        }
    }

    /**
     * stop listeners
     * 
     * @throws CommunicationException
     *             not running
     */
    public void stopListeners() throws CommunicationException
    {
        checkProduct();

        // Also true after a previous stopListeners(), so stopping twice throws instead of stopping
        // the dispatcher again.
        if (this.m_listeners == null){
            throw new CommunicationException("listeners not found, maybe listener was not started?");
        }

        // stop listeners
        Iterator<Listener> listeners = this.m_listeners.iterator();

        while (listeners.hasNext())
        {
            Listener listener = listeners.next();
            listener.stopListen();
        }

        // Cleared before the dispatcher is stopped, so if stopping the dispatcher or removing the
        // ports entry fails, the listeners still count as stopped.
        this.m_listeners = null;

        // stop dispatcher
        m_dispatcher.stop();

        // remove from ports list
        PortsData portsData = new PortsData(this.m_productCode);
        // The product's ports entry is removed on stop, so the next start loads ports for it
        // again.
        portsData.removeProduct();
    }

    /**
     * return any registered product. return null if no server was registered
     * 
     * @return product code
     */
    static public String getAnyRegisteredProduct()
    {
        // Hashtable order is not defined, so with several products registered, any one of them may
        // be returned.
        Iterator<String> servers = m_servers.keySet().iterator();
        if (servers.hasNext()){
            return servers.next();
        }

        return null;
    }

    /**
     * check product code. if null throw exception
     * 
     * @throws CommunicationException
     */
    private void checkProduct() throws CommunicationException
    {
        if (this.m_productCode == null){
            throw new CommunicationException("product code is null. must attach to product before running this method");
        }
    }

}
