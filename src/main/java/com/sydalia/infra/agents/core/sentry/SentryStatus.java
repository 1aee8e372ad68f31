/*
 * Asks whether a sentry is up by sending a placeholder XML document with the in-get-sentry-status
 * request for that server, then reading the reply as text.
 */
package com.sydalia.infra.agents.core.sentry;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import org.jdom.Document;
import org.jdom.Element;

public class SentryStatus
{
    public static boolean isSentryUp(int sentryId) throws PssInternalException
    {
        ClientRequestor req = new ClientRequestor("in-get-sentry-status", "/server_id/" + sentryId);
        ClientData data = new ClientData(new Document(new Element("dummy")));
        data  = req.sendAndReceive(data);

        // result should just be text. It should either begin with 1 or 0.

        String statusString = new EnhancedInputStream(data.getReturnedInputStream()).loadToString();

        // Only the first character decides the result: "1" means up and "0" means down. Anything
        // else, including an empty reply, raises an InfraException that carries the text.
        if (statusString.startsWith("1"))
        {
            return true;
        }
        else if (statusString.startsWith("0"))
        {
            return false;
        }
        else
        {
            throw new InfraException(null, "invalid response from sentry status: " + statusString);
        }
    }
}
