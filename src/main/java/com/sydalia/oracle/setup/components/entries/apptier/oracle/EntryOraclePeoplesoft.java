/*
 * Detects the PeopleSoft add-on for an Oracle instance, bound to the install-psoft-extension
 * parameter and the Oracle PeopleSoft installation type. The entry is enabled only when the
 * inherited checks pass and the stored Oracle instance, if there is one, allows the PeopleSoft
 * inter-point. An instance that is not yet stored counts as allowed. The static isChecked can
 * force the checked state to true when the entry is disabled but the parameters describe a
 * PeopleSoft application.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.applications.core.ApplicationType;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAddon;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.instance.InterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOraclePeoplesoft extends CollectionEntryDetectAddon {

    public EntryOraclePeoplesoft(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("detected-proxy-id");
        addScope("instance-name");
        addScope("collector-server-machine-name");
    }

    @Override
    protected ComponentInstallationType getAddonType() {
        return RegisteredProductOracle.TYPE_PEOPLESOFT;
    }

    @Override
    protected String getAddonParameter() {
        return "install-psoft-extension";
    }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException {
        return true;
    }

    @Override
    protected boolean isEnabled() throws PssInternalException {
        // The inherited check runs first, so the database lookup in isAllowedInterpoint happens
        // only when the base class would enable the entry.
        if (!super.isEnabled()) return false;

        if (!isAllowedInterpoint()) return false;

        return true;
    }

    private boolean isAllowedInterpoint() throws PssInternalException {
        // same check as in EntryOraclePeoplesoftValidate

        String instanceName = getParameters().getParameterValue("instance-name", true);
        String serverName = getParameters().getParameterValue("collector-server-machine-name", true);
        // The server is loaded by proxy and machine name, and the Oracle instance is then looked
        // up by that server and the instance name.
        DbServer dbServer = DbServer.loadByProxyAndName(getSetupProcess().getProxy(), serverName, false, true);
        DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(dbServer, RegisteredProductOracle.TECHNOLOGY_ORACLE, instanceName, false, false);
        // With no stored instance there is nothing to conflict with, so the add-on stays enabled.
        if (dbInstance == null) return true;

        boolean allowed = InterPointInstance.isInterpointAllowed(dbInstance,
                RegisteredProductInfrastructure.TECHNOLOGY_PEOPLESOFT);

        return allowed;
    }

    /**
     * Passes this entry's own enabled state and the inherited checked state to the static rule
     * below.
     */
    @Override
    protected boolean isChecked() throws PssInternalException {
        // if the node has PeopleSoft it should be checked.
        return isChecked(isEnabled(), super.isChecked(), getParameters());
    }

    /**
     * Public and static, so the same rule can be applied to any enabled state, checked state and
     * parameter set.
     */
    public static boolean isChecked(boolean isEnabled, boolean isChecked, Parameters parameters) throws PssInternalException {
        // When the entry is enabled, the inherited checked state is returned unchanged, whatever
        // the application type.
        if (isEnabled) return isChecked;
        // not enabled; check if we are dealing with peoplesoft.
        // if so, we should be checked.
        ApplicationType applicationType = new ApplicationType(parameters);
        // If disabled and not PeopleSoft, the inherited value is kept. If disabled and PeopleSoft,
        // the result is true, so a disabled entry still reports checked for a PeopleSoft
        // application.
        if (!applicationType.isType("PeopleSoft")) return isChecked;
        return true;
    }
}
