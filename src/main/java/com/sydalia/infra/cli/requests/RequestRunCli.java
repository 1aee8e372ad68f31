package com.sydalia.infra.cli.requests;

import com.sydalia.infra.cli.CliScript;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.util.List;

import org.jdom.Element;

/**
 * Runs a CLI action for the logged-in user who sent the request: the user is taken as
 * authenticated, so the arguments need no i3-user or password. The request holds the user as
 * "login-user-id" and the command line as "argument" children, in order (for example "-action",
 * "support"). The response holds the action's output file as "output-file", when it wrote one.
 */
public class RequestRunCli implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "run-cli";
	public static final String ARGUMENT = "argument";
	public static final String OUTPUT_FILE = "output-file";
	
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
	
	public void doWork(Element request, Element response) throws Throwable
	{
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, Users.LOGIN_USER_ID_PARAMETER);
		
		List<Element> argumentElements = XmlUtility.getChildren(request, ARGUMENT);
		String[] arguments = new String[argumentElements.size()];
		for (int i = 0; i < arguments.length; i++)
		{
			arguments[i] = argumentElements.get(i).getText();
		}
		
		CliScript script = new CliScript(arguments);
		script.setUserIdForAuthenticationBypass(userId);
		script.doWork(true);
		
		String output = script.getOutputForAutomaticRun();
		if (output != null)
		{
			response.addContent(new Element(OUTPUT_FILE).setText(output));
		}
	}
}
