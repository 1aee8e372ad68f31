/*
 * Sends an informer request that describes the tier instance on install, uninstall and edit, with
 * work modes INSTALL, UNINSTALL and REINSTALL. For an install with a recovered instance id, the
 * constructor records the main-database id of the deleted instance that had that proxy id. The
 * request parameters come from the component's installation and from the instance found by server
 * name, technology and instance name on the process's proxy. In uninstall mode they are built once
 * in the constructor; in other modes inform rebuilds them on each call.
 */
package com.sydalia.infra.setup.components.installers.instance;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.entries.tier.EntryTierRecoveredInstanceIdValidate;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;

/**
 * Installer that sends informer requests about the tier instance.
 */
public class InstallerInstanceInformer extends InstallerComponent
{
    private static final int TIME_FOR_INSTANCE_INFORM = 1;
    /**
     * Built by initializeParameters; inform sends whatever this holds, so in uninstall mode it
     * reflects the data as it was at construction.
     */
    private InformerParameters m_parameters;
    /**
     * Previous ID of a tier instance in main installation, if any.
     */
    private Integer m_previousIdInMain = null;

    public InstallerInstanceInformer(SetupProcess setupProcess, ComponentInstallation componentInstallation_p) throws PssInternalException
    {
        super(setupProcess, componentInstallation_p);
        // In uninstall mode the parameters are built here, before getPreviousMainInstanceId runs,
        // so m_previousIdInMain is still null and the request carries no
        // previous-main-instance-id.
        if (getSetupProcess().getMode() instanceof SetupModeUninstall)
        {
            initializeParameters("UNINSTALL"); //$NON-NLS-1$
        }
        getPreviousMainInstanceId();
    }

    private void getPreviousMainInstanceId() throws PssInternalException
    {
        // Only an install with a recovered id has a previous main id to look up.
        if (!isRecoverInstanceId())
        {
            return;
        }

        // The unboxing is safe only because isRecoverInstanceId has just confirmed that the
        // recovered id is not null.
        int idInProxy = EntryTierRecoveredInstanceIdValidate.getRecoveredInstanceId(getParameters());
        m_previousIdInMain = getPreviousMainId(idInProxy, getSetupProcess().getProxy());

    }

    /**
     * @param idInProxy_p
     *            an id in proxy of a {@link DbInstance}
     * @return the id of the instance is main database, if an instance was deleted such that idInProxy is
     *         the proxy id of the deleted instance; otherwise - null
     */
    public static Integer getPreviousMainId(int idInProxy_p, DbProxy dbProxy_p) throws PssInternalException
    {
        return DbInstance.getDeletedMainId(dbProxy_p, idInProxy_p);
    }

    private void initializeParameters(String workMode_p) throws PssInternalException
    {
        DbProxy dbProxy = getSetupProcess().getProxy();
        DbInstallation dbInstallation = getComponentInstallation().getDbInstallation(true, true);
        String instanceName = ((SetupProcessTier) getSetupProcess()).getInstanceName();
        String serverName = ((SetupProcessTier) getSetupProcess()).getInstanceServerName();
        TechnologyCode technologyCode = ((SetupProcessTier) getSetupProcess()).getInstanceTechnology();
        // The instance is found by server name, technology code and instance name on this proxy,
        // not taken from the process's DbInstance.
        DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverName, true, true);
        DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(dbServer, technologyCode, instanceName, true, true);
        m_parameters = getParameters(dbInstance, dbInstallation, workMode_p, m_previousIdInMain);
    }

    private boolean isRecoverInstanceId() throws PssInternalException
    {
        // Recovery applies only in install mode; edit and uninstall return false even when a
        // recovered id parameter is present.
        if (!(getSetupProcess().getMode() instanceof SetupModeInstall))
        {
            return false;
        }

        if (EntryTierRecoveredInstanceIdValidate.getRecoveredInstanceId(getParameters()) == null)
        {
            return false;
        }
        return true;
    }

    @Override
    protected void doInstall() throws PssInternalException
    {
        inform("INSTALL"); //$NON-NLS-1$
        // inform rebuilds the parameters, so this second request carries work mode
        // REUSE-INSTANCE-ID together with the same previous-main-instance-id.
        if (isRecoverInstanceId())
        {
            // also report that a recovered instance id is reused
            inform("REUSE-INSTANCE-ID"); //$NON-NLS-1$
        }
    }

    @Override
    protected void doUninstall() throws PssInternalException
    {
        inform("UNINSTALL"); //$NON-NLS-1$
    }

    @Override
    protected void doEdit() throws PssInternalException
    {
        inform("REINSTALL"); //$NON-NLS-1$
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException
    {
        // Both slots are post-commit, so the request is sent after the setup's changes are
        // committed.
        if (getSetupProcess().getMode() instanceof SetupModeUninstall)
        {
            return InstallerPriority.POST_COMMIT_UNINSTALL_INFORM;
        }
        return InstallerPriority.POST_COMMIT_INSTALL_INFORM;
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException
    {
        return TIME_FOR_INSTANCE_INFORM;
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException
    {
        return TIME_FOR_INSTANCE_INFORM;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException
    {
        return TIME_FOR_INSTANCE_INFORM;
    }

    /**
     * Sends an informer request about the instance.
     */
    public void inform(String workMode_p) throws PssInternalException
    {
        // outside uninstall mode the parameters are built now;
        // in uninstall mode they were already initialized in the constructor
        if (!(getSetupProcess().getMode() instanceof SetupModeUninstall))
        {
            initializeParameters(workMode_p);
        }
        // A new requestor is created on each call and carries exactly one request.
        InformerRequestor requestor = new InformerRequestor();
        requestor.addRequest(m_parameters);
        requestor.send();
    }

    public static InformerParameters getParameters(DbInstance dbInstance_p, DbInstallation dbInstallation_p,
            String workMode_p, Integer previousIdInMain_p) throws PssInternalException
    {
        DbServer instanceServer = dbInstance_p.getServer();
        // The proxy id comes from the instance's server, not from the process, and the sixth
        // constructor argument is passed as null.
        InformerParameters parameters = new InformerParameters(dbInstallation_p.getProduct().getCode(),
                dbInstallation_p.getType().getCode(), dbInstance_p.getTechnologyCode().getCode(),
                dbInstance_p.getName(), instanceServer.getName(), null,
                Integer.valueOf(instanceServer.getProxy().getId()), workMode_p);
        // instance-id carries the translated id, not getId.
        parameters.addFreeParameter("instance-id", dbInstance_p.getTranslatedId()); //$NON-NLS-1$
        parameters.addFreeParameter("instance-admin-mode", "none"); //$NON-NLS-1$//$NON-NLS-2$
        // Added only when a previous main id was found, so an install without recovery has no such
        // parameter.
        if (previousIdInMain_p != null)
        {
            parameters.addFreeParameter("previous-main-instance-id", previousIdInMain_p.intValue()); //$NON-NLS-1$
        }
        return parameters;
    }
}
