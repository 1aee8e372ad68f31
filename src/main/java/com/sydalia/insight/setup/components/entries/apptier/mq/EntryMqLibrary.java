/*
 * Collection entry for the "mq-library" field, left editable after detection. It is filled through
 * the mq_lib connection in EntryMqQueueManagerName and sent to the verify script by
 * EntryMqVerifyInstance.
 */
package com.sydalia.insight.setup.components.entries.apptier.mq;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryMqLibrary extends CollectionEntryDetectOneField {
    
    public EntryMqLibrary(SetupProcess process) throws PssInternalException {
        super(process);
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "mq-library";
    }
    
    @Override
    protected boolean isAllowEditChange() {
        return true;
    }

}
