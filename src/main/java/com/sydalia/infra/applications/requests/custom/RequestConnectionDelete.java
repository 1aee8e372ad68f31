/*
 * Removes the connection between two apptiers of the application draw held in the user's session.
 * The producer and consumer ids come from the request, and nothing is written to the response.
 */
package com.sydalia.infra.applications.requests.custom;

import com.sydalia.infra.applications.core.custom.ApplicationDraw;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestConnectionDelete implements InterfaceRequestXml
{
    public static final String REQUEST_CODE = "custom-delete-connection";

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
        // The producer id comes first and the consumer id second, in the same order used when the
        // connection is added.
        draw.deleteConnection(producerId, consumerId);
    }
}
