/*
 * Adaptor response carrying one StorageArrayConfiguration, set after construction. toString prints
 * it in a multi-line block wrapped in braces.
 */
package com.sydalia.storage.agent.adaptors.responses;

import com.sydalia.storage.agent.tasks.objects.StorageArrayConfiguration;

public class ConfigurationAdaptorResponse extends AdaptorResponse
{

	private StorageArrayConfiguration configuration;

	public void setConfiguration (StorageArrayConfiguration configuration)
	{
		this.configuration = configuration;
	}

	public StorageArrayConfiguration getConfiguration ()
	{
		return configuration;
	}

	@Override
	public String toString ()
	{
		// StringBuilder.append(Object) prints a configuration that was never set as "null".
		StringBuilder builder = new StringBuilder();
		builder.append("ConfigurationAdaptorResponse").append("\n");
		builder.append("{").append("\n");
		builder.append("configuration=").append(configuration).append("\n");
		builder.append("}").append("\n");
		return builder.toString();
	}
}
