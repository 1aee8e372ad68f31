/*
 * Detects pw-server-machine-name by copying the value of i3fp-server-machine-name. That source key
 * is added to the scope so it is present before getValue reads it.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwFocalServer extends CollectionEntryDetectOneField {

    public EntryPwFocalServer(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("i3fp-server-machine-name");
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "pw-server-machine-name";
    }

    @Override
    protected String getValue() throws PssInternalException {
        return getParameters().getParameterValue("i3fp-server-machine-name", true);
    }

    @Override
    protected boolean isMandatory() throws PssInternalException {
        // The Boolean may be null, and the field is mandatory only for an explicit true, so null
        // or false leave it optional.
        Boolean installPw = getParameters().getParameterValueAsBoolean("install-pw", false);
        if (installPw != null && installPw.booleanValue()) {
            return true;
        }
        return false;
    }
}
