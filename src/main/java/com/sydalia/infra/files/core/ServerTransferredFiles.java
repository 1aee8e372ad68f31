/*
 * Holds the files to be transferred to one server during a setup process and drives their
 * extraction there. Callers add files, then call prepareExtract(), then extract().
 * prepareExtract() does nothing unless some file needs extracting; otherwise it confirms the
 * server is up and has room for all extracted files. extract() then extracts each file in turn.
 */
package com.sydalia.infra.files.core;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.actions.CheckFreeSpace;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.Server;
import com.sydalia.infra.setup.core.server.actions.CheckServerUp;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileExtractEventType;

import java.util.HashMap;

public class ServerTransferredFiles
{
    private DbServer                                        m_server;
    /**
     * Files are keyed by file name, so adding a second file with the same name replaces the first.
     */
    private HashMap<String, TransferredFile>    m_files;
    private SetupProcess                                m_process;

    public ServerTransferredFiles(SetupProcess process, DbServer server)
    {
        m_files = new HashMap<String, TransferredFile>();

        m_process = process;
        m_server = server;
    }

    public void add(TransferredFile data) throws PssInternalException
    {
        m_files.put(data.getFileName(), data);
    }

    public void    prepareExtract(DbProxy dbProxy, boolean handleErrors)  throws PssInternalException {
        boolean required = false;

        for (TransferredFile item: m_files.values())
        {
            if (item.getExtract())
            {
                required = true;
                break;
            }
        }

        if (!required){
            return;
        }

        // Handle case server is up and running...
        ensureServerUp(handleErrors);

        // Handle disk space
        checkDiskSpace(dbProxy, handleErrors);
    }

    private void    ensureServerUp(boolean handleErrors)  throws PssInternalException {
        // A server marked as new in this process is not checked for being up.
        if (m_process.getServers().getServerByName(m_server.getName(), true).isNewServer()){
            return;
        }

        CheckServerUp   checkServerUp = new CheckServerUp(m_process, m_server);
        checkServerUp.setHandleErrors(handleErrors);
        checkServerUp.invoke();
    }

    private void    checkDiskSpace(DbProxy dbProxy, boolean handleErrors) throws PssInternalException {
        long    totalRequiredSpaceExtract = 0;

        // Every file is prepared and its required space summed, not only the files marked for
        // extraction; for example, files needing 300 and 200 units ask for 500 in a single check.
        for (TransferredFile item: m_files.values())
        {
            item.prepareExtract(m_process);
            totalRequiredSpaceExtract += item.getRequiredSpaceExtract(dbProxy);
        }

        Server  defServer = m_process.getServers().getServerByName(m_server.getName(), true);

        CheckFreeSpace  checkFreeSpace;

        // The free-space check goes through the listener when it runs. Otherwise it goes through
        // Windows automatic access without a port, and failing that through the server's own
        // connection.
        if (defServer.isListenerRunning())
        {
            checkFreeSpace = new CheckFreeSpace(m_process.getGuiApi(), m_server.getFullName(), m_server.getPort(), m_server.getInstallationFolder(),
                    totalRequiredSpaceExtract);
        }
        else if (defServer.getParameters().getWindowsAutomatic()){
            checkFreeSpace = new CheckFreeSpace(m_process.getGuiApi(), m_server.getFullName(),
                    m_server.getInstallationFolder(), totalRequiredSpaceExtract);
            // In the Windows automatic case the check never handles errors, whatever the caller
            // asked.
            handleErrors = false;
        }
        else
        {
            checkFreeSpace = new CheckFreeSpace(m_process.getGuiApi(), m_server.getFullName(), m_server.getPort(),
                    defServer.getServerConnection(), m_server.getInstallationFolder(), totalRequiredSpaceExtract);
        }

        checkFreeSpace.setHandleErrors(handleErrors);
        checkFreeSpace.invoke();
    }

    public void    extract(FileExtractEventType callerType, boolean showLockedErrorsInGui)  throws PssInternalException
    {
        // Files are extracted in HashMap order, which does not follow the order in which they were
        // added.
        for (TransferredFile item: m_files.values())
        {
            item.doExtract(m_process, callerType, showLockedErrorsInGui);
        }
    }
}
