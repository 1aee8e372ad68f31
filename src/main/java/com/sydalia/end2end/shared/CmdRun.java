package com.sydalia.end2end.shared;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Runs a native command line: feeds it the given input lines and collects what it writes.
 */
public class CmdRun
{
	/**
	 * @param cmdArray the program and its arguments
	 * @param inputLines text written to the command's standard input, or null for none
	 * @param outputBuffer receives the command's output; when null the command is started and not
	 *        waited for
	 * @param mergeErrorStream whether the error output goes to outputBuffer as well
	 * @return the exit value of the command, or 0 when it is not waited for
	 */
	public static int runCommandLine(String[] cmdArray, String inputLines, StringBuilder outputBuffer,
			boolean mergeErrorStream) throws IOException
	{
		ProcessBuilder builder = new ProcessBuilder(cmdArray);
		builder.redirectErrorStream(mergeErrorStream);
		if (outputBuffer == null)
		{
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			if (!mergeErrorStream)
				builder.redirectError(ProcessBuilder.Redirect.DISCARD);
		}
		else if (!mergeErrorStream)
		{
			builder.redirectError(ProcessBuilder.Redirect.DISCARD);
		}
		Process process = builder.start();

		OutputStream stdin = process.getOutputStream();
		if (inputLines != null)
			stdin.write(inputLines.getBytes());
		stdin.close();

		if (outputBuffer == null)
			return 0;

		InputStream stdout = process.getInputStream();
		Reader reader = new InputStreamReader(stdout);
		char[] buf = new char[1024];
		int len;
		while ((len = reader.read(buf)) > 0)
		{
			outputBuffer.append(buf, 0, len);
		}
		reader.close();

		try
		{
			return process.waitFor();
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
			throw new IOException("interrupted while waiting for " + cmdArray[0], ex);
		}
	}
}
