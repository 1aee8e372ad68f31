/*
 * Support-matrix entry for the SQL Server focal component. It tells the parent two things: the
 * installation type to check, and the name of the parameter, focal-server-machine-name, that holds
 * the server to check.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class EntrySqlServerFocalSupportMatrix extends EntrySupportMatrixForServerParameter
{
    public EntrySqlServerFocalSupportMatrix(SetupProcess setupProcess)  throws PssInternalException
    {
        super(setupProcess);
    }

    @Override
    protected ComponentInstallationType getComponentInstallationType() throws PssInternalException
    {
        return RegisteredProductSqlServer.TYPE_FOCAL;   
    }

    @Override
    public String getServerParameterName() throws PssInternalException
    {
        // Changing this name changes which parameter the parent reads the server from.
        return "focal-server-machine-name";
    }
}
