/*
 * Parses the free-space answer from a client's user response, which is either a number of
 * megabytes or an error message, and holds any error back until the value is read.
 */
package com.sydalia.shared.util.requests.progress.user;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestFreeSpace;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageXml;

import org.jdom.Element;

public class FreeSpaceResponse
{
    private UiMessage m_error;
    private long m_spaceMb;


    public FreeSpaceResponse(Element userResponse) throws PssInternalException
    {
        Element result = userResponse.getChild(NotifyRequestFreeSpace.FREE_SPACE);
        // No free-space-mb child means the client was not asked, so m_spaceMb stays 0 and
        // getSpaceMb returns 0.
        if (result == null)
        {
            return;
        }

        // A code child marks an error answer; otherwise the element text is the size, e.g. "2048"
        // gives 2048, and non-numeric text makes parseLong throw NumberFormatException.
        if (result.getChild("code") == null)
        {
            m_spaceMb =  Long.parseLong(result.getText());
        }
        else
        {
            m_error = UiMessageXml.getUiMessage(result, false, null);
        }
    }


    public long getSpaceMb() throws PssInternalException
    {
        // The stored error surfaces only here, when a caller needs the value, not while the
        // response is parsed.
        if (m_error != null)
        {
            throw new InfraException(m_error);
        }

        return m_spaceMb;
    }
}
