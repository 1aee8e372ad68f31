package com.sydalia.shared.util.federation;

import com.sydalia.shared.util.taskpools.RunnableListItem;

/**
 * Thread gets a proxy id and runs request on it<br>
 */
public class ProxyThread extends RunnableListItem {

    //////////////////////
    // data 

    private FederationRequestor m_requestor;
    private int m_proxyId;

    //////////////////////


    /**
     * constructor
     * @param proxyId
     */
    public ProxyThread(FederationRequestor requestor,int proxyId) {
        m_requestor = requestor;
        m_proxyId = proxyId;
    }

    /**
     * here is where the work is to be done<br>
     * connects to the proxy and handles request<br>
     * adds response<br>
     */
    @Override
    protected void doWork() throws Exception {
        // Any response or error is added inside handleProxy; this method has no result of its own.
        m_requestor.handleProxy(m_proxyId);
    }

  

}
