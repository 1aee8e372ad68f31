package com.sydalia.shared.util.requests.progress.restart;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;

import org.jdom.Element;

/**
 * Request called after the restart. Instantiates the handling class stored in the 
 * session and lets it continue its work. <br>
 */
public class ProgressRequestRestartRecover extends GuiApi {

	/**
	 * The request type this handles
	 */
	public static final String REQUEST_TYPE = "__restart_recover";

	/**
	 * Continue the work after the server side restarted.
	 */
	@Override
	public void performRequest(Element request, Element response) throws Throwable
	{
		// get session from right server side mapping
		Session session = getSession(); 
		
		// the class stored in the session that will handle the recovery
		InterfaceRestartRecover recover; 

		// if this fails, the restart sequence cannot continue 
		try 
		{
			// A missing key gives a null name, and forName then throws. That is caught below and
			// wrapped as an InfraException.
			String className = (String)session.getObjects().get(ActionRestart.HANDLING_CLASS);
			Class<?> klass = Class.forName(className);
			// The handling class needs a public no-arg constructor, and it must implement
			// InterfaceRestartRecover or the cast fails.
			Object instance = klass.newInstance(); 
			recover = (InterfaceRestartRecover)instance; 
		}
		catch (Throwable e)
		{
			// wrap in internal
			throw new InfraException(e, "failed recovering restart handling class");
		}

		try
		{
			recover.continueAfterRestart(request, response, this);
		}
		catch (Throwable e)
		{
			// Failures of the recovery work are wrapped as well, so a maintainer can tell them
			// apart from loading failures by the message.
			throw new InfraException(e, "failed continue work after restart");
		}
	}
}
