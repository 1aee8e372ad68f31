/*
 * Reads raw lines from the wrapped stream, turns each one into zero or more lines through an
 * internal ScriptOutputHandlerToList, and hands those out one at a time from m_lines. While
 * m_directRead is set, readLine and rollbackLine bypass that buffer, so a nested reader (a
 * ResourceStream, a success check or a skipped blank) consumes the raw lines that follow. Every
 * line returned in buffered mode is appended to m_convertedData, which getAccumulatedStreamData
 * logs.
 */
package com.sydalia.infra.setup.core.scripts;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.resource.ResourceStream;
import com.sydalia.shared.util.streams.resource.ScriptInputStreamFilter;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.InputStream;
import java.util.LinkedList;

/**
 * Converts script output written in the old line based format (OK, FAIL, progress,
 * action item and detection lines) into the output handler's format.
 */
public class ScriptOldOutputConvertor extends ScriptInputStreamFilter 
{
	private String m_line;
	private LinkedList<String> m_lines;
	private ScriptOutputHandlerToList m_outputHandler;
	private String m_convertedData;
	/**
	 * Cleared after use, so the extra 100/100 progress at end of stream is produced at most once.
	 */
	private boolean m_simulateScriptEnd;
	private boolean m_allowActionItem;
	/**
	 * Must be reset to false after each nested read, or later lines would be returned without
	 * conversion.
	 */
	private boolean m_directRead = false;
	/**
	 * When true, only FAIL is converted and every other line is passed through unchanged.
	 */
	private boolean m_allowOnlyFailFromOldApi = false;
	
	public ScriptOldOutputConvertor(InputStream input) throws PssInternalException
	{
		super(input);
		
		m_convertedData = "";
		m_lines = new LinkedList<String>();
		m_outputHandler = new ScriptOutputHandlerToList();
		m_outputHandler.setSetupMode(true);
	}

	public void simulateScriptEnd(boolean simulateScriptEnd)
	{
		m_simulateScriptEnd = simulateScriptEnd;
	}
	
	public void setAllowActionItems(boolean allow, boolean allowOnlyFailFromOldApi)
	{
		m_allowActionItem = allow;
		m_allowOnlyFailFromOldApi = allowOnlyFailFromOldApi;
	}
	
	@Override
	public String readLine() throws PssInternalException
	{
		if (m_directRead)
		{
			m_line = super.readLine();
			return m_line;
		}
		
		m_line = getLineFromBuffer();
		if (m_line == null)
		{
			// The buffer is empty, so one raw line is converted. If the raw line is null and no
			// end is simulated, nothing is buffered and null is returned as end of stream.
			m_line = super.readLine();
			handleLine(m_line);
			m_line = getLineFromBuffer();
		}

		if (m_line != null)
		{
			m_convertedData += m_line + "\n";
		}
			
		return m_line;
	}
	
	private String getLineFromBuffer() throws PssInternalException
	{
		if (m_lines.size() == 0)
			return null;

		return m_lines.removeFirst();
	}

	private void handleLine(String line) throws PssInternalException 
	{
		if (line == null)
		{
			if (m_simulateScriptEnd)
			{
				m_outputHandler.reportProgress(100, 100);
				m_outputHandler.addResult(m_lines);
				m_simulateScriptEnd = false;
			}
			return;
		}
		
		// A blank line is skipped: the next raw line is read directly and handled in its place,
		// recursively, so a run of blanks is skipped.
		line = line.trim();
		if (line.equals(""))
		{
			m_directRead = true;
			String another = readLine();
			m_directRead = false;
			handleLine(another);
			return;
		}
		
		if (line.equals("FAIL"))
		{
			// The lines after FAIL are read raw as a resource message, which is then reported as
			// the error.
			m_directRead = true;
			ResourceStream resourceStream = new ResourceStream(this);
			UiMessage message = resourceStream.readResource();
			m_directRead = false;
			m_outputHandler.reportError(message);
			m_outputHandler.addResult(m_lines);
		}
		else
		{
			if (handleLineOtherThanFail(line))
			{
			}
			else
			{
				m_lines.add(line);
			}
		}
	}
	
