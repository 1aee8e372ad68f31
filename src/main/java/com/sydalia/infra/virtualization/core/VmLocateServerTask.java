/*
 * Pool task that resolves one reported server name through LocateServer. It hands the original
 * name and the resolved name to the owning request's setResponse, together with the shared
 * response element. The resolved name is empty when no server matched.
 */
package com.sydalia.infra.virtualization.core;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.virtualization.requests.RequestLocateServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.RunnableListItem;

import org.jdom.Element;

public class VmLocateServerTask extends RunnableListItem {
    private DbProxy m_dbProxy;
    private String m_originalName;
    private Element m_response;
    private RequestLocateServer m_requestLocateServer;

    public VmLocateServerTask(DbProxy dbProxy, String originalName, Element response, RequestLocateServer requestLocateServer) {
        m_dbProxy = dbProxy;
        m_originalName = originalName;
        m_response = response;
        m_requestLocateServer = requestLocateServer;
    }

    @Override
    public void doWork() throws PssInternalException {
        String useName = new LocateServer(m_dbProxy, m_originalName).invoke();
        m_requestLocateServer.setResponse(m_originalName, useName, m_response);
    }
}
