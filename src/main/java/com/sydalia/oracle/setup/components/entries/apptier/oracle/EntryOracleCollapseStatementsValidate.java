/*
 * No-response entry scoped to oracle-collapse-statements that checks, at SYNTAX priority, that the
 * value is a boolean.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleCollapseStatementsValidate extends CollectionEntryNoResponse {
    public EntryOracleCollapseStatementsValidate(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("oracle-collapse-statements");
    }

    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException {
        // SYNTAX priority, the same one EntryOracleHistorySizeValidate uses for its format check.
        return CollectionEntryPriority.SYNTAX;
    }

    @Override
    protected void execute() throws PssInternalException {
        // Any failed boolean check surfaces as the exception this method declares.
        getParameters().validateBoolean("oracle-collapse-statements", true);
    }
}
