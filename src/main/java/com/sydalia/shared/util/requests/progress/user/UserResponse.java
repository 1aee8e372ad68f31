/*
 * Gathers every part of a client's answer to a user request into one object: the pressed button,
 * parameters, file transfers, file sizes, OS data and free space. Each part parses itself from the
 * same userResponse element and stays empty when its child is absent. The OS and free-space parts
 * keep any error and throw it only when their result is read, so building this object does not
 * fail on those answers.
 */
package com.sydalia.shared.util.requests.progress.user;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.core.server.GetOs;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.restart.ActionRestart;
import com.sydalia.shared.util.requests.progress.user.notify.actions.ActionGetOs;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionFilesSizes;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionFilesTransfers;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.ui.ButtonType;

import org.jdom.Element;

public class UserResponse
{
    private ButtonType m_button;
    private Parameters m_parameters;
    private ActionFilesTransfers m_filesTransfer;
    private ActionFilesSizes m_filesSize;
    private ActionGetOs m_getOs;
    private FreeSpaceResponse m_freeSpace;


    public UserResponse(Element userResponse, Session session, Element resultForUser) throws PssInternalException
    {
        m_button = ButtonType.getFromXml(userResponse);
        m_parameters =  ParametersXml.produce(userResponse, true);
        m_filesTransfer = new ActionFilesTransfers(userResponse);
        m_filesSize = new ActionFilesSizes(userResponse);
        // The ActionRestart instance is not kept; only what its constructor does with the session
        // and resultForUser takes effect.
        new ActionRestart(userResponse, session, resultForUser);
        m_getOs = new ActionGetOs(userResponse);
        m_freeSpace = new FreeSpaceResponse(userResponse);
    }


    public ButtonType getButton()
    {
        return m_button;
    }

    public Parameters getParameters()
    {
        return m_parameters;
    }

    public ActionFilesTransfers getFilesTransfer()
    {
        return m_filesTransfer;
    }

    public ActionFilesSizes getFilesSize()
    {
        return m_filesSize;
    }

    /**
     * Rethrows the error captured while parsing get-os, or returns null when the answer had no
     * get-os child.
     */
    public GetOs getOs() throws PssInternalException
    {
        return m_getOs.getResult();
    }

    public FreeSpaceResponse getFreeSpace()
    {
        return m_freeSpace;
    }
}
