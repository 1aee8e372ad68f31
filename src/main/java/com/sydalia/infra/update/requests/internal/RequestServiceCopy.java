/*
 * Serves the "in-service-copy" call. It reads a service file name from the caller's input stream,
 * turns forward slashes into backslashes and rejects names that fail checkFileSecure. It then runs
 * a batch script with the name as its argument and waits for it to finish. Any non-blank text the
 * script prints is treated as failure, and on blank output a ScriptOutputHandler in setup mode is
 * written to the caller's output stream.
 */
package com.sydalia.infra.update.requests.internal;

import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;

public class RequestServiceCopy implements ServerClassInterface
{
	public final static String SERVICE_ID = "in-service-copy";

	public void serverClassFunction(ServerClassDataInterface myData) throws Exception
	{
		EnhancedInputStream inputStream = new EnhancedInputStream(myData.getInputStream());
		String serviceFileName = inputStream.loadToString();
		// The conversion runs before checkFileSecure, so "/x" becomes "\x" and is caught by the
		// leading-backslash test.
		serviceFileName = new EnhancedString(serviceFileName).replaceAll("/", "\\");
		this.checkFileSecure(serviceFileName);
		String commandLine = "infra\\bin\\psin_service_copy.bat " + serviceFileName;
		Command command = new Command(commandLine);
		command.run();
		command.waitForCompletion();
		String result = command.getAllResult();
		this.checkResult(result, commandLine);
		ScriptOutputHandler handler = new ScriptOutputHandler();
		handler.setOutput(myData.getOutputStream());
		handler.setSetupMode(true);
		handler.done();	
	}
	
	private void checkResult(String result, String commandLine) throws PssInternalException
	{
		// Whitespace-only output counts as success; for example, a result of "\r\n" trims to empty
		// and returns.
		if (result.trim().length() == 0)
			return;
		InfraException exception = new InfraException(21355, "copy service failed more details:" + result);
		exception.setParameter("internal", commandLine + "\n" + result);
		throw exception;
	}
	
	private void checkFileSecure(String serviceFileName) throws PssInternalException
	{
		// Accepts a name only if it does not start with a backslash and contains no "..", no colon
		// and no command characters. For example, "svc\a.xml" passes, while "C:x" or "..\x" throw
		// error 21354.
		if ((serviceFileName.startsWith("\\") == false) && (serviceFileName.contains("..") == false)
				&& (serviceFileName.contains(":") == false)
				&& (this.hasCommandCharacters(serviceFileName) == false))
			return;
		InfraException exception = new InfraException(21354, "file name is not secure:" + serviceFileName);
		exception.setParameter("file-name", serviceFileName);
		throw exception;
	}
	
	private boolean hasCommandCharacters(String serviceFileName)
	{
		for (int i = 0; i < serviceFileName.length(); i++)
		{
			char c = serviceFileName.charAt(i);
			if ("&|<>^%\"\r\n".indexOf(c) >= 0 || Character.isISOControl(c))
				return true;
		}
		return false;
	}
}
