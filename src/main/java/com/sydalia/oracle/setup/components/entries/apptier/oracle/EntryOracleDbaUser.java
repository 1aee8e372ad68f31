/*
 * Setup entry for oracle-dba-user, enabled only when OracleDbaUser says so, and returning true
 * from isAllowEditChange. Outside EDIT mode the default is SYSTEM, or an empty string when the
 * collector uses a manual schema.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.oracle.setup.components.installers.InstallerOracleCollector;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleDbaUser extends CollectionEntryDetectOneField {

    public EntryOracleDbaUser(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "oracle-dba-user";
    }

    @Override
    protected void handleDefaults() throws PssInternalException {
        // In EDIT mode no default is set at all, so nothing overrides the value already held.
        if (getSetupProcess().getMode().equals(FactorySetupMode.EDIT)) {
            return;
        }

        String value = "SYSTEM";
        // With a manual schema the default is empty instead of SYSTEM.
        if (InstallerOracleCollector.isManualSchema(getSetupProcess())) {
            value = "";
        }

        getDefaults().setDefaultValue(getRequiredField(), value);
    }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException {
        return true;
    }

    @Override
    protected boolean isEnabled() throws PssInternalException {
        if (!OracleDbaUser.isEnabled(getSetupProcess())) {
            return false;
        }

        return super.isEnabled();
    }
}
