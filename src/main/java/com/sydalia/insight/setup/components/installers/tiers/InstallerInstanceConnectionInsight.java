/*
 * Decides whether the Insight add-on connection for an instance is needed and ties it to the focal
 * framework installation type. The connection is required only when the parent's checks pass and
 * the focal product of the instance's technology supports Insight.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstanceAddOnConnection;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.ProductSetupHandlerInsight;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceConnectionInsight extends InstallerInstanceAddOnConnection {
    public InstallerInstanceConnectionInsight(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }


    @Override
    protected ComponentInstallationType getFrameworkInstallationType() {
        return RegisteredProductInsight.TYPE_FOCAL;
    }


    @Override
    protected boolean isRequired() throws PssInternalException {
        // The parent's checks come first, so the product lookup below runs only when they pass.
        if (!super.isRequired()) {
            return false;
        }

        // The cast requires a SetupProcessTier process.
        SetupProcessTier setupProcess = (SetupProcessTier)getSetupProcess();
        DbProxy dbProxy = setupProcess.getProxy();
        TechnologyCode technologyCode = setupProcess.getInstanceTechnology();

        // The focal product code is resolved through the process's DbProxy, and that code decides
        // Insight support.
        return ProductSetupHandlerInsight.isInsightSupported(technologyCode.getFocalProductCode(dbProxy));
    }
}
