/*
 * Checks, in GUI mode only, that a server can receive data fast enough; it runs as a
 * GUI-interactive step with standard logging. It may first check that the server is up. It then
 * shows a progress message and runs a TransferRateCheckWorker thread until that worker completes
 * or times out. A timeout becomes a "server is slow" error stating the required speed.
 */
package com.sydalia.infra.files.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.server.actions.CheckServerUp;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.ThreadTimedCommand;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;
import com.sydalia.shared.util.ui.UiByteSize;
import com.sydalia.shared.util.ui.UiMessage;

public class TransferRateCheck extends GuiInteractiveWrapperStandardLog
{
    private DbServer    m_server;
    private boolean     m_checkServer;

    public TransferRateCheck(GuiApi guiApi, DbServer server)
    {
        super(guiApi, SetupLogger.getLogger());

        m_server = server;

        m_checkServer = true;
    }

    @Override
    protected void doUnsafeProcess() throws PssInternalException
    {
        if (!GuiApi.isGuiMode(getGuiApi()))
        {
            return;
        }

        if (m_checkServer)
        {
            // Ignore is excluded while the server-up check runs and included again before the rate
            // test.
            setIncludeIgnore(false);
            new CheckServerUp(getGuiApi(), m_server).invoke();
            setIncludeIgnore(true);
        }

        UiMessage   message = new UiMessage(17555);
        message.setParameter("server", m_server.getName());
        GuiApiProgress.updateProgressMessage(getGuiApi(), message);

        TransferRateCheckWorker worker = new TransferRateCheckWorker(m_server);

        worker.start("rate_" + m_server.getName());

        try
        {
            worker.waitUntilCompleteOrTimeout();
        }
        catch (PssInternalException e)
        {
            // Only a timeout, marked by ThreadTimedCommand.TIMEOUT_ERROR in the internal data, is
            // turned into message 17556; any other failure is rethrown unchanged.
            if (e.getInternalData(ThreadTimedCommand.TIMEOUT_ERROR) == null)
            {
                throw e;
            }

            // The worker's required per-second figure is formatted for display as the "required"
            // parameter.
            String  required = UiByteSize.getText(worker.getRequiredSpeedPerSecond());

            InfraException     detailedError = new InfraException(e, "server is slow");
            detailedError.setErrorNumber(17556);
            detailedError.setParameter("server", m_server.getName());
            detailedError.setParameter("required", required);

            throw detailedError;
        }
    }

    @Override
    protected void handleSkipIgnore(PssInternalException e) throws PssInternalException
    {
    }

    /**
     * Passing false skips the server-up check before the rate test.
     */
    public void setCheckServer(boolean checkServer)
    {
        m_checkServer = checkServer;
    }
}
