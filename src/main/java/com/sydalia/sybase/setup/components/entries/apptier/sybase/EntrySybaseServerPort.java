/*
 * Detects the single field sybase-port through the inherited one-field detector. It reports that
 * the value may still be edited.
 */
package com.sydalia.sybase.setup.components.entries.apptier.sybase;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySybaseServerPort extends CollectionEntryDetectOneField {

    public EntrySybaseServerPort(SetupProcess process) throws PssInternalException {
        super(process);
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return ("sybase-port");
    }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException {
        // Returning true lets the detected port be changed by editing.
        return (true);
    }
}
