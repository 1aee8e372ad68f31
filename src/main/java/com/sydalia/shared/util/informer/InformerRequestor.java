/*
 * Queues informer requests in one Requestor and delivers them together. addRequest converts each
 * InformerParameters into its XML request and queues it under "in-informer", while send delivers
 * everything queued and turns any failure into an InfraException.
 */
package com.sydalia.shared.util.informer;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;

import org.jdom.Element;

public class InformerRequestor
{
    private Requestor requestor;

    public InformerRequestor()
    {
        requestor = new Requestor("in-informer", "/main");
    }

    public void addRequest(InformerParameters parameters) throws PssInternalException
    {
        // toXml throws when the product code, installation code or work mode is empty, so nothing
        // is queued in that case.
        Element request = parameters.toXml();
        requestor.addRequest("in-informer", request);
    }

    public void send() throws PssInternalException
    {
        try
        {
            requestor.sendRequests();
        }
        catch(Exception e)
        {
            throw new InfraException(e, "Failed to send informed request to i3 FocalPoint.");
        }
    }

}
