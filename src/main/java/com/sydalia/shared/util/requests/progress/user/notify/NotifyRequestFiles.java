/*
 * Sends a set of file actions to the client by nesting the action's own element, such as
 * files-sizes or files-transfers, inside the user-action element.
 */
package com.sydalia.shared.util.requests.progress.user.notify;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionsFiles;

import org.jdom.Element;

public class NotifyRequestFiles extends NotifyRequest
{
    private ActionsFiles m_action;


    public NotifyRequestFiles(ActionsFiles action)
    {
        m_action = action;
    }


    @Override
    public Element toXml() throws PssInternalException
    {
        Element result = super.toXml();
        // The child's tag and content come from the ActionsFiles subclass, so this one class
        // serves both sizes and transfers.
        result.addContent(m_action.toXml());

        return result;
    }
}
