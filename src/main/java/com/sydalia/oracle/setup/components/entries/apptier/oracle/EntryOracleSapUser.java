/*
 * Collects the oracle-sap-user field as a single detected value, enabled only while
 * install-sap-inter-point is true.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleSapUser extends CollectionEntryDetectOneField {

    public EntryOracleSapUser(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    protected String getRequiredField() throws PssInternalException {
        return "oracle-sap-user";
    }

    protected boolean isEnabled() throws PssInternalException {
        // The default false keeps the entry disabled when the flag has no value.
        return getParameters().getParameterValueAsBooleanWithDefault("install-sap-inter-point", false);
    }
}
