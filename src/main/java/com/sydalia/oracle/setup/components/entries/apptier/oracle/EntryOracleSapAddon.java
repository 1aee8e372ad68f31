/*
 * Detects the SAP inter-point add-on for an Oracle instance, tied to the install-sap-inter-point
 * parameter and the Oracle SAP installation type. The entry is enabled only when the inherited
 * checks pass and the matching Oracle instance, if stored, allows the SAP inter-point. Unlike the
 * PeopleSoft entry, it finds the instance in one lookup by proxy, server name, technology and
 * instance name, with no separate server load.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAddon;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.instance.InterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleSapAddon extends CollectionEntryDetectAddon {

    public EntryOracleSapAddon(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("detected-proxy-id");
        addScope("instance-name");
        addScope("collector-server-machine-name");
    }

    @Override
    protected ComponentInstallationType getAddonType() {
        return RegisteredProductOracle.TYPE_SAP;
    }

    @Override
    protected String getAddonParameter() {
        return "install-sap-inter-point";
    }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException {
        return true;
    }

    @Override
    protected boolean isEnabled() throws PssInternalException {
        // The inherited check runs first, so the instance lookup is skipped when the base class
        // already disables the entry.
        if (!super.isEnabled()) return false;

        if (!isAllowedInterpoint()) return false;

        return true;
    }

    /**
     * Mirrors EntryOracleSapAddonValidate.execute, but returns false where that method throws.
     */
    private boolean isAllowedInterpoint() throws PssInternalException {
        // same check as in EntryOracleSapAddonValidate

        String serverName = getParameters().getParameterValue("collector-server-machine-name", true);
        String instanceName = getParameters().getParameterValue("instance-name", true);
        DbInstance dbInstance = DbInstance.loadByProxyServerTechnologyAndName(getSetupProcess().getProxy(), serverName, RegisteredProductOracle.TECHNOLOGY_ORACLE, instanceName, false, false);
        // With no stored instance yet, the add-on is allowed.
        if (dbInstance == null) return true;

        boolean allowed = InterPointInstance.isInterpointAllowed(dbInstance,
                RegisteredProductInfrastructure.TECHNOLOGY_SAP_INTERPOINT);

        return allowed;
    }
}
