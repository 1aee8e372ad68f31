package com.sydalia.infra.main.requests.dispatch;

import com.sydalia.infra.main.core.dispatch.RequestDispatcher;
import com.sydalia.infra.main.core.dispatch.RequestDispatcherParameters;
import com.sydalia.shared.util.requests.InterfaceRequestXmlAndStream;
import com.sydalia.shared.util.streams.EnhancedObjectStream;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Invoke a request on a Proxy. As request is queued - nothing is returned.
 * 
 */
public class RequestDispatcherQueueRequest implements InterfaceRequestXmlAndStream {

    final public static String REQUEST_TYPE = "request-dispatcher-queued";


    @Override
    public void doWork(Element requestXml, Element responseXml) throws Throwable {
        // nothing to do; the stream variant does the work
    }

    /**
     * The stream must hold a serialized RequestDispatcherParameters; any other object fails the
     * cast.
     */
    @Override
    public void doWork(Element requestXml, InputStream inputStream, Element responseXml) throws Throwable {

        // nothing is returned on the stream, just send the request
        
        RequestDispatcherParameters requestDispatcherParameters = (RequestDispatcherParameters) EnhancedObjectStream.getObjectFromStream(inputStream);
        // The reply from sendAndReceive is discarded, so responseXml stays empty and nothing comes
        // back to the caller.
        RequestDispatcher.sendAndReceive(requestDispatcherParameters.getProxyId(), requestDispatcherParameters.getRrequestMessage(), true);
        
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }

}
