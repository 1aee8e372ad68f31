/*
 * Ties the support-matrix check to the collector installation type. The inherited server-parameter
 * support matrix gets RegisteredProductSap.TYPE_COLLECTOR as its component type and
 * focal-server-machine-name as the parameter that names the server, the same parameter
 * EntrySapFocalSupportMatrix reads.
 */
package com.sydalia.sap.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapCollectorSupportMatrix extends EntrySupportMatrixForServerParameter 
{
    public EntrySapCollectorSupportMatrix(SetupProcess setupProcess) throws PssInternalException 
    {
        super(setupProcess);
    }

    @Override
    protected ComponentInstallationType getComponentInstallationType() throws PssInternalException 
    {
        return RegisteredProductSap.TYPE_COLLECTOR;
    }

    @Override
    public String getServerParameterName() throws PssInternalException 
    {
        return "focal-server-machine-name";
    }

}
