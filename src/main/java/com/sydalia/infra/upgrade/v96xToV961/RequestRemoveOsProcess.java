/*
 * Handles the server request registered under SERVICE_ID, which removes OS scheduled processing.
 * It reads and discards the request input and turns off the main-thread flag. It then deletes the
 * matching database rows and the "OS"-prefixed load files in two folders, and reports completion
 * on the output stream.
 */
package com.sydalia.infra.upgrade.v96xToV961;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.dbms.I3DbFreeQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.File;

public class RequestRemoveOsProcess implements ServerClassInterface
{

    public static final String SERVICE_ID = "in-remove-os-pw-process";

    @Override
    public void serverClassFunction(ServerClassDataInterface data) throws Exception
    {
        // The request body is read to the end and discarded; nothing in it is used.
        new EnhancedInputStream(data.getInputStream()).copyToNull();

        MainThread.setMainThread(false);

        removeOsLoadProcesses();

        // Completion is reported only when every earlier step succeeded; an exception skips it.
        ScriptOutputHandler.reportDone(data.getOutputStream());
    }

    private void removeOsLoadProcesses() throws PssInternalException
    {
        // Parameter rows for event id 34 are deleted from both parameter tables before the OS rows
        // in the scheduled-events table.
        runQuery("DELETE FROM PW_PWIP_INSTANCE_PARAM WHERE PWIP_PWSE_ID = 34");
        runQuery("DELETE FROM PS_PWEP_EVENT_PARAMETERS WHERE PWEP_PWSE_ID = 34");
        runQuery("DELETE FROM PS_PWSE_SCHEDULED_EVENTS WHERE PWSE_TECHNOLOGY = 'OS'");

        deleteOldLoadFiles("products/insight/FocalPoint/data_files/load");
        deleteOldLoadFiles("products/insight/FocalPoint/data_files/inLoad");
    }

    private void deleteOldLoadFiles(String path)
    {
        File folder = new File(path);
        File[] files = folder.listFiles();

        if (files == null)
        {
            // folder does not exist
            return;
        }

        for (File file : files)
        {
            // Only direct children whose names start with "OS" (case-sensitive) are removed, and
            // the delete result is ignored.
            if (file.getName().startsWith("OS"))
            {
                file.delete();
            }
        }
    }

    private void runQuery(String query) throws PssInternalException
    {
        new I3DbFreeQuery(query).free();
    }
}
