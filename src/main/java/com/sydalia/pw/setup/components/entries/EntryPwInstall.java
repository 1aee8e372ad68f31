/*
 * Collects the install-pw flag, whose default is set to true, and isAllowEditChange returns true
 * for it. Other PW entries read this flag to decide their scope and their defaults.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwInstall extends CollectionEntryDetectOneField {

    public EntryPwInstall(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "install-pw";
    }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException {
        return true;
    }

    @Override
    protected void handleDefaults() throws PssInternalException {
        // Uses getRequiredField so the default always targets the same key this entry collects.
        getDefaults().setDefaultValue(getRequiredField(), true);
    }
}
