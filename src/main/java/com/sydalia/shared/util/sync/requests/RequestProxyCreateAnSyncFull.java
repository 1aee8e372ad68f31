/*
 * Handles the create-proxy-and-sync-full request. It reads the mandatory proxy id from the
 * request, calls SyncProxy.attach for it and then runs a full main-to-proxy sync, returning no
 * stream.
 */
package com.sydalia.shared.util.sync.requests;

import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestProxyCreateAnSyncFull implements
        InterfaceRequestXml {

    public static final String REQUEST_CODE = "create-proxy-and-sync-full";
    public static final String PROXY_ID = "proxy-id";

    public void doWork(Element request, Element response) throws Throwable{
        
        int proxyId = XmlUtility.getChildTextMandatoryAsInt(request, PROXY_ID);
        
        SyncProxy.attach(proxyId);
        // The arguments are full sync true and suppress error false, in the same order that
        // RequestRunProxySync takes from its request.
        SyncProxy.syncMainToProxyOnMainJvm(proxyId, true, false);
    }

    public InputStream getReturnedStream() throws Throwable
    {
        return null;
    }

    
    
}
