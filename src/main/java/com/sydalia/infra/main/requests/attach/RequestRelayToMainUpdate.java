/*
 * Turns relay-to-main on for one proxy. When the request's flag is true, it runs the relay setup
 * between the stored and updated proxy records and then saves the change; otherwise it does
 * nothing.
 */
package com.sydalia.infra.main.requests.attach;

import com.sydalia.infra.communication.relay.install.RelayProxy;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Add relay to main for a proxy.
 * 
 */
public class RequestRelayToMainUpdate implements InterfaceRequestXml {

    public static final String REQUEST_TYPE = "request-relay-to-main-update";

    @Override
    public void doWork(Element requestXml, Element responseXml) throws Throwable {

        // Boolean parsing gives true only for text equal to "true" ignoring case, so a missing
        // element or "yes" gives false and skips all the work.
        boolean newIsRelayToMain = new Boolean (requestXml.getChildText("relay-to-main"));
        // A missing or non-numeric proxy id throws NumberFormatException before anything is
        // loaded.
        int proxyId = Integer.parseInt(requestXml.getChildText("proxy-id"));
        if (newIsRelayToMain) {
            // The proxy is loaded twice so the relay setup gets the record both before and after
            // the change.
            DbProxy oldProxy = DbProxy.loadById(proxyId, true);
            DbProxy newProxy = DbProxy.loadById(proxyId, true);
            newProxy.setRelayToMain(newIsRelayToMain);
            new RelayProxy(oldProxy, newProxy).doWork();
            // The new value is saved only after the relay setup returns without throwing.
            newProxy.update();
        }
        
    }

    @Override
    public InputStream getReturnedStream() throws PssInternalException {
        return null;
    }
}
