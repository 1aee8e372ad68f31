/*
 * Extends a message notification with the name of a dialog the client already knows and,
 * optionally, data to fill it. The message always gets the ERROR icon because only the
 * two-argument parent constructor is called.
 */
package com.sydalia.shared.util.requests.progress.user.notify;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Element;

public class NotifyRequestPredefinedDialog extends NotifyRequestMessageNotification
{
    private String m_dialogName;
    private Element m_dialogData;


    public NotifyRequestPredefinedDialog(UiButtons allowedButtons, UiMessage message, String dialogName, Element dialogData)
    {
        super(allowedButtons, message);
        m_dialogName = dialogName;
        m_dialogData = dialogData;
    }


    @Override
    public Element toXml() throws PssInternalException
    {
        Element result = super.toXml();

        result.addContent(new Element("predefined-dialog").setText(m_dialogName));
        if (m_dialogData != null)
        {
            Element dialogData = new Element("dialog-data");
            // removeContent detaches the children because a JDOM node can have only one parent;
            // the caller's element is emptied, so a second toXml call would send an empty
            // dialog-data.
            dialogData.addContent(m_dialogData.removeContent());
            result.addContent(dialogData);
        }

        return result;
    }
}
