package com.sydalia.infra.cli;

import com.sydalia.infra.cli.drivers.ScriptDriverFactory;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * Logger of the command line script, and the messages it shows on the screen. What is shown is
 * also kept per thread, so a driver that runs on the main JVM for a remote CLI can send it back
 * (see getStdout).
 */
public class CliLogger 
{
	//-----------------------------------------------------------------------------
	//						MEMBER VARIABLES
	//-----------------------------------------------------------------------------
	/**
	 * Log file (subsystem) of the CLI.
	 */
	public static final String ALIAS = "infra.cli";
	
	private static Logger m_logger = null;
	
	private static ThreadLocal<StringBuilder> m_stdout = new ThreadLocal<StringBuilder>()
	{
		@Override
		protected StringBuilder initialValue()
		{
			return new StringBuilder();
		}
	};

	//-----------------------------------------------------------------------------
	//						METHODS
	//-----------------------------------------------------------------------------
	public static Logger getLogger()
	{
		// Lazily loaded without synchronization, so two threads arriving first may each load a
		// logger and the last assignment wins.
		if (m_logger == null)		
		{
				m_logger = LogService.loadLogger(
					"com.sydalia.infra.cli", //name
					null,  //custom id
					"IN",  //source product
					"FP", //resource
					null, //tok-id
					null,  //path to log conf
					false, //is super
					ALIAS); //subsystem
		}
		
		return m_logger;
	}
	
	/**
	 * Shows a message to the user.
	 */
	public static void infoToScreen(String text)
	{
		toScreen(text);
	}
	
	/**
	 * Shows a warning to the user.
	 */
	public static void warnToScreen(String text)
	{
		toScreen("Warning: " + text);
	}
	
	/**
	 * Shows a warning to the user, for a failure that does not stop the action.
	 */
	public static void warnToScreenAndContiue(String text)
	{
		toScreen("Warning: " + text + ". Continuing.");
	}
	
	/**
	 * Tells the user that the action issued action items, and how to see them.
	 */
	public static void infoActionItemsWereIssued()
	{
		toScreen("Action items were issued. Use the CLI action " + ScriptDriverFactory.ACTION_ITEM_LIST 
			+ " to view them, and " + ScriptDriverFactory.ACTION_ITEM_HANDLE + " to handle them.");
	}
	
	/**
	 * Returns what was shown to the user by this thread since the last call, and clears it.
	 */
	public static String getStdout()
	{
		StringBuilder stdout = m_stdout.get();
		String result = stdout.toString();
		stdout.setLength(0);
		return result;
	}
	
	private static void toScreen(String text)
	{
		System.out.println(text);
		m_stdout.get().append(text).append('\n');
	}
} // end of class CliLogger
