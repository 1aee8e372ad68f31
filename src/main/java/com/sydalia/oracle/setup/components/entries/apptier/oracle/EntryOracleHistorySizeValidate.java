/*
 * No-response entry scoped to oracle-history-size that checks, at SYNTAX priority, that the value
 * is an integer.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleHistorySizeValidate extends CollectionEntryNoResponse {
    public EntryOracleHistorySizeValidate(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("oracle-history-size");
    }

    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException {
        return CollectionEntryPriority.SYNTAX;
    }

    @Override
    protected void execute() throws PssInternalException {
        // Only the integer form is checked here. Whether the value names a known size is left to
        // EntryOracleHistorySizeVerify.
        getParameters().validateInteger("oracle-history-size");
    }
}
