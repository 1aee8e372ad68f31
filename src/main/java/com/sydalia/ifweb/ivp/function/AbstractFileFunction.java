package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.ifweb.ivp.Result;

public abstract class AbstractFileFunction extends AbstractFunction {
	protected String path;
    
	/**
	 * init method (override)
	 * 
	 * @param configuration the conf (interface interFace)
	 */
	public void init(Conf configuration) throws Exception {
		super.init(configuration);
		path = configuration.getString("path");
	}
	
	/**
	 * processResult method (override)
	 */
	public Result processResult(boolean ok) {
		super.processResult(ok);
		
		// This mutates the result just returned by super, which for success is the shared
		// Result.OK, so "Path" accumulates on that one instance.
		result.addParam("Path", path);
		
		return result;
	}
}
