/*
 * Lifecycle contract for managers on top of IVPSupportable, in which only startup declares a
 * checked exception.
 */
package com.sydalia.db.collector.shared.manager;

import com.sydalia.storage.agent.ivp.IVPSupportable;

public interface ManagerAPI extends IVPSupportable {
	public void startup() throws Exception;
	
	public void shutDown();
	
	public void refresh();
	
	public void verify();
}
