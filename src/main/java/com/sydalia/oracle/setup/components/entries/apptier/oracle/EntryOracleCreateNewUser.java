/*
 * Setup entry for the oracle-create-new-user flag. It defaults to true unless the collector uses a
 * manual schema; with a manual schema the default is false and the entry is disabled.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.installers.InstallerOracleCollector;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleCreateNewUser extends CollectionEntryDetectOneField {

    public EntryOracleCreateNewUser(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "oracle-create-new-user";
    }

    @Override
    protected void handleDefaults() throws PssInternalException {
        // The manual-schema test is negated: a manual schema gives false, any other case true.
        boolean newUser = !InstallerOracleCollector.isManualSchema(getSetupProcess());

        getDefaults().setDefaultValue(getRequiredField(), newUser);
    }

    @Override
    protected boolean isEnabled() throws PssInternalException {
        // With a manual schema the entry is turned off before the base class is consulted, leaving
        // the false default in place.
        if (InstallerOracleCollector.isManualSchema(getSetupProcess())) {
            return false;
        }

        return super.isEnabled();
    }
}
