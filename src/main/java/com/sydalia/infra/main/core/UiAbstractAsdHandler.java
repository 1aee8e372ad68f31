package com.sydalia.infra.main.core;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.lang.reflect.Method;

/**
 * Runs a static method of the UI Portal AdaptersSettingsManager,
 * chosen by name, and reports when it is done.
 * 
 */
public abstract class UiAbstractAsdHandler implements ServerClassInterface
{

	/**
	 * Run the requested UI ASD method.
	 */
	@Override
	public void serverClassFunction( ServerClassDataInterface myData ) throws Exception
	{
		// The input is read fully even though its content is ignored, so the request stream is
		// consumed before running the method.
		EnhancedInputStream i_stream = new EnhancedInputStream( myData.getInputStream() );
		// read the (unused) request
		i_stream.loadToString();

		try
		{
			Class[] params = {};
			Object[] paramVal = {};
			// The UI Portal class is looked up by name at runtime
			@SuppressWarnings( "unchecked" )
			Class<?> requiredClass = Class.forName( "com.sydalia.portal.installation.AdaptersSettingsManager" );
			Method method = requiredClass.getMethod( getUiAsdMethod(), params );
			// A null target works only because the method is static and takes no arguments.
			method.invoke( null, paramVal );
		}
		catch ( Exception e )
		{
			throw new InfraException( e, getError() );
		}

		// indicate that run is over
		ScriptOutputHandler.reportDone( myData.getOutputStream() );
	}

	/**
	 * Abstract method for the ASD UI method
	 * 
	 * @return
	 */
	protected abstract String getUiAsdMethod();

	/**
	 * Error message when encountering an exception.
	 * 
	 * @return
	 */
	protected String getError()
	{
		return "Failed running UI ASD " + getUiAsdMethod() + " method.";
	}
}
