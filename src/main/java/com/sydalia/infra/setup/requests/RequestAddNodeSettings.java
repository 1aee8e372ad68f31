/*
 * Answers the add-node-settings request with whether a node may be added, which is true exactly
 * when ProxyLoginMethod reports the default login method; no stream is returned.
 */
package com.sydalia.infra.setup.requests;

import com.sydalia.infra.main.core.attach.ProxyLoginMethod;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestAddNodeSettings implements InterfaceRequestXml {
    public static final String REQUEST_TYPE = "add-node-settings";
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }

    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
     */
    @Override
    public void doWork(Element request, Element response) throws Throwable {
        boolean allowAdd = new ProxyLoginMethod().isDefault();
        // The answer is the text of Boolean.toString, for example <allow-add>true</allow-add>.
        response.addContent(new Element("allow-add").setText(Boolean.toString(allowAdd)));
    }
}
