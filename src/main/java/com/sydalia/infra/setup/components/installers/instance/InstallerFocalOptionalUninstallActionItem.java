/*
 * Keeps an optional action item that offers a setup-mode uninstall of the focal product of the
 * tier's technology. handleActionItem finds the focal product from the process's instance
 * technology and proxy. It returns early when there is none or when it is a framework product.
 * Otherwise it deletes the matching pending items (from doInstall) or queues a new one (from
 * doDelete), then reports TIME units of progress. The static removeActionItem can also be called
 * directly with any product and proxy. Edit and uninstall do nothing; the install and uninstall
 * estimates return TIME and edit returns 0.
 */
package com.sydalia.infra.setup.components.installers.instance;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class InstallerFocalOptionalUninstallActionItem extends InstallerProcessOnce
{
    /**
     * Resource id of the item's message; removeActionItem also uses it to select pending items, so
     * both sides depend on this one value.
     */
    public static final int ACTION_RESOURCE = 17592;

    /**
     * Parameter name that holds the proxy id in the message; removeActionItem matches pending
     * items on the same name.
     */
    private static final String PROXY = "proxy"; //$NON-NLS-1$

    /**
     * Progress units reported by handleActionItem and returned by the install and uninstall
     * estimates, so the estimate equals what is reported.
     */
    private static final int TIME = 2;

    public InstallerFocalOptionalUninstallActionItem(SetupProcess setupProcess_p) throws PssInternalException
    {
        super(setupProcess_p);
    }

    @Override
    protected void doEdit() throws PssInternalException
    {
        // do nothing
    }

    @Override
    protected void doInstall() throws PssInternalException
    {
        // true means delete the pending items for this focal product and proxy rather than add
        // one.
        handleActionItem(true);
    }

    @Override
    protected void doUninstall() throws PssInternalException
    {
        // do nothing
    }

    @Override
    protected void doDelete() throws PssInternalException
    {
        // false means queue a new item, unless an instance of the product still exists.
        handleActionItem(false);
    }

    private void handleActionItem(boolean remove) throws PssInternalException
    {
        // The cast requires a tier process; any other SetupProcess throws ClassCastException here.
        SetupProcessTier process = (SetupProcessTier) getSetupProcess();
        TechnologyCode instanceTechnology = process.getInstanceTechnology();
        ProductCode focalProduct = instanceTechnology.getFocalProductCode(process.getProxy());
        // With no focal product, nothing is removed or added and no progress is reported.
        if (focalProduct == null)
        {
            return;
        }
        // do not create action item for a framework product
        if (SetupProcessFramework.isFrameworkProduct(focalProduct))
        {
            return;
        }
        if (remove)
        {
            removeActionItem(focalProduct, process.getProxy());
        }
        else
        {
            addActionItem(focalProduct);
        }
        // Reached after a removal and after addActionItem, including when addActionItem returned
        // early because an instance still exists.
        getSetupProcess().progressReportCompleted(TIME, "action item optional"); //$NON-NLS-1$
    }

    public static void removeActionItem(ProductCode productCode, DbProxy dbProxy) throws PssInternalException
    {
        // Narrows the pending items step by step: by resource, then by installation product, then
        // by proxy id, so only this proxy's items for this product are deleted.
        ActionItems items = ActionItems.getPendingItems(ACTION_RESOURCE);
        items = items.filterByInstallationProduct(productCode);
        items = items.filterByResourceParameter(PROXY, dbProxy.getId());
        items.invokeDelete();
    }

    private void addActionItem(ProductCode focalProduct) throws PssInternalException
    {
        DbProxy dbProxy = getSetupProcess().getProxy();
        // This installation supplies the focal server name for the message and is the installation
        // the item is attached to.
        DbInstallation focalInstallation = DbInstallation.loadByProductAndType(dbProxy, focalProduct, InstallationCode.FOCAL, false, false);
        // check if there is still an instance for this focal product. If alive - do not add the action item
        RegisteredProducts registeredProducts = RegisteredProducts.getInstance();
        // Checks each technology registered for the focal product, not only the current instance's
        // technology; a single remaining instance ends the method without an item.
        for (TechnologyCode technologyCode : registeredProducts.getProductTechnologies(focalProduct, dbProxy).getAll())
        {
            if (DbInstances.loadByTechnology(getSetupProcess().getProxy(), technologyCode, true).size() > 0)
            {
                return;
            }
        }
        UiMessage message = new UiMessage(ACTION_RESOURCE);
        message.setParameter("focal-server", focalInstallation.getServer().getName()); //$NON-NLS-1$
        message.setParameter("product", focalProduct); //$NON-NLS-1$
        message.setParameter(PROXY, dbProxy.getId());

        message.setParameter("cli-action", "setup");//$NON-NLS-1$ //$NON-NLS-2$
        // With a product whose string form is P, this gives setup-process=focal-P as the process
        // name passed to the setup CLI action.
        message.setParameter("cli-dynamic-parameter-to-replace1", "setup-process=" + "focal-" + focalProduct);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        message.setParameter("cli-dynamic-parameter-to-replace2", "setup-mode=" + FactorySetupMode.UNINSTALL);//$NON-NLS-1$ //$NON-NLS-2$
        message.setParameter("cli-dynamic-parameter-to-replace3", "focal-server-machine-name=" + focalInstallation.getServer().getName());//$NON-NLS-1$ //$NON-NLS-2$
        message.setParameter("cli-dynamic-parameter-to-replace4", "detected-proxy-id=" + dbProxy.getId());//$NON-NLS-1$ //$NON-NLS-2$

        // Origin UNINSTALL, attached to the focal installation; it is added to the process's
        // action item list here, not stored directly.
        ActionItem item = new ActionItem(focalInstallation, null, ActionItemOrigin.UNINSTALL, null, message, null);
        getSetupProcess().getActionItems().add(item);
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException
    {
        // Uninstall runs schedule this in the post-commit uninstall slot; every other mode uses
        // the normal post-commit install slot.
        if (getSetupProcess().getMode() instanceof SetupModeUninstall)
        {
            return InstallerPriority.POST_COMMIT_UNINSTALL;
        }
        return InstallerPriority.POST_COMMIT_INSTALL_NORMAL;
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException
    {
        return 0;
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
