/*
 * Server-selection entry for the SQL Server collector type. After the parent's defaults are
 * applied, it preselects a server whose name matches the host part of the instance-name parameter.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class EntrySqlServerGetServers extends EntryGetServers
{
    public EntrySqlServerGetServers(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess, RegisteredProductSqlServer.TYPE_COLLECTOR);
    }

    @Override
    protected void handleDefaults() throws PssInternalException
    {
        super.handleDefaults();
        
        String instanceName = getSetupProcess().getParameters().getParameterValue("instance-name", false);
        String instanceServer = instanceName;

        // A null or empty instance name leaves the parent's defaults untouched.
        if(instanceName!=null && !instanceName.equals(""))
        {
            // For "DBHOST\SQLEXPRESS" only "DBHOST", the text before the first backslash, is
            // compared. A name without a backslash, such as "DBHOST", is compared whole.
            if(instanceName.indexOf("\\") != -1)
            {
                instanceServer = instanceName.substring(0, instanceName.indexOf("\\"));
            }

            DbServers servers = DbServers.loadByProxy(getSetupProcess().getProxy(), true, true);

            for (DbServer dbServer : servers)
            {    
                // The match ignores case. Each valid matching server sets the default, so if
                // several match, the last one in iteration order wins.
                if(isValid(dbServer) && instanceServer.equalsIgnoreCase(dbServer.getName()))
                {
                    getDefaults().setDefaultValue(getRequiredField(), dbServer.getName(), false);
                }
            }
        }
    }
}
