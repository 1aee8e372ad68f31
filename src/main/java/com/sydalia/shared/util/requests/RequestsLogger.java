package com.sydalia.shared.util.requests;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
Logger for the requests package.
*/
public class RequestsLogger
	{
	private static Logger log=null;
	/**
	Get the Logger for the requests package, loading it on first use.
	@return The logger for the requests package.
	@see Logger
	 */
	public static Logger getLogger()
		{
		// Loaded on the first call and reused afterwards.
		if(log==null)
			log=LogService.loadLogger("com.sydalia.shared.util.requests",null,"IN","FP",null,null,false,null);
		return log;
		}
	}
