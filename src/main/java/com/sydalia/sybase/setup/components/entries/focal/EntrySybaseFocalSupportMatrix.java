/*
 * Supplies the Sybase focal details to the generic support-matrix entry: the installation type to
 * check is RegisteredProductSybase.TYPE_FOCAL, and the server name comes from the
 * focal-server-machine-name parameter. The base class drives the check, and these two overrides
 * are all this subclass adds.
 */
package com.sydalia.sybase.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

public class EntrySybaseFocalSupportMatrix extends EntrySupportMatrixForServerParameter {
    public EntrySybaseFocalSupportMatrix(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected ComponentInstallationType getComponentInstallationType() throws PssInternalException {
        return RegisteredProductSybase.TYPE_FOCAL;
    }

    @Override
    public String getServerParameterName() throws PssInternalException {
        return "focal-server-machine-name";
    }
}
