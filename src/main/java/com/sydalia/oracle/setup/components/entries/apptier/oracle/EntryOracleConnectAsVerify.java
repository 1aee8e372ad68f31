/*
 * Rejects any connect-as value other than NORMAL while EntryOracleConnectAs.isNormalOnly holds;
 * otherwise every value passes.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.types.OracleConnectAs;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleConnectAsVerify extends CollectionEntryNoResponse {
    public EntryOracleConnectAsVerify(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("oracle-connect-as");
    }

    @Override
    protected void execute() throws PssInternalException {
        // Parsed before the normal-only test, so the name lookup runs even when any value would be
        // accepted.
        OracleConnectAs connectAs = OracleConnectAs.getByName(getParameters().getParameterValue("oracle-connect-as", true));

        if (!EntryOracleConnectAs.isNormalOnly(getSetupProcess())) {
            return;
        }

        if (connectAs.equals(OracleConnectAs.NORMAL)) {
            return;
        }

        // Reached only when normal-only applies and the chosen value is not NORMAL.
        throw new InfraException(null, "connect as must be specified as Normal");
    }
}
