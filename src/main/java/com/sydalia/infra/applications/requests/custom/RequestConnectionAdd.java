/*
 * Adds a connection between two apptiers of the application draw held in the user's session. The
 * producer and consumer ids come from the request, and nothing is written to the response.
 */
package com.sydalia.infra.applications.requests.custom;

import com.sydalia.infra.applications.core.custom.ApplicationDraw;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestConnectionAdd implements InterfaceRequestXml
{
    public static final String REQUEST_CODE = "custom-add-connection";

    @Override
    public InputStream getReturnedStream() throws Throwable
    {
        return null;
    }

    @Override
    public void doWork(Element request, Element response) throws Throwable
    {
        ApplicationDraw draw = ApplicationDraw.loadFromSession(request);
        String producerId = XmlUtility.getChildTextMandatory(request, "producer");
        String consumerId = XmlUtility.getChildTextMandatory(request, "consumer");
        // The producer id comes first and the consumer id second, matching the request's child
        // names.
        draw.addConnection(producerId, consumerId);
    }
}
