/*
 * Asks the client for its operating system by sending an empty get-os element; ActionGetOs looks
 * for the same tag in the reply.
 */
package com.sydalia.shared.util.requests.progress.user.notify;

import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class NotifyRequestGetOs extends NotifyRequest
{
    public static final String GET_OS = "get-os";


    @Override
    public Element toXml() throws PssInternalException
    {
        Element result = super.toXml();
        result.addContent(new Element(GET_OS));

        return result;
    }
}
