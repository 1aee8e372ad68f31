/*
 * A GUI wrapper that offers retry and abort: it waits for a server's listener to start, then
 * verifies that the server is acceptable for installation against the given proxy. The constructor
 * sets which choices are offered and stores the target, and doUnsafeProcess holds the work.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.installers.server.ListenerStartupWait;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.server.ServerCheckMainAndProxy;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;

public class ServerAutomaticWaitForStartupLoop extends GuiInteractiveWrapperStandardLog {

    private String m_serverFullName;
    private int m_serverPort;
    private DbProxy m_dbProxy;

    public ServerAutomaticWaitForStartupLoop(String serverFullName, int serverPort, GuiApi guiApi, DbProxy dbProxy) throws PssInternalException {
        super(guiApi, SetupLogger.getLogger());
        // Retry and Abort are always offered. Ignore depends on the registry's general-ignore
        // setting.
        setIncludeRetry(true);
        setIncludeAbort(true);
        setIncludeIgnore(SetupRegistrySettings.getInstance().getSettingGeneralIgnore());
        m_serverFullName = serverFullName;
        m_serverPort = serverPort;
        m_dbProxy = dbProxy;
    }

    protected void doUnsafeProcess() throws PssInternalException {
        // The startup wait comes first so that the main-and-proxy check runs against a listener
        // that has come up. setInstall(true) is applied before waiting.
        ListenerStartupWait wait = new ListenerStartupWait(m_serverFullName, m_serverPort, true, getGuiApi(), false);
        wait.setInstall(true);
        wait.waitForStartup();

        ServerCheckMainAndProxy check = new ServerCheckMainAndProxy(m_dbProxy, m_serverFullName, m_serverPort);
        // This is called with false, and any exception it raises propagates to the wrapper, as
        // does one from the startup wait.
        check.verifyOkForInstallation(false);
    }

    /**
     * Empty override: choosing Ignore adds no extra handling of the exception.
     */
    protected void handleSkipIgnore(PssInternalException e) throws PssInternalException {
    }

}
