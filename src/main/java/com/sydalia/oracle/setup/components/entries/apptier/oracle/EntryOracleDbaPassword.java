/*
 * Setup entry for oracle-dba-encrypted-password, enabled only while OracleDbaUser reports the DBA
 * user as enabled.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleDbaPassword extends CollectionEntryDetectOneField {

    public EntryOracleDbaPassword(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "oracle-dba-encrypted-password";
    }

    @Override
    protected boolean isEnabled() throws PssInternalException {
        // Same gate as EntryOracleDbaUser uses, so the user and password entries are enabled and
        // disabled together.
        if (!OracleDbaUser.isEnabled(getSetupProcess())) {
            return false;
        }

        return super.isEnabled();
    }
}
