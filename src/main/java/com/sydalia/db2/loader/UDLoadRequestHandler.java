/*
 * Before a load, pushes the instance's current availability to PW; failures there are logged, not
 * thrown, but a non-numeric instance id still throws.
 */
package com.sydalia.db2.loader;

import com.sydalia.db.availability.InstanceAvailability;
import com.sydalia.db.loader.LoadRequestHandler;

public class UDLoadRequestHandler extends LoadRequestHandler {
	protected void checkLoadConditions() throws Exception{
		long instanceID = Long.parseLong(m_requestContext.instanceId());
		try {
			InstanceAvailability.loadCurrentAvailToPW(instanceID, m_requestContext.server(), m_requestContext.instanceName());
		}catch(Throwable t)
		{
			log.severe("5000819",null,null,t);
		}
	}
}
