/*
 * Moves a product's focal point from an old server to a new one, and refuses to run anywhere but
 * an i3fp machine. For the infrastructure product it first rebuilds the local installation: it
 * deletes agent and install-shield files, runs psin_infra to set jvm init details, renames the
 * server, updates the infra database directly with the i3fp and main flags raised, reinstalls the
 * local infra agent and refreshes caches. For every product it then sends a move-focal request
 * carrying the servers, product, proxy id, user id and parameters.
 */
package com.sydalia.infra.cli.drivers.renamemove;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.renamemove.RenameMoveLogger;
import com.sydalia.infra.renamemove.core.focal.MoveFocalI3fp;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.LocalInfraAgent;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;

import org.jdom.Element;

public class DriverMoveFocal extends ScriptDriver
{
    @Override
    protected void addValidArguments() throws PssInternalException
    {
        getArguments().addValidArgument("installation-cd-path");
        getArguments().addValidArgument("proxy-alias");
        getArguments().addValidArgument("product");
        getArguments().addValidArgument("old-server");
        getArguments().addValidArgument("new-server");
        getArguments().addValidArgument("parameter");
        getArguments().addValidArgument("parametersfile");
    }

    @Override
    protected boolean isPermissionsCheckRequired() throws PssInternalException
    {
        // The permission check is skipped only for the infrastructure product; for other products
        // it requires ADMINISTRATE_INSTALL from getRequiredPermission.
        return !isInfraProduct();
    }

    @Override
    protected boolean isAuthenticationRequired() throws PssInternalException
    {
        return !isInfraProduct();
    }

    /**
     * Reads product as a required argument on each call, so both overrides and doWork compare the
     * same argument value against the infrastructure product code.
     */
    private boolean isInfraProduct() throws PssInternalException
    {
        String product = getArguments().getArgument("product", true);
        return RegisteredProductInfrastructure.PRODUCT_CODE.equals(product);
    }

    @Override
    public void doWork() throws PssInternalException
    {
        String product = getArguments().getArgument("product", true);
        String oldServer = getArguments().getArgument("old-server", true);
        String newServer = getArguments().getArgument("new-server", true);
        // The cd path is the one argument read with false; when it is empty or null it is left out
        // of the request.
        String cdPath = getArguments().getArgument("installation-cd-path", false);

        // The i3fp-machine check comes before any local change, so running elsewhere throws error
        // number 17939 with nothing deleted or renamed.
        if (!(new SiteConfigParms().isI3fpMachine()))
        {
            InfraException e = new InfraException(null, "run only on i3fp machine");
            e.setErrorNumber(17939);
            throw e;
        }

        // The hotfix reminder is printed for every product, before any work starts.
        CliLogger.infoToScreen(new UiMessage(17932, "reapply of hotfix might be required").getText());

        if (isInfraProduct())
        {
            i3fpMove(oldServer, newServer);
        }
        // Runs for every product, after i3fpMove for the infrastructure product; if i3fpMove
        // throws, no request is sent.
        sendRequestForMove(newServer, oldServer, product, cdPath);
    }

    private void sendRequestForMove(String newServer, String oldServer, String product, String cdPath) throws PssInternalException
    {
        // The proxy is always this node's own, so both server arguments are ignored here.
        DbProxy dbProxy = getProxy(newServer, oldServer);
        // The root's children are the request fields; the cd-path child is added only when a path
        // was given.
        Element data = new Element("dummy");
        if (!(new EnhancedString(cdPath)).isEmptyOrNull())
        {
            data.addContent(new Element("cd-path").setText(cdPath));
        }
        data.addContent(new Element("new-server").setText(newServer));
        data.addContent(new Element("old-server").setText(oldServer));
        data.addContent(new Element("product").setText(product));
        // The proxy id is sent as decimal text, so an id of 3 becomes "3".
        data.addContent(new Element("proxy").setText(Integer.toString(dbProxy.getId())));
        data.addContent(new Element("user-id").setText(Integer.toString(getUserId())));
        data.addContent(ParametersXml.toXml(getParameters(getArguments())));

        // This is the same in-rename-move-simple target that DriverMovePwDb and
        // DriverRelocateI3Root use, here carrying a move-focal request.
        Requestor requestor = new Requestor("in-rename-move-simple");
        requestor.addRequest("move-focal", data);
        requestor.sendRequests();
    }

