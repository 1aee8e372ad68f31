/*
 * Asks the client for free disk space by sending an empty free-space-mb element; FreeSpaceResponse
 * reads the answer under the same tag.
 */
package com.sydalia.shared.util.requests.progress.user.notify;

import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class NotifyRequestFreeSpace extends NotifyRequest
{
    public static final String FREE_SPACE = "free-space-mb";


    @Override
    public Element toXml() throws PssInternalException
    {
        Element result = super.toXml();
        result.addContent(new Element(FREE_SPACE));

        return result;
    }
}
