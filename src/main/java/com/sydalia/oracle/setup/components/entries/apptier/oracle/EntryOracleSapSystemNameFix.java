/*
 * Upper-cases the oracle-sap-system-name parameter and writes it back through
 * setParameterAndForceDefaults only when the value actually changes. The entry is never mandatory,
 * and in a simulation its done state is not updated.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class EntryOracleSapSystemNameFix extends CollectionEntryNoResponse {

    public EntryOracleSapSystemNameFix(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("oracle-sap-system-name");
    }

    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException {
        return CollectionEntryPriority.VALUES_BYPASS;
    }

    @Override
    protected void execute() throws PssInternalException {
        String instanceName = getParameters().getParameterValue("oracle-sap-system-name", true);

        // system name should be upper case
        String upperInstanceName = EnhancedString.upper(instanceName);
        // For example, 'prd' is rewritten as 'PRD', while 'PRD' returns here without a write.
        if (instanceName.equals(upperInstanceName)) return;

        setParameterAndForceDefaults("oracle-sap-system-name", upperInstanceName);
    }

    @Override
    public void setDone(boolean isDone, boolean isSimulation) {
        // In a simulation the call is dropped and the done state stays as it was; only calls that
        // are not simulations reach the parent.
        if (isSimulation) return;
        super.setDone(isDone, isSimulation);
    }

    @Override
    protected boolean isMandatory() throws PssInternalException {
        return false;
    }
}
