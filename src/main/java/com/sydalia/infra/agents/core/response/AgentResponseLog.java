package com.sydalia.infra.agents.core.response;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;

import org.jdom.Element;

/**
 * Extends the status response: the status lines come first and the log entries follow.
 */
public class AgentResponseLog extends AgentResponseStatus {

	private static final String LOG = "LOG";
	private static final String REMOTE_LOG = "REMOTE_LOG";

	private LinkedList<LogData> m_logs = new LinkedList<LogData>();

	@Override
	public void addResultXml(Element response) throws PssInternalException {
		super.addResultXml(response);
		
		Element main = new Element("rowset");
		for (LogData logData : m_logs) {
			Element logXml = logData.toXml();
			// Entries whose toXml returns null are skipped.
			if (logXml != null) {
				main.addContent(logXml);	
			}
		}

		// sort and filter
		if (getOriginalRequest() != null) {
			LinkedList<String> numeric = new LinkedList<String> ();
			numeric.add("SIZE");
			XmlUtility xmlUtility = new XmlUtility();
			xmlUtility.setNumericFields(numeric);
			xmlUtility.handleSortAndFilter(main, getOriginalRequest(), true);
		}
		
		response.addContent(main);
	}

	@Override
	protected void analyzeResponse(Throwable sendIvpError) throws PssInternalException {
		// Reads the success line and status before the log lines, since this order matches the
		// stream.
		super.analyzeResponse(sendIvpError);
		ServersFiles serversFiles = new ServersFiles();
		readLogs(serversFiles);
	}
	
	private void readLogs(ServersFiles serversFiles) throws PssInternalException {
		while (true) {
			String line = readLine();
			if (line == null) {
				break;
			}
			//if is well structred line. Gets the log type (unique code) and position of ":", else it is a comment.
			if (line.startsWith(LOG)) {
				addLogData(serversFiles, line, null);
			} else if (line.startsWith(REMOTE_LOG)) {
				int colonPosition = line.indexOf(":");
				if (colonPosition != -1) {
					//get two parts of the line
					String server = line.substring(0, colonPosition);
					//Sample line: "REMOTE_LOG SERVER1: ./temp/log1.txt"
					//server gets "REMOTE_LOG SERVER1"
					//now the server folder becomes the log folder name
					server = server.substring(REMOTE_LOG.length()).trim(); //SERVER1
					String otherDetails = line.substring(colonPosition + 1).trim();
					// The remainder, for example "LOG1: ./temp/log1.txt", is parsed as a local LOG
					// line for that server.
					addLogData(serversFiles, otherDetails, server);
				}
			}
		}
	}
	
	private void addLogData(ServersFiles serversFiles, String line, String server) throws PssInternalException {
		int colonPosition = line.indexOf(":");
		// Lines without a colon are silently dropped.
		if (colonPosition != -1) {
			String logId = line.substring(0, colonPosition); //log type (unique code)
			// Strips the leading LOG text: "LOG1: x" gives log id "1".
			logId = logId.substring(LOG.length()).trim();
			String logFile = line.substring(colonPosition + 1).trim();
			if (logFile.startsWith("./") || logFile.startsWith(".\\")) {
				// remove the first 2 chars: ./ or .\  
				logFile = logFile.substring(2);
			}
			LogData log = new LogData(serversFiles, getAgent(), logId, logFile, server);
			m_logs.add(log);
		}
	}
}
