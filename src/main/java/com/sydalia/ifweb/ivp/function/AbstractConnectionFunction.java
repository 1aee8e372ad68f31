/*
 * Base for checks that need connections: init first reads the common error settings, then takes
 * the ConnectionManager singleton for subclasses to use.
 */
package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.ifweb.Shared.ConnectionManager.ConnectionManager;

public abstract class AbstractConnectionFunction extends AbstractFunction {
	protected ConnectionManager connectionManager;

	public void init(Conf configuration) throws Exception {
		super.init(configuration);
		connectionManager = ConnectionManager.getInstance();
	}
}
