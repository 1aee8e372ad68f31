/*
 * Support-matrix entry for the focal installation type: it hands RegisteredProductSap.TYPE_FOCAL
 * to the inherited server-parameter support matrix, with focal-server-machine-name as the
 * parameter naming the server to check; EntrySapCollectorSupportMatrix reads that same parameter
 * for the collector type.
 */
package com.sydalia.sap.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapFocalSupportMatrix extends EntrySupportMatrixForServerParameter 
{
    public EntrySapFocalSupportMatrix(SetupProcess setupProcess) throws PssInternalException 
    {
        super(setupProcess);
    }

    @Override
    protected ComponentInstallationType getComponentInstallationType() throws PssInternalException 
    {
        return RegisteredProductSap.TYPE_FOCAL;
    }

    @Override
    public String getServerParameterName() throws PssInternalException 
    {
        return "focal-server-machine-name";
    }

}
