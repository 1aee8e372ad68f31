package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Result;
import com.sydalia.shared.util.communication.CommunicationVerifier;

/**
 * This class performs  the check of the I3/I4 connection
 *
 */
public class CheckI3 extends AbstractFunction 
{
	/**
	 * verify connection to I3/I4 Front Panel 
	 */
    @Override
    public Result check() 
    {
        // verifyI3FP signals failure only by throwing; returning normally means the Front Panel
        // answered.
        CommunicationVerifier cv = new CommunicationVerifier();
        try 
        {
			cv.verifyI3FP();
 			return processResult(true);
		} 
        catch (Exception ex) 
        {
			// Any exception counts as a failed check; nothing is rethrown.
			Logger.severe("6570003", ex);
			return processResult(false);
		}
    }
}
