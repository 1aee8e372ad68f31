package com.sydalia.end2end.collector.ControlManager;

import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

/**
 * Server class of the collector control message: the request body is a command line such as
 * "verify instanceName=X agent=Y", the reply is the text the control manager answers.
 */
public class ControlListener implements ServerClassInterface
{
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		String command = E2EUtils.getStringFromInputStream(data.getInputStream());
		if (command == null)
			command = "";
		String response = CollectorRunTime.getControlManager().handleCommand(command);
		if (response == null)
			response = "";
		data.getOutputStream().write(response.getBytes("UTF-8"));
	}
}
