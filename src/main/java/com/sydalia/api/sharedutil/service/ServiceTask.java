/*
 * Contract for a runnable, configurable task that TaskRunner instantiates from its configuration,
 * runs, and stops through shutdown.
 */
package com.sydalia.api.sharedutil.service;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

public interface ServiceTask extends Runnable, Configurable {

	public void shutdown() throws Exception;

	public void run();

	public void init(Conf conf) throws Exception;

}
