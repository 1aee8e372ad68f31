package com.sydalia.shared.util.federation;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.RunnableListRunAndCheck;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Document;

/**
 * This class handles requests to proxys.
 * In it's most simple form, it sends a request to a proxy (specified by id) and receives a response.
 * 
 * In it's more sophisticated form, it is given a list of proxy ids to send the same request to.
 * It then spawns a thread for each proxy and sends the request to that proxy.
 * It knows to received the responses from the proxies and keeps the responses in a list.
 * The list associate between the response and the proxy that sent the response.
 * If communication with a particular proxy failed, the user code gets the error in the list.<br>
 */
public class FederationRequestor { 

    //////////////////////
    // data 

    private String m_serviceId;     // the service to request
    private String m_alias;         // name of the service, as heared by the proxy
    private Document m_request;     // the request
    private int m_timeout;          // timeout of each request
    private LinkedList<ProxyResponse> m_result; // the result data structure
    private boolean m_streamMode;   // determines the response mode 

    private RunnableListRunAndCheck m_list;

    //////////////////////

    /**
     * constructor 
     * @param serviceId the service to request
     * @param alias the actual sub-name of the service as heared by the proxy
     * @param request the request
     * @param timeout the timeout
     * @throws PssInternalException if failed
     */
    public FederationRequestor(String serviceId, String alias, Document request, int timeout) throws PssInternalException {
        m_serviceId = serviceId;
        m_request = request;
        m_timeout = timeout;
        m_alias = alias;
        m_streamMode = false;

        // A new instance of RunnableListRunAndCheck is made for this requestor, built with 3 as
        // its one argument, and every send method adds its items to this same list.
        m_list = new RunnableListRunAndCheck(3);
    }

    /**
     * sets the response mode (default = xml)
     * @param stream true - stream, false - xml
     */
    public void setStreamMode(boolean stream) {
        m_streamMode = stream;
    }

    /**
     * sends the same request to all proxies.<br>
     * handles each request in a separate thread and waits for all to end.<br> 
     * @return a list of proxy responses
     * @throws PssInternalException 
     */
    public LinkedList<ProxyResponse> sendToAllProxies() throws PssInternalException {
        return sendToAllProxies(true);
    }

    /**
     * sends the same request to all proxies.<br>
     * handles each request in a separate thread and waits for all to end.<br> 
     * @param onlyEnabled dermines which proxies should be queried: enabled proxies, or ALL proxies
     * @return a list of proxy responses
     * @throws PssInternalException 
     */
    public LinkedList<ProxyResponse> sendToAllProxies(boolean onlyEnabled) throws PssInternalException {
        // The caller's main-thread flag is saved here so the finally block can put it back, even
        // when the send fails.
        boolean isMain = MainThread.isMainThread();
        try {
            // The flag stays set only while the requests run, and is restored to the caller's
            // value afterwards.
            MainThread.setMainThread(true);
            return sendToAllProxiesMainThread(onlyEnabled);
        }finally {
            MainThread.setMainThread(isMain);
        }
    }

    /**
     * sends the same request to all proxies.<br>
     * handles each request in a separate thread and waits for all to end.<br> 
     * @param onlyEnabled dermines which proxies should be queried: enabled proxies, or ALL proxies
     * @return a list of proxy responses
     * @throws PssInternalException 
     */
    private LinkedList<ProxyResponse> sendToAllProxiesMainThread(boolean onlyEnabled) throws PssInternalException {
        // Each send starts a fresh result list, so responses from an earlier call on this instance
        // are not returned again.
        m_result = new LinkedList<ProxyResponse>();
        // When no proxy is loaded, no item is added and the returned list is empty.
        LinkedList<DbProxy> list = DbProxies.loadAll(onlyEnabled);
        DbProxy proxy;
        for(Iterator<DbProxy> it = list.iterator();it.hasNext();) {
            proxy = it.next();
            m_list.addItem(new ProxyThread(this,proxy.getId()));
        }
        // Every ProxyThread adds its response before this call returns, so the list is complete
        // once it is read below.
        m_list.runAndCheck(true);
        return m_result;
    }

    /**
     * sends the request to a proxy (given it's id) in a separate thread, and returns when done<br>
     * @param proxyId the given proxy id
     * @return the proxy response
     * @throws PssInternalException 
     */
    public ProxyResponse sendToProxy(int proxyId) throws PssInternalException {
        // Only one item is added, so the result list holds at most that proxy's response.
        m_result = new LinkedList<ProxyResponse>();
        m_list.addItem(new ProxyThread(this,proxyId));
        m_list.runAndCheck(true);

        // getFirst throws NoSuchElementException if no response was added.
        return m_result.getFirst();
    }

    /**
     * sends the same request to all proxies with given ids<br>
     * handles each request in a separate thread and waits for all to end.<br> 
     * @param proxiesIds the given proxy ids
     * @return a list of proxy responses
     * @throws PssInternalException 
     */
    public LinkedList<ProxyResponse> sendToProxies(LinkedList<Integer> proxiesIds) throws PssInternalException {
        // Duplicate ids are not merged: each id gets its own thread and its own entry in the
        // result.
        m_result = new LinkedList<ProxyResponse>();        
        Iterator<Integer> iterator = proxiesIds.iterator();
        while(iterator.hasNext()) {            
            m_list.addItem(new ProxyThread(this,iterator.next()));
        }
        m_list.runAndCheck(true);
        return m_result;
    }    

    /**
     * handles a proxy (execute requiest, or die trying)<br>
     * get's response and adds it to result list
     * @throws PssInternalException 
     */
    public void handleProxy(int proxyId) throws PssInternalException {
        // when streamMode true, no xml document is parsed
        // when streamMode false, the response is parsed as an xml document

        ClientRequestor requestor = new ClientRequestor(m_serviceId,"/proxy/"+proxyId + m_alias);
        requestor.setTimeout(m_timeout);
        ClientData data = new ClientData(m_request);
        ProxyResponse response;

        try {   
            data = requestor.sendAndReceive(data);
            // When not in stream mode, ProxyResponse reads and parses the stream in its
            // constructor, so parsing happens here and not under the lock.
            response = new ProxyResponse(null,data.getReturnedInputStream(),proxyId,m_streamMode);
        }catch (Exception e) {
            response = new ProxyResponse(e,null,proxyId,m_streamMode);
        }

        addResponse(response); // adds response after parsing, to minimize lock time
    }

    /**
     * adds a response to response list<br>
     * we want a synchronized way to do that
     * @param response
     */
    private synchronized void addResponse(ProxyResponse response) {     
        m_result.add(response);
    }

}
