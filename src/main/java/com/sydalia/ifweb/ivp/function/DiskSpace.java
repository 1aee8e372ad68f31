/*
 * Measures free space on the configured path through a FilesHandler for the local site, and passes
 * when it reaches minimum-threshold. Both numbers are added to the result as Free and Need.
 */
package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Result;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;

/**
 * Checks that the free disk space of a path is above a minimum threshold.
 * 
 */
public class DiskSpace extends AbstractFileFunction {
    
    protected long minimum;
    
    @Override
    public void init(Conf configuration) throws Exception {
        super.init(configuration);
        minimum = configuration.getLong("minimum-threshold");
    }

    @Override
    public Result check() {
    	FilesHandler handler = null;
    	long free = 0;

    	try{
    		handler = new FilesHandler(new SiteConfigParms().getLocalName());
    		free = handler.freeSpaceKilobytes(path);
    	}catch(PssInternalException fex) {
    		Logger.severe("6570005", path, fex);
            return processResult(false);
    	}
    	// Equality passes, so 500 free against a minimum of 500 succeeds; both sides are in
    	// whatever unit freeSpaceKilobytes returns.
    	processResult(free >= minimum);
    	this.result.addParam("Free", free);
    	this.result.addParam("Need", minimum);
    	return this.result;
    }
}
