/*
 * Adds Oracle-specific checks on top of the inherited instance-name validation. super.execute runs
 * first, and then the name is rejected if it is longer than 63 characters or contains a hyphen, a
 * dot or a backslash. Any failure throws InfraException with the message from
 * getUiValidationErrorMessage.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

/**
 * Verify that the user did not input malicious input for instance name
 *
 */
public class EntryOracleInstanceNameValidate extends EntryInstanceNameValidate {

    public EntryOracleInstanceNameValidate(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected void execute() throws PssInternalException {
        super.execute();

        String instanceName = getParameters().getParameterValue("instance-name", true);
        // A length of 63 is accepted and 64 fails; for example 'ORCL.PROD' fails on the dot, while
        // 'ORCL_PROD' passes.
        if ((instanceName.length() > 63)
                ||
                (instanceName.indexOf('-') != -1)
                ||
                (instanceName.indexOf('.') != -1)
                ||
                (instanceName.indexOf('\\') != -1)) {
            throw new InfraException(getUiValidationErrorMessage());
        }
    }

    @Override
    protected UiMessage getUiValidationErrorMessage() {
        // Overrides the inherited message with a new UiMessage built from id 17670 on each call.
        return new UiMessage(17670);
    }
}
