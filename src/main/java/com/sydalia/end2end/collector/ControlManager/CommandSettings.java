package com.sydalia.end2end.collector.ControlManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.shared.E2EConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * A parsed control command: the command name, its "key=value" parameters, the agent type and
 * the instance it names, or the error found while parsing it.
 */
public class CommandSettings
{
	private static final String PARAM_AGENT = "agent";
	private static final String PARAM_INSTANCE_NAME = "instanceName";

	private String commandName;
	private Map<String, String> parameters = new HashMap<String, String>();
	private AbstractInstanceInfo instanceInfo = null;
	private String errorMsg = null;

	CommandSettings(String commandName)
	{
		this.commandName = commandName;
	}

	public String getCommandName()
	{
		return commandName;
	}

	void setParameter(String name, String value)
	{
		parameters.put(name, value);
	}

	/**
	 * @return the value of the parameter, or null when the command does not hold it
	 */
	public String getParameter(String name)
	{
		return parameters.get(name);
	}

	public String getAgent()
	{
		return getParameter(PARAM_AGENT);
	}

	String getInstanceName()
	{
		return getParameter(PARAM_INSTANCE_NAME);
	}

	public AbstractInstanceInfo getInstanceInfo()
	{
		return instanceInfo;
	}

	void setInstanceInfo(AbstractInstanceInfo instanceInfo)
	{
		this.instanceInfo = instanceInfo;
	}

	/**
	 * Records a parse error; it is returned to the sender with the command error prefix.
	 */
	void setErrorMsg(String errorMsg)
	{
		this.errorMsg = E2EConstants.CONTROL_CMD_ERROR_PREFIX + errorMsg;
	}

	public boolean hasErrorMsg()
	{
		return errorMsg != null;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}
}
