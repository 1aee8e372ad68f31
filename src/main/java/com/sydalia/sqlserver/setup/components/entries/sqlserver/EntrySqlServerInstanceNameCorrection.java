/*
 * Rewrites the instance-name parameter in uppercase. runInMode returns true for every mode, and
 * the entry returns priority VALUES_BYPASS. The constructor adds instance-name to the scope.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class EntrySqlServerInstanceNameCorrection extends CollectionEntryNoResponse
{

    public EntrySqlServerInstanceNameCorrection(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
        addScope("instance-name");
    }

    @Override
    protected boolean runInMode(SetupMode mode) throws PssInternalException
    {
        return true;
    }

    @Override
    protected void execute() throws PssInternalException
    {
        String instanceName = getParameters().getParameterValue("instance-name", true);
        // A name that is already uppercase returns early, so setParameterAndForceDefaults runs
        // only when the value actually changes. For example, "sqlprod\inst1" becomes
        // "SQLPROD\INST1", while "SQLPROD" is left as it is.
        if(instanceName.equals(EnhancedString.upper(instanceName)))
        {
            return;
        }
        instanceName = EnhancedString.upper(instanceName);
        setParameterAndForceDefaults("instance-name", instanceName);
    }
    
    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException
    {
        return CollectionEntryPriority.VALUES_BYPASS;
    }

}
