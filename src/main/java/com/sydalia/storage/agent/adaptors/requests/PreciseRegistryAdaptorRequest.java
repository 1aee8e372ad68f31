package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.logger.AspectLogger;

/**
 * Asks for one parameter under a registry path. A mandatory parameter that cannot be read is
 * answered with the default value.
 */
public class PreciseRegistryAdaptorRequest extends AdaptorRequest {
	private String path;
	private String parm;
	private boolean isMandatory;
	private String defaultValue;

	public PreciseRegistryAdaptorRequest(String path, String parm, boolean isMandatory, String defaultValue,
			AspectLogger.LoggerType loggerType, String loggerIdentifier) {
		super(loggerType, loggerIdentifier);
		this.path = path;
		this.parm = parm;
		this.isMandatory = isMandatory;
		this.defaultValue = defaultValue;
	}

	public String getPath() {
		return path;
	}

	public String getParm() {
		return parm;
	}

	public boolean isMandatory() {
		return isMandatory;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
