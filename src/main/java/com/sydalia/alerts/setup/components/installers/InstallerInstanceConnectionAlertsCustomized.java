/*
 * Links the setup's database instance to the alerts point installation. Install and edit read the
 * boolean install-alerts-customized parameter, called with true. When it is true, they add or
 * update a DbInstanceInstallation pairing the instance with the point installation found on the
 * server; when it is false, they delete that pairing. The server and instance come from
 * SetupProcessTierOther when alerts point is supported, and otherwise from the collector of a
 * SetupProcessTierWithCollector. Uninstall leaves the link in place.
 */
package com.sydalia.alerts.setup.components.installers;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOther;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceConnectionAlertsCustomized extends InstallerProcessOnce 
{
    /**
     * Edit, install and uninstall all share this estimate of 2, although uninstall does no work.
     */
    private static final int TIME = 2;

    public InstallerInstanceConnectionAlertsCustomized(SetupProcess process) throws PssInternalException
    {
        super(process);
    }

    @Override
    protected void doEdit() throws PssInternalException 
    {
        // Edit reruns the whole install path, so switching install-alerts-customized during an
        // edit adds or removes the link.
        doInstall();
    }

    @Override
    protected void doInstall() throws PssInternalException  
    {
        boolean install = getParameters().getParameterValueAsBoolean("install-alerts-customized", true);
        if (install)
        {
            DbServer server = null;
            DbInstance instance = null;
            // This branch decides which process type the casts below expect; doDelete repeats the
            // same selection.
            if (SetupProcessTierOther.isAlertsPointSupported(getSetupProcess()))
            {
                server = ((SetupProcessTierOther)getSetupProcess()).getInstanceDbServer();
                instance = ((SetupProcessTierOther)getSetupProcess()).getDbInstance();
            }
            else
            {
                // Any process for which isAlertsPointSupported is false is cast here, so a process
                // of another type would throw ClassCastException.
                SetupProcessTierWithCollector process = (SetupProcessTierWithCollector)getSetupProcess();
                server = process.getCollectorDbServer();
                instance = process.getDbInstance();
            }
            // The last flag is true here and false in doDelete, where a null result is checked;
            // here the result goes straight into the new link.
            DbInstallation point = DbInstallation.loadByServerAndComponentInstallationType(server, RegisteredProductAlertsPoint.TYPE_POINT, false, true);
            // addOrUpdate is used so that repeated installs or edits on the same instance and
            // point go through one call.
            new DbInstanceInstallation(instance, point, true).addOrUpdate();
        }
        else
            doDelete();
    }

    @Override
    protected void doUninstall() throws PssInternalException 
    {
        // the connection is kept on uninstall
    }

    @Override
    protected void doDelete() throws PssInternalException   
    {
        DbServer server = null;
        DbInstance instance = null;
        if (SetupProcessTierOther.isAlertsPointSupported(getSetupProcess()))
        {
            server = ((SetupProcessTierOther)getSetupProcess()).getInstanceDbServer();
            instance = ((SetupProcessTierOther)getSetupProcess()).getDbInstance();
        }
        else
        {
            SetupProcessTierWithCollector process = (SetupProcessTierWithCollector)getSetupProcess();
            server = process.getCollectorDbServer();
            instance = process.getDbInstance();
        }
        // Returns early when there is no point installation or no existing link, so a delete
        // before any install, or a second delete, does nothing.
        DbInstallation point = DbInstallation.loadByServerAndComponentInstallationType(server, RegisteredProductAlertsPoint.TYPE_POINT, false, false);
        if (point == null)
            return;
        DbInstanceInstallation dbInstanceInstallation = DbInstanceInstallation.load(instance, point, false);
        if (dbInstanceInstallation == null)
            return;
        dbInstanceInstallation.delete();
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException
    {
        // During an uninstall the step is scheduled at COMMIT_UNINSTALL_FIRST, even though
        // doUninstall keeps the link; otherwise it runs at COMMIT_INSTALL_CONNECTION.
        if (getSetupProcess().getMode() instanceof SetupModeUninstall)
            return InstallerPriority.COMMIT_UNINSTALL_FIRST;
        else
            return InstallerPriority.COMMIT_INSTALL_CONNECTION;
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException
    {
        return TIME;
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException
    {
        return TIME;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException
    {
        return TIME;
    }
}
