/*
 * Wraps a queried environment, possibly null, and gives its display name, falling back to a fixed
 * default name when none is set.
 */
package com.sydalia.javaperf.ui.services;

import com.sydalia.javaperf.analysis.query.EnvironmentQuery;

public class I3Environment {
	
	// Default environment name to use if no environment was specified 
	public static final String DEFAULT_ENV_NAME = "Default Environment";	
	
	private EnvironmentQuery.Environment environment;

	public I3Environment(EnvironmentQuery.Environment environment) {
		setEnvironment(environment);
	}

	public EnvironmentQuery.Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(EnvironmentQuery.Environment environment) {
		this.environment = environment;
	}

    
	public String getEnvironmentName() {
		// A null environment, for example when the environment lookup failed or no ID was given,
		// yields DEFAULT_ENV_NAME.
		if (environment==null) {
			return DEFAULT_ENV_NAME;	
		}
		return environment.getName();
	}

}
