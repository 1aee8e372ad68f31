/*
 * Wraps the GUI progress API taken from the update parameters so that progress reported for one
 * server is also written to the per-server installation progress. Every call except performRequest
 * is forwarded to the wrapped object; performRequest always throws, because this wrapper does not
 * serve requests.
 */
package com.sydalia.infra.update.core.api;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.core.install.ProgressServersInstallations;
import com.sydalia.infra.update.core.install.UpdatesApplyParameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.Progress;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;

import org.jdom.Element;

public class GuiApiWrapper extends GuiApiProgress
{
    private GuiApiProgress m_guiApi;
    private ProgressServersInstallations m_progress;
    private DbServer m_server;
    
    public GuiApiWrapper(UpdatesApplyParameters parameters,
                               DbServer dbServer)
    {
        // The parameters' GUI API is cast to GuiApiProgress, so any other implementation fails
        // here with a ClassCastException.
        m_guiApi =  (GuiApiProgress)parameters.getGuiApi();
        m_progress =  parameters.getProgress();
        m_server = dbServer;
    }
    
    public void performRequest(Element request, Element response) throws Throwable
    {
        throw new InfraException(null, "wrong usage - this should not be invoked");
    }

    public Progress getProgress() throws PssInternalException
    {
        return m_guiApi.getProgress();
    }

    public void setProgress(Progress progress) throws PssInternalException
    {
        m_guiApi.setProgress(progress);
        // After forwarding, the progress's UI message is recorded against this wrapper's server.
        m_progress.updateServerMessage(m_server, progress.getUiMessage());
    }

    /**
     * Synchronized on the wrapper, so concurrent user-action signals through the same wrapper run
     * one at a time.
     */
    public synchronized UserResponse signalUserAction(NotifyRequest request, Throwable errorToLog) throws PssInternalException
    {
        return m_guiApi.signalUserAction(request, errorToLog);
    }

    public void signalProcessAbort(Throwable e)
    {
        m_guiApi.signalProcessAbort(e);
    }

    public GuiApi getOriginalGuiApi()
    {
        // Only these two accessors check for a null wrapped API.
        if(m_guiApi == null)
            return null;
        return m_guiApi.getOriginalGuiApi();
    }

    public Element getRequest()
    {
        if(m_guiApi == null)
            return null;
        return m_guiApi.getRequest();
    }

    public int getGuiNormalizedWeight(int weight) throws PssInternalException
    {
        return m_guiApi.getGuiNormalizedWeight(weight);
    }


}
