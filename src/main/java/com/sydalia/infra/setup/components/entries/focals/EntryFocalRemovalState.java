/*
 * Entry that, in edit mode, blocks setup while the focal product on the process's proxy still has
 * pending uninstall action items. It raises error 11278, naming the server and product. The check
 * lives in the static verify, so it can run with just a proxy and a product code. Simulated runs
 * never change the entry's done state.
 */
package com.sydalia.infra.setup.components.entries.focals;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalRemovalState;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryFocalRemovalState extends CollectionEntryNoResponse {

    public EntryFocalRemovalState(SetupProcess process) throws PssInternalException {
        super(process);
        addScope("detected-proxy-id");
    }

    @Override
    protected boolean runInMode(SetupMode mode) throws PssInternalException {
        // Only edit mode runs this check; any other mode skips it.
        if(mode instanceof SetupModeEdit) {
            return true;
        }

        return false;
    }

    @Override
    public void setDone(boolean done, boolean simulate) {

        // Returning before super means both done and not-done are dropped whenever simulate is
        // true.
        if(simulate) {
            // do not set status while simulating
            return;
        }

        super.setDone(done, simulate);
    }

    @Override
    protected void execute() throws PssInternalException {

        SetupProcessIndepthFocal process = (SetupProcessIndepthFocal)getSetupProcess();

        DbProxy dbProxy = process.getProxy();

        ProductCode productCode = process.getFocalProductCode();

        verify(dbProxy, productCode);
    }

    public static void verify(DbProxy dbProxy, ProductCode productCode) throws PssInternalException {

        // Starts from every pending item filed under the focal-removal installer's uninstall
        // resource, then narrows by product code and by proxy id. An item counts only if both
        // filters match.
        ActionItems items = ActionItems.getPendingItems(InstallerFocalRemovalState.UNINSTALL_ACTION_ITEMS_RESOURCE);

        items = items.filterByResourceParameter("product-code", productCode);
        items = items.filterByResourceParameter("proxy", dbProxy.getId());

        // no pending items for this focal
        if(items.getSize() == 0) {
            return;
        }

        // The installation is loaded here only to put its server's name in the message. This line
        // is reached only when at least one pending item matched.
        DbInstallation dbInstallation = DbInstallation.loadByProductAndType(dbProxy, productCode, InstallationCode.FOCAL, false, true);

        InfraException e = new InfraException(null, "focal in removal state");

        // notify user
        e.setCloseGui(true);
        // The error carries a number, a flag asking the GUI to close, and server and product-code
        // parameters for the user message.
        e.setErrorNumber(11278);
        e.setParameter("server", dbInstallation.getServer().getName());
        e.setParameter("product-code", productCode);

        throw e;
    }

    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException {
        return CollectionEntryPriority.DEPENDENCIES;
    }
}
