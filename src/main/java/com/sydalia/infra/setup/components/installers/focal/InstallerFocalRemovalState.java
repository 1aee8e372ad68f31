/*
 * Base for installers that add or delete the focal product's uninstall action item at most once
 * per instance. getTimeEstimationUninstall both returns an estimate of two and, as a side effect,
 * builds m_actionItem: a message with resource 11277 that names the focal installation's server,
 * the product code, the proxy id and a setup command line, attached to the main infrastructure
 * installation. doUninstall and doDelete share doWork, which skips when component-still-active is
 * true or the work is already done, and otherwise calls the subclass's doWorkOnce on that prepared
 * item, so the estimate must run first.
 */
package com.sydalia.infra.setup.components.installers.focal;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public abstract class InstallerFocalRemovalState extends InstallerProcessOnce {

    public static final int UNINSTALL_ACTION_ITEMS_RESOURCE = 11277;
    public static final String PRODUCT = "product-code";
    public static final String PROXY = "proxy";

    /**
     * Only assigned in getTimeEstimationUninstall; doWorkOnce implementations use it, so it is
     * null until an uninstall estimate has been taken.
     */
    protected ActionItem m_actionItem;
    protected static final int UNINSTALL_TIME_ESTIMATION = 2;
    private boolean m_done = false;

    public InstallerFocalRemovalState(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException {
        return 0;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException {
        final SetupProcessIndepthFocal focalSetup = (SetupProcessIndepthFocal) getSetupProcess();
        final DbProxy proxy = focalSetup.getProxy();
        final ProductCode productCode = focalSetup.getFocalProductCode();
        // Loads the focal-type installation for this product on the proxy; its server name fills
        // the message's server parameter.
        final DbInstallation focalCdb = DbInstallation.loadByProductAndType(proxy, productCode, InstallationCode.FOCAL, false, true);
        UiMessage actionItemMessage = new UiMessage(UNINSTALL_ACTION_ITEMS_RESOURCE);
        actionItemMessage.setParameter("server", focalCdb.getServer().getName());
        actionItemMessage.setParameter(PRODUCT, productCode);
        actionItemMessage.setParameter(PROXY, proxy.getId());
        actionItemMessage.setParameter("cli-action", "setup");
        // The counter numbers the placeholders in call order, producing
        // cli-dynamic-parameter-to-replace1, 2 and 3 for setup-process, setup-mode and
        // detected-proxy-id.
        int argNumber = 1;
        actionItemMessage.setParameter("cli-dynamic-parameter-to-replace" + argNumber++, "setup-process=" + getSetupProcess().getName());
        actionItemMessage.setParameter("cli-dynamic-parameter-to-replace" + argNumber++, "setup-mode=" + FactorySetupMode.UNINSTALL);
        actionItemMessage.setParameter("cli-dynamic-parameter-to-replace" + argNumber++, "detected-proxy-id=" + proxy.getId());
        m_actionItem = new ActionItem(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation(), null, ActionItemOrigin.UNINSTALL, null, actionItemMessage, null);
        return UNINSTALL_TIME_ESTIMATION;
    }

    @Override
    protected void doInstall() throws PssInternalException {
    }

    @Override
    protected void doUninstall() throws PssInternalException {
        doWork();
    }

    @Override
    protected void doDelete() throws PssInternalException {
        doWork();
    }

    private void doWork() throws PssInternalException {
        if (getParameters().getParameterValueAsBooleanWithDefault("component-still-active", false)) {
            return;
        }
        // Both doUninstall and doDelete can reach this point, so the flag keeps the action item
        // from being handled twice; a still-active component returns earlier and leaves the flag
        // unset.
        if (m_done) {
            return;
        }
        // only perform this once per installer
        doWorkOnce();
        m_done = true;
    }

    protected abstract void doWorkOnce() throws PssInternalException;

    @Override
    protected void doEdit() throws PssInternalException {
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException {
        return 0;
    }

}
