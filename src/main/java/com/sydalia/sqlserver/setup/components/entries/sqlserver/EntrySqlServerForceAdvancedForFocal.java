/*
 * Decides forced advanced mode for focal by reading the default server name from the first
 * EntrySqlServerFocalDefaultServer in the entry collection.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.predefined.focal.CollectionEntryForceAdvancedForFocal;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySqlServerForceAdvancedForFocal extends CollectionEntryForceAdvancedForFocal
{
    public EntrySqlServerForceAdvancedForFocal(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
    }

    @Override
    protected String getFocalDefaultServerName() throws PssInternalException
    {
        // An EntrySqlServerFocalDefaultServer must be present among the entries; if
        // getFirstEntryByClass returned null, this line would throw NullPointerException.
        return ((EntrySqlServerFocalDefaultServer)getEntries().getFirstEntryByClass(EntrySqlServerFocalDefaultServer.class)).getDefaultServerName();
    }

}
