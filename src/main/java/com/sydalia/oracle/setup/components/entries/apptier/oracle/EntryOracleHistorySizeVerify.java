/*
 * Checks oracle-history-size by looking its value up in FactoryOracleHistorySize.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.types.historysize.FactoryOracleHistorySize;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleHistorySizeVerify extends CollectionEntryNoResponse {
    public EntryOracleHistorySizeVerify(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("oracle-history-size");
    }

    @Override
    protected void execute() throws PssInternalException {
        // The lookup result is not used, so the check rests entirely on getByName's handling of an
        // unknown value.
        new FactoryOracleHistorySize().getByName(getParameters().getParameterValue("oracle-history-size", true));
    }
}
