/*
 * Clears sentry indication files for one database server. It lists the agents sentry folder
 * through a FilesHandler bound to that server and deletes every entry whose name neither starts
 * with IN_ nor contains "..".
 */
package com.sydalia.infra.agents.core.sentry;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FileInfo;
import com.sydalia.shared.util.files.FilesHandler;

/**
 * Deletes sentry indication files
 */
public class SentryIndications
{
    public static void remove(DbServer dbServer) throws PssInternalException
    {
        // remove all files from sentry folder except IN_* files
        FilesHandler fh = new FilesHandler(dbServer);

        for (FileInfo fi : fh.listFiles("./infra/sentry/agents").getMapFiles().values())
        {
            if (fi.getName().startsWith("IN_"))
            {
                continue;
            }

            if (fi.getName().contains(".."))
            {
                continue; // security
            }

            String fullPath = "./infra/sentry/agents/" + fi.getName();
            // The name is normalized through EnhancedFile before the delete. A failed delete is
            // logged at config level with the path and the server name, and the loop goes on with
            // the next file.
            fullPath = new EnhancedFile(fullPath).getStandardName(false, false);
            try
            {
                fh.deleteFile(fullPath);
            }
            catch (Exception e)
            {
                // ignore

                AgentsLogger.getLogger().config("1000040", "cannot delete file, ignoring", new Object[]{fullPath, dbServer.getName()});
            }
        }
    }
}
