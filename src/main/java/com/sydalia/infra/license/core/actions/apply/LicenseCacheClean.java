/*
 * Pool task that empties the license folder on one database server, deleting each entry in it
 * recursively through that server's file handler.
 */
package com.sydalia.infra.license.core.actions.apply;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.taskpools.RunnableListItem;

public class LicenseCacheClean extends RunnableListItem
{
    private DbServer m_server;

    public LicenseCacheClean(DbServer server)
    {
        m_server = server;
    }

    @Override
    protected void doWork() throws Exception
    {
        // Servers whose listener is not up are skipped without error, and their folder is left as
        // it is.
        if (! new CommunicationVerifier().isListenerUp(m_server))
        {
            return;
        }
        String folder = "./infra/licenses";
        folder = new EnhancedFile(folder).getStandardName(false, false);
        FilesHandler handler = new FilesHandler(m_server);
        for (String name : handler.listFiles(folder).getMapFiles().keySet())
        {
            // Listed names are relative to the folder, so each is joined to the folder path before
            // it is deleted.
            String path = folder + "/" + name;
            handler.deleteFileRecursive(path);
        }
    }
}
