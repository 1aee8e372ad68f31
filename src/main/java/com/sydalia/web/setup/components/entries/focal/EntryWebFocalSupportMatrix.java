/*
 * Support-matrix entry for the web focal component. It supplies the generic server-parameter
 * support matrix with the web focal installation type and the name of the parameter that holds the
 * server to check.
 */
package com.sydalia.web.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;

public class EntryWebFocalSupportMatrix
    extends EntrySupportMatrixForServerParameter
{
    public EntryWebFocalSupportMatrix (SetupProcess setupProcess) throws PssInternalException
    {
        super (setupProcess);
    }

    @Override
    protected ComponentInstallationType getComponentInstallationType () throws PssInternalException
    {
        return RegisteredProductWeb.TYPE_FOCAL;
    }

    @Override
    public String getServerParameterName () throws PssInternalException
    {
        // The entry reads the server from this parameter, so renaming the parameter elsewhere
        // breaks the lookup.
        return "focal-server-machine-name";
    }
}
