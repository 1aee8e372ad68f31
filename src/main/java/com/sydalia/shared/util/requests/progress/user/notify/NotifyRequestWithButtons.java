/*
 * Writes the allowed buttons right after the base user-action element, so they precede any content
 * subclasses add.
 */
package com.sydalia.shared.util.requests.progress.user.notify;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiButtons;

import org.jdom.Element;

/**
 * notification request to client that offers
 * a set of allowed buttons.
 */
public class NotifyRequestWithButtons extends NotifyRequest
{
    private UiButtons m_allowedButtons;


    public NotifyRequestWithButtons(UiButtons allowedButtons)
    {
        m_allowedButtons = allowedButtons;
    }


    @Override
    public Element toXml() throws PssInternalException
    {
        Element result = super.toXml();
        // A null allowedButtons is accepted by the constructor but fails here, when the XML is
        // built.
        result.addContent(m_allowedButtons.toXml());

        return result;
    }
}
