/*
 * Handles the run-proxy-sync request by reading a proxy id and two flags from child elements and
 * passing them to SyncProxy.syncMainToProxyOnMainJvm; nothing is returned to the caller.
 */
package com.sydalia.shared.util.sync.requests;

import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.sync.SyncProxy;

import java.io.InputStream;

import org.jdom.Element;

public class RequestRunProxySync implements
        InterfaceRequestXml 
{
    public static final String REQUEST_CODE = "run-proxy-sync";
        
    /**
     * no charsets response expected
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Exception
    {
        return null;
    }

    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
     */
    @Override
    public void doWork(Element request, Element response) throws Throwable
    {
        // If proxy-id is missing, getChildText gives null; Integer.parseInt then throws
        // NumberFormatException, as it does for non-numeric text.
        int proxyId = Integer.parseInt(request.getChildText("proxy-id"));
        // new Boolean(String) is true only for text equal to "true", ignoring case, so a missing
        // element (null) or any other text gives false.
        boolean fullSync = new Boolean(request.getChildText("full-sync")).booleanValue();
        boolean suppressError = new Boolean(request.getChildText("suppress-error")).booleanValue();
        SyncProxy.syncMainToProxyOnMainJvm(proxyId, fullSync, suppressError);
    }
}
