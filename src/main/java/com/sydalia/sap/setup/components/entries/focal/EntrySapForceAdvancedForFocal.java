/*
 * Forced-advanced entry for the focal component that takes its default server name from the
 * EntrySapFocalDefaultServer entry held in the same entry collection.
 */
package com.sydalia.sap.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.focal.CollectionEntryForceAdvancedForFocal;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapForceAdvancedForFocal extends CollectionEntryForceAdvancedForFocal
{
    public EntrySapForceAdvancedForFocal(SetupProcess setupProcess) throws PssInternalException 
    {
        super(setupProcess);
    }
    
    @Override
    protected String getFocalDefaultServerName() throws PssInternalException
    {
    	// Looks the entry up by class and casts it, so an EntrySapFocalDefaultServer must be
    	// registered in the same collection.
    	EntrySapFocalDefaultServer sapFocalServer = (EntrySapFocalDefaultServer)this.getEntries().getFirstEntryByClass(EntrySapFocalDefaultServer.class);
    	return sapFocalServer.getDefaultServerName();
    }
    
}
