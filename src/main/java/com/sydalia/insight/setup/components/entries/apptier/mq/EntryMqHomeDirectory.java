/*
 * Collection entry for the "mq-home-directory" field, filled by the one-field detector base and
 * left editable after detection. The same field is the target of the mq_home connection in
 * EntryMqQueueManagerName and is read by EntryMqVerifyInstance.
 */
package com.sydalia.insight.setup.components.entries.apptier.mq;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryMqHomeDirectory extends CollectionEntryDetectOneField {
    
    public EntryMqHomeDirectory(SetupProcess process) throws PssInternalException {
        super(process);
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "mq-home-directory";
    }
    
    @Override
    protected boolean isAllowEditChange() {
        return true;
    }

}
