/*
 * Scans the recent end of the log file named by the required "log" setting and reports message
 * 11580, with the file's absolute path and the offending line. The offending line is the first one
 * containing "Exception" or "OutOfMemory" after a memory status line stamped within the last day.
 * analyzeLog stores that line in m_errorLine, and analyzeOnLocalMachine reads it afterwards, so
 * analyzeLog must run first. A missing log file ends the check with no message.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;
import java.io.LineNumberReader;

public class AnalyzerOutFile extends AbstractRemoteIvpAnalyzer
{
	/**
	 * The first matching error line, or null when analyzeLog found none.
	 */
	private String m_errorLine;

	@Override
	public void analyzeOnLocalMachine() throws PssInternalException
	{
		String log = getSettings().getSetting("log", true);
		File logFile = new File(log);

		if (!logFile.exists())
			return;

		analyzeLog(logFile);

		if (m_errorLine == null)
			return;

		UiMessage message = new UiMessage(11580, "errors in out file");
		message.setParameter("file", logFile.getAbsolutePath());
		message.setParameter("line", m_errorLine);
		addMessage(message);
	}
	
	private void analyzeLog(File logFile) throws PssInternalException
	{
		boolean timeReached = false;
		// Only what getTail returns for 5*1024*1024 = 5,242,880 bytes is scanned, so earlier
		// content is never looked at.
		String data = new EnhancedFile(logFile).getTail(5*1024*1024L);
		LineNumberReader reader = new EnhancedString(data).getLineNumberReader();

		while (true)
		{
			String line;
			try
			{
				line = reader.readLine();
			}
			catch (Exception e)
			{
				throw new InfraException(e, "error reading line");
			}

			if (line == null)
				return;

			// errors are only looked for after a recent memory status line
			if (!timeReached)
			{
				// Once a recent status line is seen, the flag stays true and this branch is no
				// longer entered; the status line itself is skipped by the continue.
				timeReached = checkTimeReached(line);
				continue;
			}

			if (line.contains("Exception"))
			{
				m_errorLine = line;
				return;
			}

			if (line.contains("OutOfMemory"))
			{
				m_errorLine = line;
				return;
			}
		}
	}
	
	/**
	 * Returns true only for a line that starts with "Memory Status: time(" and whose text up to
	 * the first comma parses as epoch milliseconds no more than 24 hours (86,400,000 ms) before
	 * now. For example, "Memory Status: time(1000, ..." yields 1000. A non-numeric value makes
	 * Long.parseLong throw NumberFormatException, and a future time gives a negative diff that
	 * counts as recent.
	 */
	private boolean checkTimeReached(String line)
	{
		if (!line.startsWith("Memory Status: time("))
			return false;

		String timeString = line.substring("Memory Status: time(".length());
		int endPosition = timeString.indexOf(",");

		if (endPosition == -1)
			return false;

		timeString = timeString.substring(0, endPosition);
		long time = Long.parseLong(timeString);

		long diff = System.currentTimeMillis() - time;

		if (diff > 24*60*60*1000L)
			return false;

		return true;
	}
}
