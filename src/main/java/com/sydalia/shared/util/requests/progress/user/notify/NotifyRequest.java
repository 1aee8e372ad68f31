/*
 * Base for notifications sent to the client: toXml yields a bare user-action element that each
 * subclass extends by calling super and appending its own children.
 */
package com.sydalia.shared.util.requests.progress.user.notify;

import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

abstract public class NotifyRequest
{
    public static final String USER_ACTION = "user-action";


    public Element toXml() throws PssInternalException
    {
        Element result = new Element(USER_ACTION);

        return result;
    }
}
