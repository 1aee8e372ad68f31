/*
 * Detects the single field instance-server-machine-name through the inherited one-field detector.
 * It reports that the detected value may not be changed by editing.
 */
package com.sydalia.sybase.setup.components.entries.apptier.sybase;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySybaseInstanceServerName extends CollectionEntryDetectOneField {

    public EntrySybaseInstanceServerName(SetupProcess process) throws PssInternalException {
        super(process);
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return ("instance-server-machine-name");
    }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException {
        // Returning false marks the detected server name as not editable.
        return (false);
    }
}