	private boolean handleLineOtherThanFail(String line) throws PssInternalException
	{
		int pos;
		
		if (m_allowOnlyFailFromOldApi)
			return false;
		
		if (line.equals("OK"))
		{
			m_outputHandler.reportProgress(100,100);
			m_outputHandler.addResult(m_lines);
			return true;
		}
		
		// A progress line needs two numbers and then two more tokens before the description. For
		// "3 10 a b Copying files", current is 3 and outOf is 10, "a" and "b" are dropped, and the
		// description is "Copying files".
		if (line.matches("[\\s]*[\\d]+[\\s]+[\\d]+[\\s]+[\\S]+[\\s]+[\\S]+[\\s]+.*"))
		{
			pos = line.indexOf(" ");
			String current = line.substring(0,pos).trim();
			line = line.substring(pos).trim();
			pos = line.indexOf(" ");
			String outOf = line.substring(0,pos).trim();
			line = line.substring(pos).trim();
			pos = line.indexOf(" ");
			line = line.substring(pos).trim();
			pos = line.indexOf(" ");
			line = line.substring(pos).trim();
			String description = line;
			
			m_outputHandler.reportProgress(Integer.parseInt(current),Integer.parseInt(outOf));
			m_outputHandler.addResult(m_lines);
			
			UiMessage message = new UiMessage(UiMessage.CODE_GENERAL_WITH_DETAILS, description);
			message.setParameter("details",description);
			m_outputHandler.reportProgressDescription(message);
			m_outputHandler.addResult(m_lines);
			
			return true;
		}
		
		// An action item starts with digits and a colon, as in "12: ...". The whole line goes to
		// the resource reader, which may read further raw lines.
		if (m_allowActionItem && line.matches("[\\s]*[\\d]+[\\s]*[:].*"))
		{
			m_directRead = true;
			ResourceStream resourceStream = new ResourceStream(this);
			UiMessage message = resourceStream.readResource(line);
			m_directRead = false;
			m_outputHandler.reportActionItem(message);
			m_outputHandler.addResult(m_lines);
			
			return true;
		}
		
		// A detection line is "<name> <value>" and must be followed by a line reading "success" in
		// any case; otherwise an InfraException is thrown.
		if (line.startsWith("/") || line.startsWith("\\") ||
			line.startsWith("products") || line.startsWith("instances") || line.startsWith("servers") ||
			line.startsWith("ARM "))
		{
			pos = line.indexOf(' ');
			if (pos == -1)
				throw new InfraException(null, "bad formatted result from script, should be in format:  <name> <value>. line is: " + line);

			String name = line.substring(0,pos);
			String value = line.substring(pos + 1);
			m_directRead = true;
			String success = readLine();
			m_directRead = false;
			if ((success == null) || (! success.equalsIgnoreCase("success")))
			{
				throw new InfraException(null,"detector has failed, success incidication is (" + success + ")");
			}
			m_outputHandler.reportDetection(name,value);
			m_outputHandler.addResult(m_lines);
			return true;
		}
		
		return false;
	}
	
	@Override
	public String getAccumulatedStreamData()
	{
		// Returns the raw data accumulated by the base stream; the converted text is only logged.
		String ret = super.getAccumulatedStreamData();
		SetupLogger.getLogger().fine("converted data is:\n" + m_convertedData);
		return ret;
	}

	@Override
	public void rollbackLine() throws PssInternalException 
	{
		if (m_directRead)
		{
			super.rollbackLine();
		}
		else
		{
			// In buffered mode the last returned line is pushed back to the buffer front, so the
			// next readLine returns it again.
			m_lines.addFirst(m_line);
		}
	}
}
