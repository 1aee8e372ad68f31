/*
 * Serves a request whose answer is a stream rather than XML. Both doWork variants do nothing. The
 * caller receives the updates resources from getReturnedStream, which builds them in the default
 * UI language and serializes the resulting object into an input stream.
 */
package com.sydalia.infra.main.requests.attach;

import com.sydalia.shared.util.requests.InterfaceRequestXmlAndStream;
import com.sydalia.shared.util.streams.EnhancedObjectStream;
import com.sydalia.shared.util.ui.ProductsResources;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.InputStream;

import org.jdom.Element;

public class RequestAttachGetProxyUpdatesResources implements InterfaceRequestXmlAndStream {

    final public static String REQUEST_TYPE = "attach-get-proxy-updates-resources";

    public RequestAttachGetProxyUpdatesResources() {
    }

    @Override
    public void doWork(Element requestXml, Element responseXml) throws Throwable {
        // nothing to do; the resources are returned by getReturnedStream
    }

    @Override
    public void doWork(Element requestXml, InputStream inputStream, Element responseXml) throws Throwable {
        // nothing to do; the resources are returned by getReturnedStream
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        // The default language is used whatever the request holds, since neither doWork variant
        // reads the request.
        ProductsResources productsResources = new UiMessageConstants(UiLanguage.DEFAULT).getUpdatesResources();
        // The resources object is serialized, so the receiver must read it back as an object
        // stream.
        return EnhancedObjectStream.getObjectAsStream(productsResources);
    }

}
