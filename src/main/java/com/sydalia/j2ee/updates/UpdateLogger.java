/*
 * Lazily creates one shared logger for the update classes on the first getLogger call and returns
 * that same instance afterwards.
 */
package com.sydalia.j2ee.updates;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class UpdateLogger 
{
	private static Logger logger = null;
	public static Logger getLogger()
	{
		if(logger == null)
			logger = LogService.loadLogger("com.sydalia.j2ee.updates", null, "JE", "FP", null, null, false, null);
		return logger;
	}
}
