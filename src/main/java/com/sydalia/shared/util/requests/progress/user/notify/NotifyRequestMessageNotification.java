/*
 * Builds a message for the client with allowed buttons, the message text and an icon. The XML is
 * layered: user-action from the base, then the buttons, then the message under an error element,
 * then the icon code.
 */
package com.sydalia.shared.util.requests.progress.user.notify;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageXml;

import org.jdom.Element;

public class NotifyRequestMessageNotification extends NotifyRequestWithButtons
{
    public static final String ICON = "icon";
    private UiMessage m_message;
    private NotifyRequestIcon m_icon;


    public NotifyRequestMessageNotification(UiButtons allowedButtons, UiMessage message)
    {
        // Without an explicit icon the message shows the ERROR icon.
        this(allowedButtons, message, NotifyRequestIcon.ERROR);
    }


    public NotifyRequestMessageNotification(UiButtons allowedButtons, UiMessage message, NotifyRequestIcon icon)
    {
        super(allowedButtons);
        m_message = message;
        m_icon = icon;
    }


    @Override
    public Element toXml() throws PssInternalException
    {
        Element result = super.toXml();
        // The message is written under the tag error whatever the icon, so an INFO message also
        // travels in an error element.
        result.addContent(UiMessageXml.toXml(m_message, "error"));
        result.addContent(new Element(ICON).setText(m_icon.getCode()));

        return result;
    }
}