    private DbProxy getProxy(String newServer, String oldServer) throws PssInternalException
    {
        return new DbProxy(PmdbManager.getLocalProxyId(), false);
    }

    /**
     * Order of steps: local files and jvm init are updated first, then the server is renamed, then
     * the database is updated. The infra agent is reinstalled only after that database step, and a
     * standard cache update comes last.
     */
    private void i3fpMove(String oldServer, String newServer) throws PssInternalException
    {
        // These paths are relative, so they resolve against the process's working directory.
        new LocalFilesUtility().deleteFileRecursive("./infra/sentry/agents", true);
        new File("infra/install-shield/Uninstall.bat").delete();
        new File("infra/install-shield/GUID.txt").delete();
        updateI3fpInit();

        DriverRenameServer.rename(oldServer, newServer, false);

        // the database is updated directly while acting as the i3fp and main
        CommunicationForI3FP.inI3FP = true;
        CommunicationForI3FP.inMain = true;
        accessDbDirectly(oldServer, newServer);
        CommunicationForI3FP.inI3FP = false;
        CommunicationForI3FP.inMain = false;

        // Reuses the public static helper from DriverRelocateI3Root to install and start the local
        // infra agent.
        DriverRelocateI3Root.installInfra();

        new CacheUpdate().updateStandard();
    }

    /**
     * Warns about PMDB permissions when Windows authentication is used, then updates the infra
     * database from the old to the new server name and verifies the proxy relay. If verification
     * fails, the local infra agent is stopped and uninstalled before the same exception is
     * rethrown.
     */
    private void accessDbDirectly(String oldServer, String newServer) throws PssInternalException
    {
        DbProxy dbProxy = getProxy(newServer, oldServer);

        if (DbmsParameters.isWindowsAuthentication(dbProxy))
        {
            // inI3FP is cleared only around the screen message and then set back, so the message
            // is printed outside i3fp mode.
            CommunicationForI3FP.inI3FP = false;
            CliLogger.infoToScreen(new UiMessage(11307, "use user with PMDB permissions").getText());
            CommunicationForI3FP.inI3FP = true;
        }

        MoveFocalI3fp.updateInfraDb(dbProxy, oldServer, newServer, true);

        try
        {
            DriverRenameServer.verifyProxyRelay(true);
        }
        catch (PssInternalException e)
        {
            uninstall();
            throw(e);
        }
    }

    /**
     * Cleanup is best effort: any exception from stop or uninstall is logged as a warning and
     * swallowed, so the caller goes on to rethrow the relay failure.
     */
    private void uninstall()
    {
        try
        {
            LocalInfraAgent infra = new LocalInfraAgent();
            infra.stop();
            infra.uninstall();
        }
        catch (Exception e)
        {
            RenameMoveLogger.getLogger().warning("1001348", "ignoring uninstall error", null, e);
        }
    }

    private void updateI3fpInit() throws PssInternalException
    {
        // Builds the command from the OS separator and binary extension. With "/" and an empty
        // extension the result is "./infra/bin/psin_infra -set-i3fp-details-to-jvm-init".
        LocalOsDetails os = new LocalOsDetails();

        String commandLine = ".";
        commandLine += os.getPathSeparator();
        commandLine += "infra";
        commandLine += os.getPathSeparator();
        commandLine += "bin";
        commandLine += os.getPathSeparator();
        commandLine += "psin_infra";
        commandLine += os.getBinaryExtension();
        commandLine += " -set-i3fp-details-to-jvm-init";

        Command command = new Command(commandLine);
        command.run();
        // Waits for the command to finish before returning, so the rename in i3fpMove starts only
        // after the jvm init update; the collected result is not inspected.
        command.waitForCompletion();
        command.getAllResult();
    }

    @Override
    protected Permission getRequiredPermission() throws PssInternalException
    {
        return UserPermissionsManager.ADMINISTRATE_INSTALL;
    }
}
