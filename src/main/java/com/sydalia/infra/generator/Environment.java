/*
 * Creates the requested number of environments one by one. Each name is the Env_ prefix followed
 * by the value Utils.getMaxGenerated returns, and each environment is added as an application
 * entity with the first loaded proxy.
 */
package com.sydalia.infra.generator;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.entities.EntityApplication;

public class Environment
{
	private static final String m_environmentPrefix = "Env_";
	
	public static void doWork(int m_environmentsAmount) throws Exception
	{
		EntityApplication env;
		String environmentName;
		int currentEnvironmentNumber;
		// A count of zero or less runs no iterations; the printed counter is one-based, as in
		// "handling environment 1 of 3...".
		for (currentEnvironmentNumber = 0; currentEnvironmentNumber < m_environmentsAmount; currentEnvironmentNumber++)
		{
			System.out.println("handling environment " + (currentEnvironmentNumber + 1) + " of " + m_environmentsAmount + "...");
			
			//generate the next environment's name
			environmentName = m_environmentPrefix + Utils.getMaxGenerated("PS_INEN_ENVIRONMENT", "INEN_NAME", m_environmentPrefix);
			
			//create the environment
			env = new EntityApplication(environmentName);
			env.add(DbProxy.loadFirst(), null, false, false);
		}
	}
	
}
