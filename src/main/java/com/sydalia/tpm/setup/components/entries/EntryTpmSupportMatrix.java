/*
 * Support-matrix entry for the TPM focal component that is tied to the optional "install-tpm" flag
 * and checks the host named by "tpm-server-machine-name".
 */
package com.sydalia.tpm.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameterOptional;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

public class EntryTpmSupportMatrix extends EntrySupportMatrixForServerParameterOptional
{
    public EntryTpmSupportMatrix(SetupProcess setupProcess) throws PssInternalException
    {
        // Passes "install-tpm" to the base class; it is the same flag that EntryTpmInstall
        // defaults to true.
        super(setupProcess, "install-tpm");
    }


    @Override
    protected ComponentInstallationType getComponentInstallationType() throws PssInternalException
    {
        return RegisteredProductTpm.TYPE_FOCAL;
    }

    @Override
    public String getServerParameterName() throws PssInternalException
    {
        // Must match the host parameter name that the handler and EntryTpmServer use.
        return "tpm-server-machine-name";
    }
}
