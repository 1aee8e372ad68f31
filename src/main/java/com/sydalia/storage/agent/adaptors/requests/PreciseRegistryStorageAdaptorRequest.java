package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.logger.AspectLogger;

/**
 * Asks for one storage setting, optionally overridden for an instance (instanceName may be null).
 * A setting found nowhere is answered with the default value.
 */
public class PreciseRegistryStorageAdaptorRequest extends AdaptorRequest {
	private String parm;
	private String instanceName;
	private boolean isMandatory;
	private String defaultValue;

	public PreciseRegistryStorageAdaptorRequest(String parm, String instanceName, boolean isMandatory, String defaultValue,
			AspectLogger.LoggerType loggerType, String loggerIdentifier) {
		super(loggerType, loggerIdentifier);
		this.parm = parm;
		this.instanceName = instanceName;
		this.isMandatory = isMandatory;
		this.defaultValue = defaultValue;
	}

	public String getParm() {
		return parm;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public boolean isMandatory() {
		return isMandatory;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
