/*
 * Checks the syntax of the SAP connection fields, only when install-sap-inter-point is true.
 * isMandatory narrows the inherited mandatory rule to the case where the flag is set. execute
 * requires the system name, application server, user and password to be non-empty, and the client
 * id and system number to be integers.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleSapSyntax extends CollectionEntryNoResponse {

    public EntryOracleSapSyntax(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("install-sap-inter-point");
        addScope("oracle-sap-default-application-server");
        addScope("oracle-sap-user");
        addScope("oracle-sap-encrypted-password");
        addScope("oracle-sap-system-name");
        addScope("oracle-sap-system-number");
        addScope("oracle-sap-client-id");
    }

    /**
     * Mandatory only when both the inherited rule and the flag agree; for example, a false flag
     * gives false even when the parent returns true.
     */
    public boolean isMandatory() throws PssInternalException {
        if (!super.isMandatory()) return false;
        if (getParameters().getParameterValueAsBoolean("install-sap-inter-point", true)) return true;
        return false;
    }

    protected void execute() throws PssInternalException {
        Parameters parameters = getParameters();
        // When the flag is off, none of the SAP fields are checked.
        if (!parameters.getParameterValueAsBoolean("install-sap-inter-point", true)) return;

        parameters.validateNotEmpty("oracle-sap-system-name");
        parameters.validateNotEmpty("oracle-sap-default-application-server");
        parameters.validateNotEmpty("oracle-sap-user");
        parameters.validateNotEmpty("oracle-sap-encrypted-password");
        // The client id and system number must parse as integers, which is stricter than the
        // non-empty checks above.
        parameters.validateInteger("oracle-sap-client-id");
        parameters.validateInteger("oracle-sap-system-number");
    }

    protected CollectionEntryPriority getPriority() throws PssInternalException {
        // Runs at the syntax priority level.
        return CollectionEntryPriority.SYNTAX;
    }

}
