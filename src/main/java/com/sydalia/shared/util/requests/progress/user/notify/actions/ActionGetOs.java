/*
 * Reads the client's OS answer from a user response and keeps either a GetOs or the exception
 * raised while parsing it. The error is deferred: getResult throws it, so building a UserResponse
 * does not fail because of a bad OS answer.
 */
package com.sydalia.shared.util.requests.progress.user.notify.actions;

import com.sydalia.infra.setup.core.server.GetOs;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestGetOs;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class ActionGetOs
{
    private  PssInternalException m_error;
    private  GetOs m_getOs;


    public ActionGetOs(Element userResponse) throws PssInternalException
    {
        Element getOs = userResponse.getChild(NotifyRequestGetOs.GET_OS);
        if (getOs == null)
        {
            // An absent get-os leaves both fields null, and getResult then returns null.
            return;
        }

        try
        {
            // Errors are checked on the whole response, not just get-os, so an error anywhere in
            // the answer is recorded as the OS failure.
            XmlAnswer.checkNoErrorAllLevels(userResponse);

            // The platform child is mandatory; its absence becomes the stored exception.
            Element xml = XmlUtility.getChildMandatory(getOs, "platform");
            m_getOs = new GetOs(xml);
        }
        catch(PssInternalException e)
        {
            m_error = e;
        }
    }


    public GetOs getResult() throws PssInternalException
    {
        if (m_error != null)
        {
            throw m_error;
        }

        return m_getOs;
    }
}
