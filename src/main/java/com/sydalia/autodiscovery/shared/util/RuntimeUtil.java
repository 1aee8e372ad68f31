package com.sydalia.autodiscovery.shared.util;

import com.sydalia.shared.util.logger.Level;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Execute commands on the OS and collect the result in an output stream.
 * 
 * 
 */
public class RuntimeUtil
{
	private static final int DEFAULT_TIMEOUT = 5*60*1000; // = 5 minutes

	/**
	 * Execute a command on the command line (run a runtime.exec).
	 * 
	 * @param command
	 *            The command to execute.
	 * @param waitForOutput
	 *            Indicates whether to read the process output
	 * @return the output of the command
	 * @throws Exception 
	 */
	public static String runCommand(final String command, boolean waitForOutput) throws Exception
	{
		return runCommand(command, null, waitForOutput);
	}

	/**
	 * Execute a command on the command line(run a runtime.exec). Send inputStream to the process.
	 * @param command The command to execute.
	 * @param waitForOutput Indicates whether to read the process output
	 * @return the output of the command
	 * @throws Exception 
	 */
	public static String runCommand(final String command, InputStream inputStream, boolean waitForOutput) throws Exception
	{
		String rc = null;
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		// stdout and stderr are both gathered into this one buffer. If output is not awaited, the
		// result is an empty string.
		OutputStream outputStream = new ByteArrayOutputStream();
		
		try
		{
			process = runtime.exec(command);
			Thread inputSender = null;
			final IOException[] inputError = new IOException[1];
			if (inputStream != null)
			{
				if (waitForOutput)
				{
					final Process runningProcess = process;
					final InputStream processInput = inputStream;
					inputSender = new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								sendInputStream(runningProcess, processInput);
							}
							catch (final IOException e)
							{
								inputError[0] = e;
							}
						}
					};
					inputSender.start();
				}
				else
				{
					sendInputStream(process, inputStream);
				}
			}
			if (waitForOutput)
			{
				// Input is sent on its own thread while the output is read.
				readProcessOutput(command, process, outputStream);
				if (inputSender != null)
				{
					inputSender.join(DEFAULT_TIMEOUT);
					if (inputError[0] != null)
					{
						throw inputError[0];
					}
				}
			}
			rc = outputStream.toString();				
		}
		finally
		{
			if (process != null)
			{
				// The process is always destroyed, even if it is still running when the read gives
				// up.
				process.destroy();
			}
		}
		
		return rc;
	}

	private static void sendInputStream(Process process, InputStream inputStream) throws IOException
	{
		OutputStream outputStream = null;
		try
		{
			outputStream = process.getOutputStream();
			// Copies one byte at a time until end of stream. Both streams are closed afterwards,
			// which signals end of input to the process.
			for (int dataRead = inputStream.read(); dataRead != -1; dataRead = inputStream.read())
			{
				outputStream.write(dataRead);
			}
			outputStream.flush();			
		}
		finally
		{			
			inputStream.close();	
			if (outputStream != null)
			{
				outputStream.close();				
			}
		}		
	}

	private static void readProcessOutput(final String command,
			final Process process, OutputStream resultOutputStream) throws Exception
	{
		final InputStreamToStringThread errorGobbler = new InputStreamToStringThread(
				process.getErrorStream(), resultOutputStream);
		final InputStreamToStringThread outputGobbler = new InputStreamToStringThread(
				process.getInputStream(), resultOutputStream);

		// Both readers are started and joined. Each join waits at most
		// DEFAULT_TIMEOUT, which is 300000 ms.
		errorGobbler.start();
		outputGobbler.start();
		try
		{
			outputGobbler.join(DEFAULT_TIMEOUT);
			errorGobbler.join(DEFAULT_TIMEOUT);
		}
		catch (final InterruptedException e)
		{
			// An interrupt while waiting becomes a generic Exception that names the command.
			throw new Exception("Unable to run command:" + command, e);
		}
		finally
		{
			ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
					"Read the following output from the output stream: "
							+ outputGobbler.getOutput()
							+ "\nRead the following error stream from the process"
							+ errorGobbler.getOutput(), null);
		}
	}
}
