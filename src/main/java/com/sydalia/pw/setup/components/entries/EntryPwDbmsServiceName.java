/*
 * Detects the dbms-service parameter, but getValue always returns an empty string, so detection
 * offers no service name of its own for this key.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwDbmsServiceName extends CollectionEntryDetectOneField {

    public EntryPwDbmsServiceName(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "dbms-service";
    }

    @Override
    protected String getValue() throws PssInternalException {
        return "";
    }

}
