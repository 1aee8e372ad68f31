/*
 * Detects the single field sybase-instance-name through the inherited one-field detector. It
 * reports that the detected value may not be changed by editing.
 */
package com.sydalia.sybase.setup.components.entries.apptier.sybase;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySybaseInstanceNameSuffix extends CollectionEntryDetectOneField {

    public EntrySybaseInstanceNameSuffix(SetupProcess process) throws PssInternalException {
        super(process);
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return ("sybase-instance-name");
    }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException {
        // Returning false marks the detected instance name as not editable.
        return (false);
    }
}
