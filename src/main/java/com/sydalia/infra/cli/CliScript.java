/*
 * Runs one command-line job: the argument array is parsed into an Arguments object,
 * ScriptDriverFactory picks a ScriptDriver from it, and the driver does the work and reports its
 * output. With terminate set, as from main, runCli starts run() on a new thread in a logging
 * thread group, and run() ends the JVM with status 0 or 1. With terminate cleared, doWork runs on
 * the caller's thread and its exceptions reach the caller. A user id set before doWork is passed
 * on to the driver.
 */
package com.sydalia.infra.cli;

import com.sydalia.infra.cli.core.Arguments;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.cli.drivers.ScriptDriverFactory;
import com.sydalia.infra.i3focalpoint.I3FocalPointMain;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.ui.UiMessage;

public class CliScript
	implements Runnable
{
	public static final String DONE = "CLI done.";
	private static final String ERROR = "Cli script aborted due to error:";
	/**
	 * Set by doWorkSafe from the driver after its work finishes; stays null until a run ends
	 * without an exception.
	 */
	private String m_outputForAutomaticRun = null;
	
	private String[] m_arguments;

    /**
     * Paired with the flag below so that doWorkSafe passes the id to the driver only after
     * setUserIdForAuthenticationBypass was called.
     */
    private Integer m_userIdForAuthenticationBypass;
    private boolean m_userIdWasSetForAuthenticationBypass = false;
    
	public static void main(String[] arguments) 
		throws Exception
	{
		runCli(arguments, true);
	}
	
	public static void runCli(String[] arguments, boolean terminate) 
		throws Exception
	{
		ThreadGroup logGroup = new LogThreadGroupExtension(CliLogger.ALIAS);
		
		CliScript script = new CliScript(arguments);
		
		// The log thread group is used only on the terminate path, where run() calls System.exit
		// at the end; otherwise no exit happens.
		if (terminate)
		{
			(new Thread(logGroup, script)).start();
		}
		else
		{
			// Exceptions reach the caller unchanged; nothing is logged or printed on this path.
			try
			{
				script.doWork();
			}
			catch (Exception exception)
			{
				throw exception;
			}
		}
	}
	
	public CliScript(String[] arguments)
	{
		m_arguments = arguments;
	}

    public void setUserIdForAuthenticationBypass(int userId)
    {
        m_userIdForAuthenticationBypass = userId;
        m_userIdWasSetForAuthenticationBypass = true;
    }

    @Override
	public void run() 
	{
		// Exit status 0 for success and 1 after any Throwable, so a calling shell can test the
		// outcome; the error is logged and printed before exiting.
		try
		{
			doWork();
			System.exit(0);
		}
		catch (Throwable ex)
		{
			handleError(ex);
			System.exit(1);
		}
	}
	
	
	/**
	 * For a general-error code the full message stack trace is printed, otherwise the message's UI
	 * text; if the chosen text is null, ExceptionHandler's message stack is printed instead.
	 */
	private void printErrorToScreen(Throwable ex)
		throws PssInternalException
	{	
 		System.err.println("\n" + ERROR);
 		UiMessage message = PssInternalException.getError(ex);
 		String error;
 		if (message.getCode() == UiMessage.CODE_GENERAL_ERROR)
 		{
 			error = PssInternalException.getMessageStackTrace(ex, false);
 		}
 		else
 		{
 			error = message.getTextSafe();
 		}
 		
 		if (error != null)
 		{
 			System.err.println(error);
 			return;
 		}
 	
 		String errorText = ExceptionHandler.getMessageStack(ex, true);
 		System.err.println(errorText);
	}
	
	
	/**
	 * The trace parameters hold the argument line first, followed by any extra log data the
	 * exception carries, so two extra entries give a three-element array.
	 */
	private void logError(Throwable ex)
	{
		Object[] resourceParameters = {ex.getMessage()};

		String arguments = makeArgumentsString();
	
		Object[] logData = PssInternalException.getAdditionalLogParameters(ex);
		int size = 1;
		if (logData != null)
		{
			size += logData.length;
		}
		
		Object[] traceParameters = new Object[size];
		traceParameters[0] = "arguments for CLI are: " + arguments;
		if (logData != null)
		{
			for (int i = 0; i < logData.length; i++)
			{
				traceParameters[i + 1] = logData[i]; 
			}
		}
		
		CliLogger
			.getLogger()
			.log(
				Level.SEVERE, 
				"1000167", 
				"error in cli installation", 
				resourceParameters, 
				traceParameters,
				ex);
	}
	
	
	/**
	 * Puts a space after each raw argument, so {"-action", "x"} gives "-action x ".
	 */
	private String makeArgumentsString()
	{
		String result = "";
		for (int argument = 0; argument < m_arguments.length; argument++)
		{
			result += m_arguments[argument] + " ";
		}
		return result;
	}

	
	/**
	 * Logging and screen output are guarded separately, so a failure while logging still lets the
	 * error reach the screen; a secondary failure is printed rather than thrown.
	 */
	private void handleError(Throwable ex)
	{
		try
		{
			logError(ex);
		}
		catch (Throwable newError)
		{
			System.err.println(ERROR + " Cannot log error");
			newError.printStackTrace();
		}
		
		try
		{
			printErrorToScreen(ex);
		}
		catch (Throwable newError)
		{
			System.err.println(ERROR + " Cannot format error to screen");
			newError.printStackTrace();
		}
	}
	
	public void doWork()
		throws PssInternalException 
	{
        doWork(false);
    }

    /**
     * In i3Focalpoint mode a PssInternalException is logged here and then rethrown; in the other
     * mode logging is left to the caller, as run() does through handleError.
     */
    public void doWork(boolean runInI3fp)
            throws PssInternalException
        {
            try
            {
                doWorkSafe(runInI3fp);
            }
            catch (PssInternalException ex)
            {
                if (runInI3fp)
                {
                    logError(ex);
                }
                throw ex;
            }
        }
    
    public void doWorkSafe(boolean runInI3fp)
		throws PssInternalException
	{
        MainThread.setMainThread(true);
        
        // When running in i3Focalpoint the start message is not logged.
        if (!runInI3fp)
        {
            CliLogger.infoToScreen("CLI starting.");
            CliLogger.getLogger().config("1000172", "starting", null);
        }
		
        I3FocalPointMain.loadLogger();

		Arguments arguments = new Arguments(m_arguments);
		arguments.addValidArgument("action");
	
		CliLogger
			.getLogger()
			.config("1001900", "arguments are", new Object[] {arguments.toString()});
		
		ScriptDriverFactory factory = new ScriptDriverFactory();
		ScriptDriver driver = factory.getDriver(arguments, true);

		if (m_userIdWasSetForAuthenticationBypass)
		{
		    driver.setUserIdFroAuthenticationBypass(m_userIdForAuthenticationBypass);
		}

		driver.setArguments(arguments);
		
		// Prefix resolution and validation run only after setArguments, using the valid names
		// registered on this shared Arguments object by then; validate also adds the
		// authentication names.
		arguments.fixArgumentsByValidArguments();
		arguments.validate();
		
		driver.doWork();
		
		driver.informOnFile();
		
		// Reached only if doWork and informOnFile complete, so after an exception the field keeps
		// its earlier value.
		m_outputForAutomaticRun = driver.getOutputForAutomaticRun();
		
		// When running in i3Focalpoint the done message is not logged.
		if (!runInI3fp)
		{
            CliLogger.infoToScreen(DONE);
            CliLogger.getLogger().config("1000173", "done", null);
		}
	}
	
	public String getOutputForAutomaticRun() 
	{
		return m_outputForAutomaticRun;
	}


}
