/*
 * Installs and removes the alerts point service by running setup scripts on the component's
 * server, and skips Unix servers throughout. Install runs "pu-pnt-start" only when no point
 * installation is recorded for the server in the database, or when the server operation mode is
 * RELOCATE. If that script throws, the error is traced and an action item asks the user to create
 * the service by hand, so setup does not fail. Uninstall runs the uninstall script and then the
 * action-items script, both with the server name as input. The time estimates follow the same Unix
 * and existing-installation checks.
 */
package com.sydalia.alerts.setup.components.installers;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class InstallerAlertsPoint extends InstallerComponent
{
    //====================================================================================================================
    // General
    //====================================================================================================================
    public InstallerAlertsPoint(SetupProcess process, ComponentInstallation installation) throws PssInternalException
    {
        super(process, installation);
    }

    /**
     * For example, a Windows server that already has a point row returns false in mode NONE and
     * true in mode RELOCATE; a Unix server returns false in either mode.
     */
    private boolean isRunInstallRequired() throws PssInternalException
    {
        // Unix - always skip install
        if (isUnix())
            return false;

        // Windows - install when the installation does not exist yet, or when running in relocate mode
        if (!isInstallationExist() || ServerOperationMode.produce(getParameters()).equals(ServerOperationMode.RELOCATE))
            return true;

        // in all other cases (updating regular server) we do not reinstall point
        return false;
    }
    
    //====================================================================================================================
    // Implementation
    //====================================================================================================================
    @Override
    protected void doEdit() throws PssInternalException
    {
    }

    @Override
    protected void doInstall() throws PssInternalException
    {
        if (!isRunInstallRequired())
            return;

        try 
        {
            // Only PssInternalException is caught below, so any other exception from the script
            // still ends the install.
            runScriptOnComponentServer("pu-pnt-start", null, true, false);
        } 
        catch (PssInternalException e) 
        {
            SetupLogger.trace(e, "error in alerts point install - ignore and issue action items");
            // The server name is written into the message text and is also set as its
            // server_machine parameter.
            UiMessage message = new UiMessage(11358,"Log on to server " + getComponentInstallation().getServer().getName() + ". Make sure that the Services window is closed and run the following command from the i3 root: " + "./products" + "\\pulsepoint\\install\\pspu_create_service.bat");
            message.setParameter("server_machine", getComponentInstallation().getServer().getName());
            ActionItem item = new ActionItem(getComponentInstallation(), getSetupProcess(), message);
            // Adding the item to the process's action items records the manual step in place of
            // the failed script.
            getSetupProcess().getActionItems().add(item);
        }

    }

    @Override
    public void doUninstall() throws PssInternalException
    {
        // Unlike install, uninstall does not check for an existing point installation, so both
        // scripts run on every Windows server.
        if (isUnix())
            return;
        // Remove service
        ScriptInput scriptInput = new ScriptInput();
        scriptInput.addLine("server_name", getComponentInstallation().getServer().getName());
        runScriptOnComponentServer("pu-pupnt-uninstall", scriptInput, true, false);
        // Runs after the uninstall script with the same input; its last flag is true, while every
        // other script call in this class passes false.
        runScriptOnComponentServer("pu-pupnt-uninstall-action-items", scriptInput, true, true);
    }

    @Override
    protected InstallerPriority getPriority()
    {
        return InstallerPriority.INSTALL_NORMAL;
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException
    {
        return 0;
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException
    {
        // The estimate is 0 on Unix and whenever a point installation already exists; only a first
        // install on Windows is estimated at 5.
        if (isUnix())
            return 0;
        else 
        {
            // Windows
            if (isInstallationExist())
                return 0;
            else
                return 5;
        }
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException
    {
        if (isUnix())
            return 0;
        else
            return 10;
    }
    
    private boolean isUnix() throws PssInternalException
    {
        // The check compares with equals against a new OsFlavorUnix instance, so it depends on
        // that class's equality and not on object identity.
        if (getComponentInstallation().getServer().getOsFlavor().equals(new OsFlavorUnix()))
            return true;
        return false;
    }
    
    private boolean isInstallationExist() throws PssInternalException
    {
        ComponentInstallation installation = getComponentInstallation();
        // Looks up the point installation by server, product code and INSTALLATION_POINT; a null
        // result counts as not installed.
        DbInstallation product = DbInstallation.loadByServerProductAndType(installation.getServer(), RegisteredProductAlertsPoint.PRODUCT_CODE, RegisteredProductAlertsPoint.INSTALLATION_POINT, false, false);
        if (product == null)
            return false;
        else
            return true;
    }
}
