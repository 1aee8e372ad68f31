/*
 * Passes when CommunicationVerifier reports the agent at the configured listener path as up.
 */
package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.ifweb.ivp.Result;
import com.sydalia.shared.util.communication.CommunicationVerifier;

public class CheckListener extends AbstractFunction 
{
	protected String listener;
	
	/**
	 * Loads the check configuration
	 */
    @Override
    public void init(Conf configuration) throws Exception 
    {
        super.init(configuration);
        listener = configuration.getString("listener");
    }

    /**
     * Performs the check
     */
    @Override
    public Result check() 
    {
        CommunicationVerifier cv = new CommunicationVerifier();
		// A listener of "collector" is probed as "/product_n_code/collector".
		boolean success = cv.isAgentUp("/product_n_code/" + listener);
		return processResult(success);
    }
}
