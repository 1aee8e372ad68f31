/*
 * Checks that PW is installed whenever TPM is installed, and reports a required-component error
 * otherwise. The check is skipped when the component is still active.
 */
package com.sydalia.tpm.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryRequiredComponent;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

public class EntryTpmFocalRequiredComponents extends EntryRequiredComponent
{
    public EntryTpmFocalRequiredComponents(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);

        // Both install flags are scoped here because execute reads both of them.
        addScope("install-pw");
        addScope("install-tpm");
    }

    @Override
    protected void execute() throws PssInternalException
    {
        // "component-still-active" defaults to false, so when it is absent the check runs.
        if (getParameters().getParameterValueAsBooleanWithDefault("component-still-active", false))
        {
            // the installation is up, we skip this entry
            return;
        }

        // Example: "install-tpm" true and "install-pw" false raises an error that names PW's focal
        // type and TPM's focal type. Any case with "install-tpm" false raises nothing.
        if (getParameters().getParameterValueAsBoolean("install-tpm", true))
        {
            if (!getParameters().getParameterValueAsBoolean("install-pw", true))
            {
                provideError(RegisteredProductPw.TYPE_FOCAL, RegisteredProductTpm.TYPE_FOCAL);
            }
        }
    }

}
