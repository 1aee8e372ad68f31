package com.sydalia.storage.agent.managers;

import com.sydalia.storage.agent.ivp.IVPSupportable;

/**
 * This is the manager API. It expose General Storage Agent Manager supported methods.
 * 
 */
public interface ManagerAPI extends IVPSupportable {
	/**
	 * Service Startup. Creates the manager's service.
	 * 
	 * @exception Exception
	 *                in case the startup sequence has been failed.
	 */

	void startup() throws Exception;

	/**
	 * Service Shutdown. Shuts down the manager's service.
	 */

	void shutDown();

	/**
	 * Refreshes the data held by the manager.
	 */
	void refresh();

	/**
	 * Verifies the objects of the manager.
	 */
	void verify();
}
