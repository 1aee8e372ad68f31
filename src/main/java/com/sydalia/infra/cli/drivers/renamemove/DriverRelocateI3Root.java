/*
 * Relocates the installation root, and must be run from the new folder. It checks that new-path
 * matches the current folder, prints a message, reinstalls and starts the local infra agent, then
 * sends a relocate-root request. The request carries the path, proxy alias, local database server
 * name and user id. installInfra is public and static, and DriverMoveFocal also calls it.
 */
package com.sydalia.infra.cli.drivers.renamemove;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.LocalInfraAgent;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Element;

public class DriverRelocateI3Root extends ScriptDriver
{
    @Override
    protected void addValidArguments() throws PssInternalException
    {
        getArguments().addValidArgument("new-path");
    }

    @Override
    public void doWork() throws PssInternalException
    {
        String newPath = getArguments().getArgument("new-path", true);

        sanityTests(newPath);

        // Once the check passes, the current folder replaces the argument, so the message and the
        // request use the folder as reported rather than as typed.
        newPath = EnhancedFile.getCurrentFolder();

        UiMessage message = new UiMessage(17927);
        message.setParameter("new-path", newPath);
        CliLogger.infoToScreen(message.getText());

        installInfra();

        DbServer dbServer = (new SiteConfigParms()).getLocalDbServer();
        sendRequestForRelocate(dbServer.getName(), newPath);
    }

    private void sendRequestForRelocate(String serverName, String newPath) throws PssInternalException
    {
        Element data = new Element("dummy");
        data.addContent(new Element("new-path").setText(newPath));
        data.addContent(new Element("proxy-alias").setText(getArguments().getProxy().getAlias()));
        data.addContent(new Element("server").setText(serverName));
        data.addContent(new Element("user-id").setText(Integer.toString(getUserId())));

        Requestor requestor = new Requestor("in-rename-move-simple");
        requestor.addRequest("relocate-root", data);
        requestor.sendRequests();
    }

    /**
     * Both paths are normalized with getStandardName(false, true) and compared ignoring case, so
     * paths differing only in letter case pass. A mismatch throws error number 17926 with both
     * normalized paths as parameters.
     */
    private void sanityTests(String newPath) throws PssInternalException
    {
        String currentFolder = EnhancedFile.getCurrentFolder();
        currentFolder = (new EnhancedFile(currentFolder)).getStandardName(false, true);
        newPath = (new EnhancedFile(newPath)).getStandardName(false, true);

        if (!currentFolder.equalsIgnoreCase(newPath))
        {
            InfraException e = new InfraException(null, "must run from new folder");
            e.setErrorNumber(17926);
            e.setParameter("new-path", newPath);
            e.setParameter("current", currentFolder);
            throw e;
        }
    }

    /**
     * Installs the agent first and only then starts it and waits, since starting needs the
     * installation in place.
     */
    public static void installInfra() throws PssInternalException
    {
        LocalInfraAgent infraAgent = new LocalInfraAgent();

        infraAgent.install();
        infraAgent.startAndWait(0L, true);
    }
}
