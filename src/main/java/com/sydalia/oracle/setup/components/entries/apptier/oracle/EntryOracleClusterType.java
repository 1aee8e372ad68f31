/*
 * Setup entry whose required field and only scope are both detected-oracle-cluster-type.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleClusterType extends CollectionEntryDetectOneField {
    public EntryOracleClusterType(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("detected-oracle-cluster-type");
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "detected-oracle-cluster-type";
    }

    @Override
    protected void handleDefaults() throws PssInternalException {
        // The default is just the current detected-oracle-cluster-type value, read as required, so
        // the entry offers back what detection stored.
        getDefaults().setDefaultValue("detected-oracle-cluster-type", getParameters().getParameterValue("detected-oracle-cluster-type", true));
    }
}
